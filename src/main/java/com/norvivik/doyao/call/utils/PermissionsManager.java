/*
 * Wraps the support library's permission calls for camera, microphone and external storage writes.
 * get() lazily creates one instance on the Context from Skeleton.app(), and that instance answers
 * the granted checks. Each request method needs the activity that will receive the result and
 * sends its own request code (1, 2 or 3), so that activity's result callback can tell the three
 * requests apart. The never-ask checks combine a refusal with the rationale flag.
 */
package com.norvivik.doyao.call.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.norvivik.doyao.skeleton.Skeleton;

/**
 * Checks and asks for the camera, microphone and storage permissions.
 */
public class PermissionsManager {
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_AUDIO = 2;
    private static final int REQUEST_STORAGE = 3;
    private static PermissionsManager instance;
    private final Context context;

    private PermissionsManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so two threads calling it for the first time at once cannot create two
     * instances.
     */
    public static synchronized PermissionsManager get() {
        if (instance == null) {
            instance = new PermissionsManager(Skeleton.app());
        }
        return instance;
    }

    /**
     * Any result other than PERMISSION_GRANTED counts as not granted.
     */
    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isCameraGranted() {
        return granted(Manifest.permission.CAMERA);
    }

    public boolean isAudioRecordingGranted() {
        return granted(Manifest.permission.RECORD_AUDIO);
    }

    public boolean isStorageGranted() {
        return granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestCameraPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    public void requestAudioRecordingPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO);
    }

    public void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    /**
     * True when the camera is refused and the system will not ask again.
     */
    public boolean neverAskForCamera(Activity activity) {
        // shouldShowRequestPermissionRationale is false both before the first request and after a
        // permanent refusal, so this also returns true for a permission that has never been asked
        // for.
        return !isCameraGranted() && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
    }

    public boolean neverAskForAudio(Activity activity) {
        return !isAudioRecordingGranted() && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO);
    }
}
