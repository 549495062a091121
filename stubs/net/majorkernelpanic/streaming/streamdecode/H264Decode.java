package net.majorkernelpanic.streaming.streamdecode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.norvivik.doyao.call.activity.PProtectActivity;

import java.io.FileOutputStream;

import timber.log.Timber;

/**
 * Stand-in for the streaming library's I-frame decoder. The stand-in's video stream hands on NV21
 * preview frames, not H.264: on its own thread this turns such a frame (message 1, arg1 x arg2
 * pixels, the bytes in obj) into a Bitmap, saves that as a JPEG at the guard screen's
 * getJPEGSavePath() and posts message 110 with the JPEG's path to the screen's mHandler.
 */
public class H264Decode {
    private static final int DECODE_MSG = 1;
    private static final int JPEG_SAVED_MSG = 110;
    private static final int JPEG_QUALITY = 80;

    private final HandlerThread thread = new HandlerThread("H264Decode");
    private Handler handler;

    public H264Decode(int width, int height) {
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE_MSG) {
                    saveJpeg((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
    }

    public Handler getHandler() {
        return handler;
    }

    public void closeDecode() {
        thread.quitSafely();
        handler = null;
    }

    private void saveJpeg(byte[] frame, int width, int height) {
        PProtectActivity screen = PProtectActivity.instance;
        if (screen == null) {
            return;
        }
        try {
            String path = screen.getJPEGSavePath();
            if (path == null) {
                return;
            }
            boolean saved;
            try (FileOutputStream out = new FileOutputStream(path)) {
                saved = toBitmap(frame, width, height).compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            }
            Handler screenHandler = screen.mHandler;
            if (saved && screenHandler != null) {
                screenHandler.sendMessage(screenHandler.obtainMessage(JPEG_SAVED_MSG, path));
            }
        } catch (Exception e) {
            Timber.e(e, "Fail to save the frame as a JPEG");
        }
    }

    /**
     * NV21 (a luma plane, then interleaved V and U at half resolution) to ARGB, with the BT.601
     * integer factors scaled by 1024.
     */
    private static Bitmap toBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int uv = width * height + (y >> 1) * width + (x & ~1);
                int c = 1192 * Math.max((nv21[y * width + x] & 0xFF) - 16, 0);
                int v = (nv21[uv] & 0xFF) - 128, u = (nv21[uv + 1] & 0xFF) - 128;
                argb[y * width + x] = 0xFF000000 | clamp(c + 1634 * v) << 16 | clamp(c - 833 * v - 400 * u) << 8 | clamp(c + 2066 * u);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int scaled) {
        return Math.min(Math.max(scaled >> 10, 0), 255);
    }
}
