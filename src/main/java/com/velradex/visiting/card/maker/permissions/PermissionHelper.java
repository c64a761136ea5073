package com.velradex.visiting.card.maker.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for storage write permission. The caller resumes its own work from
 * PermissionCallback.onGranted, since the answer reaches the activity's onRequestPermissionsResult,
 * not this class.
 */
public class PermissionHelper {

    /**
     * The request and the result check must use the same code, because results carrying any other
     * code are dropped.
     */
    private static final int REQUEST_CODE = 101;

    /**
     * Asks for the permission when it is missing.
     */
    public static void init(Activity activity, String name) {
        // Does nothing when the permission is already held, so repeated calls are harmless.
        if (needsPermissions(activity)) {
            requestWritePermission(activity);
        }
    }

    public static boolean needsPermissions(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs the action at once when the permission is held; otherwise only asks for it, and the
     * action is left to the callback's onGranted.
     */
    public static void runWithPermissions(Activity activity, Runnable action) {
        if (needsPermissions(activity)) {
            requestWritePermission(activity);
        } else {
            action.run();
        }
    }

    /**
     * Answers to other request codes are ignored.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Exactly one of the two callbacks runs for each answer to this code.
        if (isWriteGranted(permissions, grantResults)) {
            callback.onGranted();
        } else {
            callback.onDenied(PermissionType.WRITE);
        }
    }

    private static void requestWritePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
    }

    /**
     * A cancelled request comes back with empty arrays and counts as denied.
     */
    private static boolean isWriteGranted(String[] permissions, int[] grantResults) {
        // Looks the permission up by name rather than taking index 0. The loop stops at the
        // shorter array, so arrays of different lengths cannot be read past their end.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                // The first matching entry decides.
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    public interface PermissionCallback {

        void onGranted();

        void onDenied(PermissionType permission);
    }

    public enum PermissionType {
        WRITE
    }
}
