/*
 * A loading dialog: the constructor applies the style, inflates the layout, sizes the window from
 * dp and remembers the wait_message text, which show() restores and show(message) replaces.
 */
package com.norvivik.doyao.common.app;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvivik.doyao.skeleton.R;

/** A modal loading dialog of the given size (dp) and layout; show(message) sets its wait_message text. */
public class WaitDialog extends Dialog {
    private final TextView messageView;
    private final String defaultMessage;

    public WaitDialog(Context context, int width, int height, int layoutResId, int styleResId) {
        super(context, styleResId);
        setContentView(layoutResId);
        float density = context.getResources().getDisplayMetrics().density;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Converts dp to pixels with the display density and truncates, e.g. 200 dp at density
        // 2.75 gives 550 px.
        params.width = (int) (width * density);
        params.height = (int) (height * density);
        getWindow().setAttributes(params);
        // The layout must contain a TextView with id wait_message, or the next line throws.
        messageView = (TextView) findViewById(R.id.wait_message);
        defaultMessage = messageView.getText().toString();
    }

    /** Shows the layout's own message. */
    @Override
    public void show() {
        show(defaultMessage);
    }

    public void show(String message) {
        messageView.setText(message);
        super.show();
    }
}
