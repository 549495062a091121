/*
 * Navigation contract for the seek-help recorder and home screen, optionally at a page index, plus
 * four boolean setters toggling surplus-time and VIP notices.
 */
package com.norvivik.doyao.skeleton.app;

import android.app.Activity;

public interface AppNavigator {
    void goSeekHelpRecorder(Activity activity);

    void goHome(Activity activity);

    void goHome(Activity activity, int openPage);

    void setShowNoSurplusTime(boolean show);

    void setShowVipEndDate(boolean show);

    void setShowNotVip(boolean show);

    void setShowSurplusTime(boolean show);

}
