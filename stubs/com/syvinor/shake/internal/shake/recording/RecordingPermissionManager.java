// Stand-in for the Shake SDK's recording permission manager (not served): holds the two consent states
// and counts the results handed to it; nothing records the screen here.
package com.syvinor.shake.internal.shake.recording;

public class RecordingPermissionManager {

    private final RecordingPermissionState primaryPermissionState = new RecordingPermissionState();
    private final RecordingPermissionState secondaryPermissionState = new RecordingPermissionState();
    public int primaryResults;
    public int secondaryResults;

    public RecordingPermissionState getPrimaryPermissionState() {
        return primaryPermissionState;
    }

    public RecordingPermissionState getSecondaryPermissionState() {
        return secondaryPermissionState;
    }

    public void onPrimaryPermissionResult(boolean secondary) {
        primaryResults++;
    }

    public void onSecondaryPermissionResult(boolean secondary) {
        secondaryResults++;
    }
}
