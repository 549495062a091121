package com.norvivik.doyao.call.activity.customview;

import android.content.Context;

/**
 * The app's dialog, as the guard screens use it.
 */
public class CustomDialog extends com.norvivik.doyao.body.app.ui.customview.CustomDialog {

    public CustomDialog(Context context) {
        super(context);
    }
}
