// Stand-in for the Shake SDK's screen-recording consent state (not served): holds the user's answer.
package com.syvinor.shake.internal.shake.recording;

import android.content.Intent;

public class RecordingPermissionState {

    private boolean answered;
    private boolean granted;
    private Intent resultData;
    private int resultCode;

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public boolean isGranted() {
        return granted;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
    }

    public Intent getResultData() {
        return resultData;
    }

    public void setResultData(Intent resultData) {
        this.resultData = resultData;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /** Resolved once the user has answered. */
    public boolean isResolved() {
        return answered;
    }
}
