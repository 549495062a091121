package com.norvivik.doyao.body.i.util;

/**
 * Drops a click that comes within 500 ms of the last accepted one. A check within 20 ms of it is
 * that tap's own second check (screens check again inside their click handler) and passes.
 */
public class ItemClickUtils {

    private static long lastClickTime;

    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime > 20 && now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
