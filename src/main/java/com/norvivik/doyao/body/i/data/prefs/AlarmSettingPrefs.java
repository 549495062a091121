/*
 * Keeps the alarm settings (recording time, upload and flash flags, and a voice type string) in a
 * private SharedPreferences file named by PREF_NAME. getInstance lazily builds one shared instance
 * from Skeleton.app(), but the public constructor can also open further instances over the same
 * file. Each save writes with apply(), so later getters see the value at once while the disk write
 * finishes in the background. Each getter supplies its own default when the key has never been
 * written.
 */
package com.norvivik.doyao.body.i.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvivik.doyao.skeleton.Skeleton;

/**
 * 功能描述：报警设置---缓存
 */

public class AlarmSettingPrefs {

    private static AlarmSettingPrefs instance;

    private SharedPreferences prefs;

    /**
     * synchronized stops two threads that call this first at the same moment from each building an
     * instance.
     */
    public static synchronized AlarmSettingPrefs getInstance() {
        if (instance == null) {
            instance = new AlarmSettingPrefs(Skeleton.app());
        }
        return instance;
    }

    private static final String PREF_NAME = "bodyguard_alarm_setting";

    public static final String DEFAULT_RECORDING_TIME = "recording_time";//默认录像时间
    public static final String IS_UPLOAD_VIDEO = "is_upload_video";//是否直接上传视频
    public static final String IS_FLASH_LIGHT = "is_flash_light";//是否开启闪光灯
    public static final String VOICE_TYPE = "voice_type";//转换播报音类型
    /**
     * Not read as a preference key here; it is a possible stored value of VOICE_TYPE and also its
     * default.
     */
    public static final String WARN_NOTICE_ONE = "warn_notice_one";//语音报警1
    public static final String WARN_NOTICE_TWO = "warn_notice_two";//语音报警2


    public AlarmSettingPrefs(Context context) {
        this.prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }


    /**
     * 保存可录像时间
     * @param recordingTime
     */
    public void saveRecordingTime(int recordingTime) {
        prefs.edit().putInt(DEFAULT_RECORDING_TIME, recordingTime).apply();
    }

    /**
     * The default is returned only while the key is absent; once any value is saved, including 0,
     * that value is returned instead.
     */
    public int getRecordingTime() {
        //默认10
        return prefs.getInt(DEFAULT_RECORDING_TIME, 10);
    }

    /**
     * 保存是否直接上传
     * @param isUploadVideo
     */
    public void saveIsUploadVideo(Boolean isUploadVideo) {
        // The Boolean is unboxed for putBoolean, so passing null throws NullPointerException.
        prefs.edit().putBoolean(IS_UPLOAD_VIDEO, isUploadVideo).apply();
    }

    public boolean getIsUploadVideo() {
        return prefs.getBoolean(IS_UPLOAD_VIDEO, false);
    }

    /**
     * 保存是否开启闪光
     * @param isFlashLight
     */
    public void saveIsFlashLight(Boolean isFlashLight) {
        prefs.edit().putBoolean(IS_FLASH_LIGHT,isFlashLight).apply();
    }

    public boolean getIsFlashLight(){
        return prefs.getBoolean(IS_FLASH_LIGHT,false);
    }

    /**
     * 保存报警播报类型
     * @param name
     */
    public void saveVoiceType(String name){
        prefs.edit().putString(VOICE_TYPE, name).apply();
    }

    public String getVoiceType(){
        // With nothing saved this returns the string "warn_notice_one", the value of
        // WARN_NOTICE_ONE.
        return prefs.getString(VOICE_TYPE,WARN_NOTICE_ONE);
    }

}
