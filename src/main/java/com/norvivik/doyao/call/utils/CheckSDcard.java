package com.norvivik.doyao.call.utils;

import android.os.Environment;

/**
 * External storage checks.
 */
public class CheckSDcard {

    public static boolean ExistSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free space of the external storage in MB.
     */
    public static long getSDFreeSize() {
        return Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024);
    }
}
