package com.norvivik.doyao.body.app.model;

/**
 * The home screen's ad: the same as the user centre's AdInfo.
 */
public class AdInfo extends com.norvivik.doyao.body.i.model.AdInfo {
}
