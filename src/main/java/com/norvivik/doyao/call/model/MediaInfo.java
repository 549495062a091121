/*
 * Records one session's offline media: the session id, the audio file, a list of video files,
 * whether the upload finished and a timestamp. It has setters only and no getters.
 */
package com.norvivik.doyao.call.model;

import java.util.List;

/**
 * The offline media record of one guard session, kept by MediaPrefs.
 */
public class MediaInfo {
    private String sessionId;
    /**
     * Despite the name, this holds an OfflineFileInfo record, not a path string; the video field
     * below holds a list of such records.
     */
    private OfflineFileInfo audioFilePath;
    private List<OfflineFileInfo> videoFilePath;
    private boolean isUploadFinished;
    private long timestamp;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setAudioFilePath(OfflineFileInfo audioFilePath) {
        this.audioFilePath = audioFilePath;
    }

    public void setVideoFilePath(List<OfflineFileInfo> videoFilePath) {
        this.videoFilePath = videoFilePath;
    }

    public void setIsUploadFinished(boolean isUploadFinished) {
        this.isUploadFinished = isUploadFinished;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
