// Stand-in for the Shake SDK's permission helper (not served): keeps each permission's request status in
// memory and asks the system whether a permission is held.
package com.syvinor.shake.internal.utils;

import android.app.ActivityThread;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public final class PermissionUtils {

    private static final Map<String, String> statuses = new HashMap<>();

    public static synchronized void setPermissionStatus(String permission, String status) {
        statuses.put(permission, status);
    }

    public static synchronized String getPermissionStatus(String permission) {
        return statuses.get(permission);
    }

    public static boolean hasPermission(String permission) {
        return ActivityThread.currentApplication().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
