/*
 * Stores boolean flags in a private SharedPreferences file, reached through one lazily created
 * instance built from Skeleton.app(). Each flag has a setter that writes with apply(), so the disk
 * write is queued while later reads through the same prefs object see the new value at once, and a
 * getter that supplies its own default. The user-info prompt flag is kept per user by prefixing
 * the given id to a fixed key name; every other flag is global.
 */
package com.norvivik.doyao.body.app.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvivik.doyao.skeleton.Skeleton;

/**
 * Preferences for current application.
 */
public class AppPrefs {
    private static final String APP_FIRST_RUN = "isFirstRunning";
    private static final String IS_MAIN_GUDIE_SHOW = "isMainGudieShow";
    private static final String PREF_NAME = "bodyguard_app";
    /**
     * Built on the first getInstance call; the method is synchronized on the class, so two threads
     * racing on that first call still create only one instance.
     */
    private static AppPrefs instance;

    private static final String isShowVipEndDateNotice = "isShowVipEndDateNotice";
    private static final String isShowSurplusTimeNotice = "isShowSurplusTimeNotice";
    private static final String isShowNoSurplusTimeNotice = "isShowNoSurplusTimeNotice";
    private static final String isShowNotVipNotice = "isShowNotVipNotice";

    private static final String hasPromptedModifyUserInfo = "hasPromptedModifyUserInfo";
    private static final String hasShowCompleteEmergencyContactNotice = "hasShowCompleteEmergencyContactNotice";
    /**
     * Opened once in the private constructor; every setter and getter reads or writes through this
     * one object.
     */
    private SharedPreferences prefs;

    public static synchronized AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs(Skeleton.app());
        }
        return instance;
    }

    private AppPrefs(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setAppFirstRun(boolean isFirst) {
        prefs.edit().putBoolean(APP_FIRST_RUN, isFirst).apply();
    }

    public boolean isAppFirstRun() {
        // Defaults to true, so a fresh install reads as first run until setAppFirstRun(false) is
        // stored.
        return prefs.getBoolean(APP_FIRST_RUN, true);
    }

    public void setPromptedModifyUserInfo(String dyId, boolean isPrompt) {
        // The key is the id joined to the fixed name, e.g. id "42" gives
        // "42hasPromptedModifyUserInfo"; string concatenation turns a null id into the prefix
        // "null", so all null ids share one entry.
        prefs.edit().putBoolean(dyId + hasPromptedModifyUserInfo, isPrompt).apply();
    }

    public boolean isPromptedModifyUserInfo(String dyId) {
        // Defaults to true, unlike the notice flags, so a user with no stored entry counts as
        // already prompted.
        return prefs.getBoolean(dyId + hasPromptedModifyUserInfo, true);
    }

    public void setShowVipEndDateNotice (boolean isShow){
        prefs.edit().putBoolean(isShowVipEndDateNotice, isShow).apply();
    }

    public boolean isShowVipEndDateNotice(){
        // The notice flags default to false, so a notice counts as not yet shown until its setter
        // stores true.
        return prefs.getBoolean(isShowVipEndDateNotice, false);
    }

    public void setShowSurplusTimeNotice(boolean isShow){
        prefs.edit().putBoolean(isShowSurplusTimeNotice, isShow).apply();
    }

    public boolean isShowSurplusTimeNotice(){
        return prefs.getBoolean(isShowSurplusTimeNotice, false);
    }

    public void setShowNoSurplusTimeNotice(boolean isShow){
        prefs.edit().putBoolean(isShowNoSurplusTimeNotice, isShow).apply();
    }

    public boolean isShowNoSurplusTimeNotice(){
        return prefs.getBoolean(isShowNoSurplusTimeNotice, false);
    }

    public void setisShowNotVipNotice(boolean isShow){
        prefs.edit().putBoolean(isShowNotVipNotice, isShow).apply();
    }

    public boolean isShowNotVipNotice(){
        return prefs.getBoolean(isShowNotVipNotice, false);
    }


    public void setShowedMainGuide(boolean isShow){
        prefs.edit().putBoolean(IS_MAIN_GUDIE_SHOW, isShow).apply();
    }

    public boolean isShowMainGuide(){
        return prefs.getBoolean(IS_MAIN_GUDIE_SHOW, false);
    }

    public void setShowCompleteEmergencyContactNotice(boolean hasShow) {
        prefs.edit().putBoolean(hasShowCompleteEmergencyContactNotice, hasShow).apply();
    }

    public boolean hasShowCompleteEmergencyContactNotice() {
        return prefs.getBoolean(hasShowCompleteEmergencyContactNotice, false);
    }
}
