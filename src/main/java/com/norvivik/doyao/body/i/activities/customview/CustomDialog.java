package com.norvivik.doyao.body.i.activities.customview;

import android.content.Context;

/**
 * The user centre's prompt; the app's CustomDialog.
 */
public class CustomDialog extends com.norvivik.doyao.body.app.ui.customview.CustomDialog {

    public CustomDialog(Context context) {
        super(context);
    }
}
