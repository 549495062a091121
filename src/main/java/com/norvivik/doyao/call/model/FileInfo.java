/*
 * Holds one queued photo's path, name and type as plain fields with getters and setters and no
 * checks, so each field stays null until it is set.
 */
package com.norvivik.doyao.call.model;

/**
 * A photo waiting in the upload queue.
 */
public class FileInfo {
    private String filePath;
    private String fixfileName;
    private String fileType;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFixfileName() {
        return fixfileName;
    }

    public void setFixfileName(String fixfileName) {
        this.fixfileName = fixfileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
