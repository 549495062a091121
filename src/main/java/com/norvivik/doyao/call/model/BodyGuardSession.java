package com.norvivik.doyao.call.model;

/**
 * A guard session the server started: its id and the duty phone dialled on a shake.
 */
public class BodyGuardSession {
    private String sessionId;
    private String dutyPhone;

    public String getSessionId() {
        return sessionId;
    }

    public String getDutyPhone() {
        return dutyPhone;
    }
}
