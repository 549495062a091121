package net.majorkernelpanic.streaming.streamdecode;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.norvivik.doyao.call.activity.PProtectActivity;

import java.io.FileOutputStream;

import timber.log.Timber;

/**
 * Stand-in for the streaming library's I-frame decoder. The stand-in's video stream hands on NV21
 * preview frames, not H.264: on its own thread this turns such a frame (message 1, arg1 x arg2
 * pixels, the bytes in obj) into a JPEG at the guard screen's getJPEGSavePath() and posts message
 * 110 with the JPEG's path to the screen's mHandler.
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
                saved = new YuvImage(frame, ImageFormat.NV21, width, height, null)
                        .compressToJpeg(new Rect(0, 0, width, height), JPEG_QUALITY, out);
            }
            Handler screenHandler = screen.mHandler;
            if (saved && screenHandler != null) {
                screenHandler.sendMessage(screenHandler.obtainMessage(JPEG_SAVED_MSG, path));
            }
        } catch (Exception e) {
            Timber.e(e, "Fail to save the frame as a JPEG");
        }
    }
}
