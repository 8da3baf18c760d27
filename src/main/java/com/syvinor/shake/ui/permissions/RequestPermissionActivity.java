/*
 * Shows one system permission prompt on behalf of the SDK and closes itself once the answer
 * arrives. Callers build the launching Intent with one of the two factory methods, whose extras
 * choose between the screen-capture consent dialog and a runtime permission request.
 * Screen-capture answers are written into the primary or secondary RecordingPermissionState held
 * by the RecordingPermissionManager, and the manager is then notified. Runtime permission answers
 * only mark the permission status as answered through PermissionUtils. Window transition
 * animations are turned off on entry and exit.
 */
package com.syvinor.shake.ui.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import com.syvinor.shake.internal.shake.recording.RecordingPermissionManager;
import com.syvinor.shake.internal.shake.recording.RecordingPermissionState;
import com.syvinor.shake.internal.utils.PermissionUtils;
import com.syvinor.shake.internal.ShakeServices;

public class RequestPermissionActivity extends Activity {

    private static final String EXTRA_PERMISSION_TYPE = "PERMISSION_TYPE";
    private static final String EXTRA_PERMISSION_NAME = "PERMISSION_NAME";
    private static final String EXTRA_RECORDING_TYPE = "RECORDING_TYPE";

    private static final String PERMISSION_TYPE_SCREEN_RECORDING = "PERMISSION_TYPE_SCREEN_RECORDING";
    private static final String PERMISSION_TYPE_OTHER = "PERMISSION_TYPE_OTHER";

    /**
     * Request codes tie each result callback to the request that started it.
     */
    private static final int SCREEN_RECORDING_REQUEST_CODE = 300;
    private static final int PERMISSION_REQUEST_CODE = 301;

    private String permissionName = "";
    /**
     * 0 selects the primary recording permission state; any other value selects the secondary one.
     */
    private int recordingType;

    public static Intent createScreenRecordingIntent(Context context, int recordingType) {
        Intent intent = new Intent(context, RequestPermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSION_TYPE, PERMISSION_TYPE_SCREEN_RECORDING);
        intent.putExtra(EXTRA_RECORDING_TYPE, recordingType);
        return intent;
    }

    public static Intent createPermissionIntent(Context context, String permission) {
        Intent intent = new Intent(context, RequestPermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSION_TYPE, PERMISSION_TYPE_OTHER);
        intent.putExtra(EXTRA_PERMISSION_NAME, permission);
        return intent;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that closing shows no exit animation, matching onCreate.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SCREEN_RECORDING_REQUEST_CODE) {
            RecordingPermissionManager recordingPermissionManager = ShakeServices.getRecordingPermissionManager();

            RecordingPermissionState recordingPermissionState;
            if (recordingType == 0) {
                recordingPermissionState = recordingPermissionManager.getPrimaryPermissionState();
            } else {
                recordingPermissionState = recordingPermissionManager.getSecondaryPermissionState();
            }

            // Only RESULT_OK or RESULT_CANCELED update the state; any other result code leaves it
            // as it was, and the manager is notified only if isResolved then reports true.
            if (resultCode == RESULT_OK) {
                recordingPermissionState.setAnswered(true);
                recordingPermissionState.setGranted(true);
                recordingPermissionState.setResultData(data);
                recordingPermissionState.setResultCode(resultCode);
            } else if (resultCode == RESULT_CANCELED) {
                recordingPermissionState.setAnswered(true);
                recordingPermissionState.setGranted(false);
                recordingPermissionState.setResultData(null);
                recordingPermissionState.setResultCode(0);
            }

            if (recordingPermissionState.isResolved()) {
                if (recordingType == 0) {
                    recordingPermissionManager.onPrimaryPermissionResult(false);
                } else {
                    recordingPermissionManager.onSecondaryPermissionResult(true);
                }
            }
        }
        // Finishes for every request code, so the activity never stays open past one result.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // A non-null savedInstanceState means the activity is being recreated, so the request
            // is not issued a second time.
            if (savedInstanceState == null) {
                String permissionType = intent.getStringExtra(EXTRA_PERMISSION_TYPE);

                if (permissionType != null) {
                    if (permissionType.equals(PERMISSION_TYPE_SCREEN_RECORDING)) {
                        recordingType = intent.getIntExtra(EXTRA_RECORDING_TYPE, 0);
                        startScreenRecording();
                    }

                    if (permissionType.equals(PERMISSION_TYPE_OTHER)) {
                        permissionName = intent.getStringExtra(EXTRA_PERMISSION_NAME);

                        if (permissionName != null) {
                            requestPermission(permissionName);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // The status is set to answered whether the permission was granted or denied;
            // grantResults are not read.
            PermissionUtils.setPermissionStatus(permissionName, "PERMISSION_REQUESTED_ANSWERED");
        }
        finish();
    }

    private void requestPermission(String permission) {
        // Asks only when the permission is missing and the device runs API 23 or later, where
        // runtime requests exist.
        if (!PermissionUtils.hasPermission(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CODE);
            }
        }
    }

    private void startScreenRecording() {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The consent dialog's answer returns through onActivityResult with
        // SCREEN_RECORDING_REQUEST_CODE.
        Intent intent = mediaProjectionManager.createScreenCaptureIntent();
        startActivityForResult(intent, SCREEN_RECORDING_REQUEST_CODE);
    }
}
