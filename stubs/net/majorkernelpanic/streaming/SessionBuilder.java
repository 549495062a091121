/*
 * Builds a Session from settings held on one shared instance, so a setting from an earlier caller
 * carries into every later build() until it is set again. Each build creates both an audio and a
 * video stream.
 */
package net.majorkernelpanic.streaming;

import android.content.Context;

import net.majorkernelpanic.streaming.audio.AudioQuality;
import net.majorkernelpanic.streaming.audio.AudioStream;
import net.majorkernelpanic.streaming.filesystem.FileOutputInterface;
import net.majorkernelpanic.streaming.gl.SurfaceView;
import net.majorkernelpanic.streaming.video.VideoQuality;
import net.majorkernelpanic.streaming.video.VideoStream;

/**
 * Stand-in for the streaming library's session builder: collects the settings, then builds a
 * Session. The stand-in has one audio and one video stream, so the encoder and the Context are
 * accepted and not needed.
 */
public class SessionBuilder {
    public static final int AUDIO_AAC = 5;
    public static final int VIDEO_H264 = 1;

    private static final SessionBuilder INSTANCE = new SessionBuilder();

    private FileOutputInterface output;
    private AudioQuality audioQuality;
    private VideoQuality videoQuality;
    private SurfaceView surfaceView;
    private int previewOrientation;
    private Session.Callback callback;

    public static SessionBuilder getInstance() {
        return INSTANCE;
    }

    public SessionBuilder setContext(Context context) {
        return this;
    }

    public SessionBuilder setFileOutputInterface(FileOutputInterface output) {
        this.output = output;
        return this;
    }

    public SessionBuilder setAudioEncoder(int encoder) {
        return this;
    }

    public SessionBuilder setAudioQuality(AudioQuality quality) {
        this.audioQuality = quality;
        return this;
    }

    public SessionBuilder setVideoEncoder(int encoder) {
        return this;
    }

    public SessionBuilder setVideoQuality(VideoQuality quality) {
        this.videoQuality = quality;
        return this;
    }

    public SessionBuilder setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        return this;
    }

    public SessionBuilder setPreviewOrientation(int orientation) {
        this.previewOrientation = orientation;
        return this;
    }

    public SessionBuilder setCallback(Session.Callback callback) {
        this.callback = callback;
        return this;
    }

    public Session build() {
        return new Session(new AudioStream(audioQuality, output),
                new VideoStream(videoQuality, previewOrientation, surfaceView, output), callback);
    }
}
