package com.norvivik.doyao.body.app.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * The press-and-hold ring of the start button. startCartoom fills it in about 1.5 s per round
 * and then calls onFinished; stopCartoom empties it without calling onFinished.
 */
public class CircleProgress extends View {
	private static final long ROUND_MILLIS = 1500;
	private static final long FRAME_MILLIS = 25;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private ResultCallback callback;
	private long total;
	private long elapsed;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			elapsed += FRAME_MILLIS;
			invalidate();
			if (elapsed < total) {
				handler.postDelayed(this, FRAME_MILLIS);
			} else {
				ResultCallback finished = callback;
				callback = null;
				finished.onFinished();
			}
		}
	};

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
		paint.setColor(Color.WHITE);
	}

	/** Starts filling the ring; it is full after the given number of rounds. */
	public void startCartoom(int rounds, ResultCallback callback) {
		handler.removeCallbacks(tick);
		this.callback = callback;
		total = rounds * ROUND_MILLIS;
		elapsed = 0;
		invalidate();
		callback.onStart();
		handler.postDelayed(tick, FRAME_MILLIS);
	}

	/** Stops and empties the ring; onFinished is not called. */
	public void stopCartoom() {
		handler.removeCallbacks(tick);
		callback = null;
		elapsed = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (total <= 0 || elapsed <= 0) {
			return;
		}
		float inset = paint.getStrokeWidth() / 2;
		oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(oval, -90, 360f * Math.min(elapsed, total) / total, false, paint);
	}

	public interface ResultCallback {
		void onStart();

		void onFinished();
	}
}
