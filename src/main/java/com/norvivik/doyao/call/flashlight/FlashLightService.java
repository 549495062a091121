/*
 * Keeps the torch lit for the service's lifetime: onCreate opens the camera, switches it to torch
 * mode and starts a preview, and onDestroy stops and releases it. onBind returns null, so the
 * service runs only through start and stop calls.
 */
package com.norvivik.doyao.call.flashlight;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.IBinder;

import timber.log.Timber;

/**
 * Keeps the camera's torch on while the service runs.
 */
public class FlashLightService extends Service {
    private Camera camera;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            camera.startPreview();
        } catch (Exception e) {
            Timber.e(e, "Fail to turn the torch on");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // camera is null only when Camera.open failed, so a camera that opened but could not be
        // configured is still released here.
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                Timber.e(e, "Fail to release the camera");
            }
            camera = null;
        }
        super.onDestroy();
    }
}
