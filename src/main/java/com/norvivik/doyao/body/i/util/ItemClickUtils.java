package com.norvivik.doyao.body.i.util;

/**
 * Drops a click that comes within 500 ms of the last accepted one.
 */
public class ItemClickUtils {

    private static long lastClickTime;

    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
