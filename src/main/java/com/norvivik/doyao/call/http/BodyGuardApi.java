package com.norvivik.doyao.call.http;

/**
 * Base URLs of the guard service; PProtectActivity sets them from its Intent.
 */
public class BodyGuardApi {
    public static String BASE_URL;
    public static String FILE_UPLOAD_BASE_URL;
}
