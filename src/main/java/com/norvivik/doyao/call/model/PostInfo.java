/*
 * Carries the caller's id, phone, name and coordinates as plain fields with getters and setters.
 * The coordinates default to 0.0 until set, so an unset location cannot be told apart from 0,0.
 */
package com.norvivik.doyao.call.model;

/**
 * The caller's ids and latest location, sent when a session starts and with each heartbeat.
 */
public class PostInfo {
    private String dyId;
    private String phone;
    private String name;
    /**
     * Latitude and longitude are stored as given, with no range check.
     */
    private double lat;
    private double lng;

    public String getDyId() {
        return dyId;
    }

    public void setDyId(String dyId) {
        this.dyId = dyId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
