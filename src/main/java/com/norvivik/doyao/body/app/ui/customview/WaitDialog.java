/*
 * Loading dialog for this module that passes its size, layout and style straight to the common
 * WaitDialog constructor.
 */
package com.norvivik.doyao.body.app.ui.customview;

import android.content.Context;

/** The app's loading dialog; see common.app.WaitDialog. */
public class WaitDialog extends com.norvivik.doyao.common.app.WaitDialog {

	public WaitDialog(Context context, int width, int height, int layoutResId, int styleResId) {
		super(context, width, height, layoutResId, styleResId);
	}
}
