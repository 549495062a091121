/*
 * Saves guard-screen state in the private "bodyguard_call_media" preferences behind a lazily built
 * singleton: a list of MediaInfo kept as one JSON string, and a flag for the call guide. Each read
 * of the list parses the whole JSON into a new ArrayList, and each write replaces all of it.
 */
package com.norvivik.doyao.call.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvivik.doyao.call.model.MediaInfo;
import com.norvivik.doyao.skeleton.Skeleton;

import java.util.ArrayList;

/**
 * Preferences of the guard screen: the offline media records (Gson JSON) and the call-guide flag.
 */
public class MediaPrefs {
    private static final String PREF_NAME = "bodyguard_call_media";
    private static final String OFFLINE_MEDIA_INFO = "offlineMediaInfo";
    private static final String IS_CALL_GUIDE_SHOW = "isCallGuideShow";
    private static MediaPrefs instance;
    private final SharedPreferences prefs;

    /**
     * synchronized so that calls at the same time still build one instance.
     */
    public static synchronized MediaPrefs getInstance() {
        if (instance == null) {
            instance = new MediaPrefs(Skeleton.app());
        }
        return instance;
    }

    private MediaPrefs(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * An empty list until records have been saved.
     */
    public ArrayList<MediaInfo> getOfflineMediaInfo() {
        // The TypeToken subclass carries the generic type so that Gson builds MediaInfo objects; a
        // missing value is null and parses to null.
        ArrayList<MediaInfo> list = new Gson().fromJson(prefs.getString(OFFLINE_MEDIA_INFO, null),
                new TypeToken<ArrayList<MediaInfo>>() {
                }.getType());
        // Changes to the returned list are stored only when it is passed to setOfflineMediaInfo.
        return list == null ? new ArrayList<MediaInfo>() : list;
    }

    public void setOfflineMediaInfo(ArrayList<MediaInfo> mediaInfos) {
        // Replaces the whole saved list; a null list is stored as the text "null", which reads
        // back as an empty list.
        prefs.edit().putString(OFFLINE_MEDIA_INFO, new Gson().toJson(mediaInfos)).apply();
    }

    /**
     * True once the call guide has been shown.
     */
    public boolean isShowCallGuide() {
        return prefs.getBoolean(IS_CALL_GUIDE_SHOW, false);
    }

    public void setShowedCallGuide(boolean isShow) {
        prefs.edit().putBoolean(IS_CALL_GUIDE_SHOW, isShow).apply();
    }
}
