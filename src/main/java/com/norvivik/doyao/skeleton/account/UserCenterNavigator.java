/*
 * Gives other modules a way to act on the user center through an interface. Methods that take an
 * Activity start a flow from that screen, the boolean getters read account flags, and the update
 * methods and addScoreForAccount change the account.
 */
package com.norvivik.doyao.skeleton.account;

import android.app.Activity;

/**
 * The user center's actions that other modules call.
 */
public interface UserCenterNavigator {
    void promptLogin(Activity activity);

    boolean isPromptShareInCollecting();

    boolean hasShareByDiscount();

    void updateHasShareByDiscount(boolean isShare);

    void updateAccountIsCollect(boolean isCollect);

    void updateAccountIsShare(boolean isShare);

    void addScoreForAccount(int score);

    void requestShareSuccessGift(ResultCallback resultCallback);

    boolean hasPhone();

    void bindPhone(Activity activity);

    String getPhone();

    interface ResultCallback {
    }
}
