package net.majorkernelpanic.streaming.video;

import android.hardware.Camera;

import net.majorkernelpanic.streaming.filesystem.FileOutputInterface;
import net.majorkernelpanic.streaming.gl.SurfaceView;

import timber.log.Timber;

/**
 * Stand-in for the streaming library's H.264 video stream. It encodes nothing: it shows the
 * camera's preview (android.hardware.Camera) on the surface view and, while streaming, hands one
 * preview frame (NV21) a second to the FileOutputInterface as the I-frame to decode.
 */
public class VideoStream {
    private final VideoQuality quality;
    private final int orientation;
    private volatile FileOutputInterface output;
    private SurfaceView surfaceView;
    private Camera camera;
    private int cameraId;
    private boolean streaming;
    private int frameCount;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            FileOutputInterface out = output;
            if (streaming && out != null && frameCount++ % quality.framerate == 0) {
                out.decodeIFrameFromBytes(data, 0, data.length);
            }
        }
    };

    public VideoStream(VideoQuality quality, int orientation, SurfaceView surfaceView, FileOutputInterface output) {
        this.quality = quality;
        this.orientation = orientation;
        this.surfaceView = surfaceView;
        this.output = output;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void setFileOutputInterface(FileOutputInterface output) {
        this.output = output;
    }

    public VideoQuality getVideoQuality() {
        return quality;
    }

    public synchronized boolean isStreaming() {
        return streaming;
    }

    /**
     * Opens the camera and starts its preview on the surface view; throws when the camera cannot
     * be used.
     */
    public synchronized void startPreview() {
        if (camera != null) {
            return;
        }
        Camera opened = Camera.open(cameraId);
        try {
            Camera.Parameters parameters = opened.getParameters();
            parameters.setPreviewSize(quality.resX, quality.resY);
            opened.setParameters(parameters);
            opened.setDisplayOrientation(orientation);
            opened.setPreviewDisplay(surfaceView.getHolder());
            opened.setPreviewCallback(previewCallback);
            opened.startPreview();
        } catch (Exception e) {
            opened.release();
            throw new IllegalStateException("Fail to start the camera preview", e);
        }
        camera = opened;
    }

    public void configure() {
        startPreview();
    }

    public synchronized void start() {
        startPreview();
        frameCount = 0;
        streaming = true;
    }

    /**
     * Closes the camera even after a manual startPreview, unlike libstreaming, which restarts such
     * a preview after stopping the stream.
     */
    public synchronized void stop() {
        streaming = false;
        closeCamera();
    }

    /**
     * Reopens the preview on the next camera.
     */
    public synchronized void switchCamera() {
        // With one camera this reopens that same camera, unlike libstreaming, which throws; the
        // preview also opens even if it was off.
        closeCamera();
        int cameras = Camera.getNumberOfCameras();
        if (cameras > 1) {
            cameraId = (cameraId + 1) % cameras;
        }
        startPreview();
    }

    public synchronized void setFlashState(boolean on) {
        // With no camera the request is dropped and a failure is only logged, unlike libstreaming,
        // which keeps the state for the next open and throws on failure.
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Timber.e(e, "Fail to set the flash");
        }
    }

    public synchronized void autoFocus(Camera.AutoFocusCallback callback) {
        if (camera == null) {
            return;
        }
        try {
            camera.autoFocus(callback);
        } catch (RuntimeException e) {
            Timber.e(e, "Fail to focus");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
