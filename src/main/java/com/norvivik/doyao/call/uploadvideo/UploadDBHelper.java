package com.norvivik.doyao.call.uploadvideo;

/**
 * Declared as a field by MainActivity and never used; it has no members.
 */
public class UploadDBHelper {
}
