/*
 * Puts an optional placeholder in an ImageView, then downloads and decodes the URL's image on
 * AsyncTask's shared thread pool and posts the result to the main thread, either as it is or as a
 * circular drawable. Both public methods go through load and differ only in the round flag.
 * Failures are logged and leave the placeholder showing.
 */
package com.norvivik.doyao.body.i.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

/**
 * Shows a default image at once, then the image of a URL once it is loaded off the main thread.
 */
public class LoadImageUtil {

    public static void downPicFromNetWork(Context context, ImageView view, int defaultResId, String url) {
        load(context, view, defaultResId, url, false);
    }

    /**
     * The same, with the loaded image cut to a circle.
     */
    public static void downCPicFromNetWork(Context context, ImageView view, int defaultResId, String url) {
        load(context, view, defaultResId, url, true);
    }

    private static void load(final Context context, final ImageView view, int defaultResId, final String url,
                             final boolean round) {
        // 0 means no placeholder, so the view keeps whatever it showed.
        if (defaultResId != 0) {
            view.setImageResource(defaultResId);
        }
        // A null or empty URL stops after the placeholder.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Made here to post back to the main looper, since views may only be touched on the UI
        // thread.
        final Handler main = new Handler(Looper.getMainLooper());
        // Runs on the pool shared with other AsyncTasks; the view and context stay referenced
        // until the download ends.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                // decodeStream gives null for data it can't read as an image, so such a reply is
                // dropped quietly, as an I/O error is.
                if (bitmap == null) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (round) {
                            RoundedBitmapDrawable drawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                            // setCircular makes the corner radius half the shorter side, which
                            // gives a circle.
                            drawable.setCircular(true);
                            view.setImageDrawable(drawable);
                        } else {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 15 s per read, so a stalled server can't hold a pool thread
            // without end.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // Closes the stream even when decoding throws; the connection is let go in the
                // outer finally.
                in.close();
            }
        } catch (IOException e) {
            Timber.w(e, "image load failed: %s", url);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
