package com.norvivik.doyao.body.i.model;

/**
 * 广告信息 (Gson): the image url and the link the ad opens.
 */
public class AdInfo {

    private String url;
    private String findUrl2;

    public String getUrl() {
        return url;
    }

    public String getFindUrl2() {
        return findUrl2;
    }
}
