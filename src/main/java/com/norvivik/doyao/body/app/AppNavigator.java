/*
 * Implements the skeleton's navigation contract for this app. The go methods start activities
 * using intents that the target activities build themselves. The setShow methods persist notice
 * flags through the shared AppPrefs instance, so each flag outlives the call that set it.
 */
package com.norvivik.doyao.body.app;

import android.app.Activity;

import com.norvivik.doyao.body.app.data.prefs.AppPrefs;
import com.norvivik.doyao.body.app.ui.MainActivity;
import com.norvivik.doyao.body.app.ui.SeekHelpRecoderActivity;

public class AppNavigator implements com.norvivik.doyao.skeleton.app.AppNavigator {

    @Override
    public void goHome(Activity activity) {
        activity.startActivity(MainActivity.actionView(activity));
    }

    /**
     * Same home screen as the one-argument form, but with an intent carrying the score for a
     * give-score tip.
     */
    @Override
    public void goHome(Activity activity, int giveScore) {
        activity.startActivity(MainActivity.actionTipGiveScore(activity, giveScore));
    }

    @Override
    public void goSeekHelpRecorder(Activity activity) {
        activity.startActivity(SeekHelpRecoderActivity.actionView(activity));
    }

    @Override
    public void setShowVipEndDate(boolean isShow) {
        AppPrefs.getInstance().setShowVipEndDateNotice(isShow);
    }

    @Override
    public void setShowSurplusTime(boolean isShow) {
        AppPrefs.getInstance().setShowSurplusTimeNotice(isShow);
    }

    @Override
    public void setShowNoSurplusTime(boolean isShow) {
        AppPrefs.getInstance().setShowNoSurplusTimeNotice(isShow);
    }

    @Override
    public void setShowNotVip(boolean isShow) {
        AppPrefs.getInstance().setisShowNotVipNotice(isShow);
    }
}
