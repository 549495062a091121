package com.norvivik.doyao.body.app.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norvivik.doyao.body.app.R;

/** The app's prompt: a title, a message and one or two buttons (a button shows once it is set). */
public class CustomDialog extends Dialog {
	private final TextView titleView;
	private final TextView messageView;
	private final Button positiveButton;
	private final Button negativeButton;

	public CustomDialog(Context context) {
		this(context, 0);
	}

	protected CustomDialog(Context context, int themeResId) {
		super(context, themeResId);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app__custom_dialog);
		titleView = (TextView) findViewById(R.id.dialog_title);
		messageView = (TextView) findViewById(R.id.dialog_message);
		positiveButton = (Button) findViewById(R.id.dialog_positive);
		negativeButton = (Button) findViewById(R.id.dialog_negative);
	}

	/** Shows the title in the dialog's own title view (setTitle(int) comes here too); an empty one hides it. */
	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
		titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		setButton(positiveButton, text, listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		setButton(negativeButton, text, listener);
	}

	private static void setButton(Button button, String text, View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(listener);
		button.setVisibility(listener == null ? View.GONE : View.VISIBLE);
	}
}
