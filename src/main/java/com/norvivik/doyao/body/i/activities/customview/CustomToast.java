package com.norvivik.doyao.body.i.activities.customview;

import android.content.Context;

/**
 * The user centre's toasts: the app's ones plus the "+N" points toast.
 */
public class CustomToast extends com.norvivik.doyao.body.app.ui.customview.CustomToast {

    /** Shows the points just earned, e.g. "积分 +5". */
    public static void showPlusBonusToast(Context context, int score) {
        showToast(context, "积分 +" + score);
    }
}
