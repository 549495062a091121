/*
 * Sets a one-off tag through Timber.tag and logs the message at debug, info or error level;
 * nothing is printed unless a Timber tree has been planted.
 */
package com.norvivik.doyao.body.i.util;

import timber.log.Timber;

/**
 * Tagged logging through Timber.
 */
public class Logger {

    public static void D(String tag, String msg) {
        Timber.tag(tag).d(msg);
    }

    public static void I(String tag, String msg) {
        Timber.tag(tag).i(msg);
    }

    public static void E(String tag, String msg) {
        Timber.tag(tag).e(msg);
    }
}
