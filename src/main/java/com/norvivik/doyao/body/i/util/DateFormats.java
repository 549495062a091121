package com.norvivik.doyao.body.i.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the server's date-time texts ("yyyy-MM-dd HH:mm:ss") and turns them into UI texts.
 */
public class DateFormats {

    private static final DateFormats API = new DateFormats("yyyy-MM-dd HH:mm:ss");
    static final String UI_DATE_TIME = "yyyy-MM-dd HH:mm";

    private final String pattern;

    private DateFormats(String pattern) {
        this.pattern = pattern;
    }

    public static DateFormats api() {
        return API;
    }

    /**
     * The parsed date, or fallback when the text is null or not in this format.
     */
    public Date fromDatetime(String text, Date fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return fallback;
        }
    }

    /**
     * The text as "yyyy-MM-dd HH:mm", or fallback when it can't be read.
     */
    public String toUiDateTime(String text, String fallback) {
        Date date = fromDatetime(text, null);
        return date == null ? fallback : new SimpleDateFormat(UI_DATE_TIME, Locale.US).format(date);
    }
}
