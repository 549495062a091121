// Stand-in for StringUtils of Alibaba's UTDID library (bundled with the Alipay SDK).
package com.ta.utdid2.android.utils;

/**
 * String helpers.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
