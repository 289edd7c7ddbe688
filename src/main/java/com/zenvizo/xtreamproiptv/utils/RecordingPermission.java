package com.zenvizo.xtreamproiptv.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** The storage permission a recording needs. */
public final class RecordingPermission {
    private RecordingPermission() {
    }

    /**
     * True when recordings may be written: from Android 10 the app's own storage needs no
     * permission; before that WRITE_EXTERNAL_STORAGE must be granted, and is requested when not.
     */
    public static boolean isGranted(Activity activity) {
        // From API 29 the permission check is skipped and the answer is always true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request is asynchronous. The answer reaches the activity's
        // onRequestPermissionsResult under code 101, and this call still returns false.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        return false;
    }
}
