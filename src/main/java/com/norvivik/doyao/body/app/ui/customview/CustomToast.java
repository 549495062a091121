/*
 * Static helpers that show a plain Toast with the given text, using the short or long duration.
 */
package com.norvivik.doyao.body.app.ui.customview;

import android.content.Context;
import android.widget.Toast;

/** Short and long text toasts. */
public class CustomToast {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
