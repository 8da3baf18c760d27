// Stand-in for the Shake SDK's service registry (not served): holds the one recording permission manager.
package com.syvinor.shake.internal;

import com.syvinor.shake.internal.shake.recording.RecordingPermissionManager;

public final class ShakeServices {

    private static final RecordingPermissionManager recordingPermissionManager = new RecordingPermissionManager();

    public static RecordingPermissionManager getRecordingPermissionManager() {
        return recordingPermissionManager;
    }
}
