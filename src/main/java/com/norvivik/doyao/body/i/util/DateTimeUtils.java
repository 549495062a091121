package com.norvivik.doyao.body.i.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date-time text for labels such as "last updated".
 */
public class DateTimeUtils {

    public static String getDatetime(long millis) {
        return new SimpleDateFormat(DateFormats.UI_DATE_TIME, Locale.US).format(new Date(millis));
    }
}
