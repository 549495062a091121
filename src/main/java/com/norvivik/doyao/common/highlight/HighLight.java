package com.norvivik.doyao.common.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * A guide layer over the activity: it dims the screen except the view of the given id, shows the
 * given layout beside it and, on a tap, removes itself and calls the click callback.
 */
public class HighLight {
    private final Activity activity;
    private int anchorId;
    private int layoutId;
    private OnPosCallback posCallback;
    private OnClickCallback clickCallback;
    private Layer layer;

    /** The context is the activity whose decor view gets the layer. */
    public HighLight(Context context) {
        activity = (Activity) context;
    }

    public HighLight addHighLight(int anchorId, int layoutId, OnPosCallback posCallback) {
        this.anchorId = anchorId;
        this.layoutId = layoutId;
        this.posCallback = posCallback;
        return this;
    }

    public HighLight setClickCallback(OnClickCallback clickCallback) {
        this.clickCallback = clickCallback;
        return this;
    }

    /** Adds the layer; the layout is placed once the anchor has been laid out. */
    public void show() {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final Layer shown = new Layer(activity);
        final View hint = activity.getLayoutInflater().inflate(layoutId, shown, false);
        shown.addView(hint);
        shown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
                if (clickCallback != null) {
                    clickCallback.onClick();
                }
            }
        });
        decor.addView(shown, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                decor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                place(shown, hint);
            }
        });
        layer = shown;
    }

    public void remove() {
        if (layer != null) {
            ((ViewGroup) layer.getParent()).removeView(layer);
            layer = null;
        }
    }

    private void place(Layer shown, View hint) {
        View anchor = activity.findViewById(anchorId);
        int[] anchorPos = new int[2];
        int[] layerPos = new int[2];
        anchor.getLocationInWindow(anchorPos);
        shown.getLocationInWindow(layerPos);
        float left = anchorPos[0] - layerPos[0];
        float top = anchorPos[1] - layerPos[1];
        RectF rect = new RectF(left, top, left + anchor.getWidth(), top + anchor.getHeight());
        MarginInfo marginInfo = new MarginInfo();
        posCallback.getPos(shown.getWidth() - rect.right, shown.getHeight() - rect.bottom, rect, marginInfo);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hint.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.rightMargin = (int) marginInfo.rightMargin;
        params.topMargin = (int) marginInfo.topMargin;
        hint.setLayoutParams(params);
        shown.setHole(rect);
    }

    /** Places the layout: the anchor's distances to the layer's right and bottom edges, its bounds, the margins to fill in. */
    public interface OnPosCallback {
        void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    public interface OnClickCallback {
        void onClick();
    }

    /** The layout's distances to the layer's right and top edges. */
    public static class MarginInfo {
        public float rightMargin;
        public float topMargin;
    }

    /** The dimmed layer with a clear hole over the anchor. */
    private static class Layer extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        Layer(Context context) {
            super(context);
            setWillNotDraw(false);
            paint.setColor(0xB3000000);
            path.setFillType(Path.FillType.EVEN_ODD);
        }

        void setHole(RectF hole) {
            path.reset();
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            path.addRect(hole, Path.Direction.CW);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }
}
