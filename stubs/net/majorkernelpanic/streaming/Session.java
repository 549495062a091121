package net.majorkernelpanic.streaming;

import android.hardware.Camera;

import java.io.IOException;

import net.majorkernelpanic.streaming.audio.AudioStream;
import net.majorkernelpanic.streaming.video.VideoStream;

/**
 * Stand-in for the streaming library's session: an audio and a video stream and the Callback that
 * follows them. Every step runs on the caller's thread: syncConfigure opens the microphone and the
 * camera preview, then reports onPreviewStarted and onSessionConfigured; syncStart starts the
 * streams, then reports onSessionStarted. A stream that fails is reported through onSessionError
 * (ERROR_OTHER, an I/O error, for the audio stream, on opening or reading the microphone;
 * ERROR_CAMERA_ALREADY_IN_USE for the video stream).
 */
public class Session {
    public static final int STREAM_AUDIO = 0;
    public static final int STREAM_VIDEO = 1;

    public static final int ERROR_CAMERA_ALREADY_IN_USE = 0;
    public static final int ERROR_CONFIGURATION_NOT_SUPPORTED = 1;
    public static final int ERROR_STORAGE_NOT_READY = 2;
    public static final int ERROR_CAMERA_HAS_NO_FLASH = 3;
    public static final int ERROR_INVALID_SURFACE = 4;
    public static final int ERROR_OTHER = 6;

    public interface Callback {
        void onBitrateUpdate(long bitrate);

        void onSessionError(int reason, int streamType, Exception e);

        void onPreviewStarted();

        void onSessionConfigured();

        void onSessionStarted();

        void onSessionStopped();
    }

    private final AudioStream audio;
    private final VideoStream video;
    private final Callback callback;

    Session(AudioStream audio, VideoStream video, Callback callback) {
        this.audio = audio;
        this.video = video;
        this.callback = callback;
        audio.setOnReadError(new Runnable() {
            @Override
            public void run() {
                Session.this.callback.onSessionError(ERROR_OTHER, STREAM_AUDIO, new IOException("The microphone gives no samples"));
            }
        });
    }

    public AudioStream getAudioTrack() {
        return audio;
    }

    public VideoStream getVideoTrack() {
        return video;
    }

    public Callback getCallback() {
        return callback;
    }

    public boolean isAudioStreaming() {
        return audio.isStreaming();
    }

    public boolean isVideoStreaming() {
        return video.isStreaming();
    }

    public boolean isStreaming() {
        return isAudioStreaming() || isVideoStreaming();
    }

    public void syncConfigure() {
        boolean audioReady = step(STREAM_AUDIO, false);
        boolean videoReady = step(STREAM_VIDEO, false);
        if (videoReady) {
            callback.onPreviewStarted();
        }
        if (audioReady || videoReady) {
            callback.onSessionConfigured();
        }
    }

    public void syncStart() {
        boolean audioStarted = step(STREAM_AUDIO, true);
        boolean videoStarted = step(STREAM_VIDEO, true);
        if (audioStarted || videoStarted) {
            callback.onSessionStarted();
        }
    }

    public void syncStart(int streamType) {
        if (step(streamType, true)) {
            callback.onSessionStarted();
        }
    }

    public void syncStop() {
        release();
        callback.onSessionStopped();
    }

    public void syncStop(int streamType) {
        if (streamType == STREAM_AUDIO) {
            audio.stop();
        } else {
            video.stop();
        }
    }

    /**
     * Stops both streams and frees the microphone and the camera.
     */
    public void release() {
        audio.stop();
        video.stop();
    }

    /**
     * Reopens the preview on the other camera, then reports onPreviewStarted.
     */
    public void switchCamera() {
        try {
            video.switchCamera();
            callback.onPreviewStarted();
        } catch (RuntimeException e) {
            callback.onSessionError(ERROR_CAMERA_ALREADY_IN_USE, STREAM_VIDEO, e);
        }
    }

    public void setAutoFocus(Camera.AutoFocusCallback autoFocusCallback) {
        video.autoFocus(autoFocusCallback);
    }

    /**
     * Configures or starts one stream; a failure goes to onSessionError and gives false.
     */
    private boolean step(int streamType, boolean start) {
        try {
            if (streamType == STREAM_AUDIO) {
                if (start) {
                    audio.start();
                } else {
                    audio.configure();
                }
            } else if (start) {
                video.start();
            } else {
                video.configure();
            }
            return true;
        } catch (RuntimeException e) {
            callback.onSessionError(streamType == STREAM_AUDIO ? ERROR_OTHER : ERROR_CAMERA_ALREADY_IN_USE, streamType, e);
            return false;
        }
    }
}
