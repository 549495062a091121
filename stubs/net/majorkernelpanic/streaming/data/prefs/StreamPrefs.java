package net.majorkernelpanic.streaming.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norvivik.doyao.skeleton.Skeleton;

/**
 * Stand-in for the streaming library's stored media parameters: the H.264 and AAC settings that
 * GetMediaParamActivity measures and writes to the app's default SharedPreferences.
 */
public class StreamPrefs {
    private static final String VIDEO_PARAM = "libstreaming-h264-mr-15,640,480";
    private static final String AUDIO_PARAM = "libstreaming-aac-8000";
    private static StreamPrefs instance;
    private final SharedPreferences prefs;

    public static synchronized StreamPrefs getInstance() {
        if (instance == null) {
            instance = new StreamPrefs(Skeleton.app());
        }
        return instance;
    }

    private StreamPrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public boolean getVideoParam() {
        return prefs.contains(VIDEO_PARAM);
    }

    public boolean getAudioParam() {
        return prefs.contains(AUDIO_PARAM);
    }
}
