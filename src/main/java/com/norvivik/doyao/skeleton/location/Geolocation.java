/*
 * Immutable pair of latitude and longitude in degrees. The constructor does no range check, so
 * values such as 200 pass through unchanged.
 */
package com.norvivik.doyao.skeleton.location;

/**
 * A position fix in degrees.
 */
public class Geolocation {
    private final double latitude;
    private final double longitude;

    public Geolocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
