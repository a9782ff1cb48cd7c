package com.teltevo.tallerbike.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks. A check that fails asks for the permission (one at a time, request
 * code 0 for storage and camera, as the callers' onRequestPermissionsResult expect) and returns
 * false; the caller retries once it is granted.
 */
public class CheckPermissionUtility {

    private static final int REQUEST_STORAGE_CAMERA = 0;
    private static final int REQUEST_CALL = 1;

    public static boolean isExternalStorage(Activity activity) {
        return checkOrRequest(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_STORAGE_CAMERA);
    }

    public static boolean camera(Activity activity) {
        return checkOrRequest(activity, Manifest.permission.CAMERA, REQUEST_STORAGE_CAMERA);
    }

    public static boolean checkPermissionForCall(Activity activity) {
        return checkOrRequest(activity, Manifest.permission.CALL_PHONE, REQUEST_CALL);
    }

    /**
     * Only checks; the caller shows its own explanation dialog when it is missing.
     */
    public static boolean writeStorage(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean checkOrRequest(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
