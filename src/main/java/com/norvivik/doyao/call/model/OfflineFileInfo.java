package com.norvivik.doyao.call.model;

/**
 * A recorded file kept on the device, part of an offline media record.
 */
public class OfflineFileInfo {
    private String filePath;
    private String fixfileName;
    private String fileType;
    private boolean isUploaded;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFixfileName(String fixfileName) {
        this.fixfileName = fixfileName;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setIsUploaded(boolean isUploaded) {
        this.isUploaded = isUploaded;
    }
}
