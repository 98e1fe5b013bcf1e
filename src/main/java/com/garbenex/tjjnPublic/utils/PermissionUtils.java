package com.garbenex.tjjnPublic.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions. A request code is an index into PERMISSIONS, the permissions this app uses
 * (those of AndroidManifest.xml and the app's own push permission); the splash (MainActivity)
 * asks code 7, storage, before it makes its folder and deletes an old update file.
 */
public class PermissionUtils {

    private static final String[] PERMISSIONS = {
            Manifest.permission.INTERNET,                                   // 0
            Manifest.permission.ACCESS_NETWORK_STATE,                       // 1
            Manifest.permission.ACCESS_WIFI_STATE,                          // 2
            com.garbenex.tjjnPublic.Manifest.permission.JPUSH_MESSAGE,      // 3 push messages
            Manifest.permission.RECORD_AUDIO,                               // 4 voice appointment
            Manifest.permission.CAMERA,                                     // 5 photos of the forms
            Manifest.permission.READ_EXTERNAL_STORAGE,                      // 6
            Manifest.permission.WRITE_EXTERNAL_STORAGE                      // 7 app folder, update apk
    };

    /**
     * Told when the permission of a request code is granted already.
     */
    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /**
     * If the permission of requestCode is granted, calls grant.onPermissionGranted(requestCode)
     * at once; otherwise asks the user (the answer goes to the activity's
     * onRequestPermissionsResult with the same request code). An unknown code does nothing.
     */
    public static void requestPermission(Activity activity, int requestCode, PermissionGrant grant) {
        if (activity == null || requestCode < 0 || requestCode >= PERMISSIONS.length) {
            return;
        }
        String permission = PERMISSIONS[requestCode];
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            if (grant != null) {
                grant.onPermissionGranted(requestCode);
            }
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}
