package com.norvivik.doyao.body.i.model;

/**
 * 服务端最新版本 (Gson): version code, version name and APK url.
 */
public class VersionInfo {

    private int versionNum;
    private String apkVersionNum;
    private String fileUrl;

    public int getVersionNum() {
        return versionNum;
    }

    public String getApkVersionNum() {
        return apkVersionNum;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
