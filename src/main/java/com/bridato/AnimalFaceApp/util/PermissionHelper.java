package com.bridato.AnimalFaceApp.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks. The answer to a request arrives in the activity's
 * onRequestPermissionsResult with the request code given here.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        /** Called before the request when the system says the user should be told why. */
        void onPermissionDenied(int requestCode);
    }

    /**
     * Returns true when the permission is already held. Otherwise asks for it with requestCode and
     * returns false; when showRationale is set and the system advises a rationale, the callback is
     * told first.
     */
    public static boolean requestPermission(Activity activity, String permission, int requestCode,
                                            PermissionCallback callback, boolean showRationale) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (showRationale && callback != null
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            callback.onPermissionDenied(requestCode);
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    /** True when there is at least one result and every result is PERMISSION_GRANTED. */
    public static boolean isGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
