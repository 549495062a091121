package net.majorkernelpanic.streaming.gl;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the streaming library's preview view: a plain SurfaceView the camera draws on.
 */
public class SurfaceView extends android.view.SurfaceView {

    public SurfaceView(Context context) {
        super(context);
    }

    public SurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
