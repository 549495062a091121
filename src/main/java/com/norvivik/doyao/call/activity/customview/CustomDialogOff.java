package com.norvivik.doyao.call.activity.customview;

import android.content.Context;

import com.norvivik.doyao.call.R;

/**
 * The app's dialog in a dark look, for the blacked-out guard screen.
 */
public class CustomDialogOff extends com.norvivik.doyao.body.app.ui.customview.CustomDialog {

    public CustomDialogOff(Context context) {
        super(context, R.style.call__dialog_off);
    }
}
