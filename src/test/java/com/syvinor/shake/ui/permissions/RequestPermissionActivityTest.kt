/*
 * Starts RequestPermissionActivity from its two intent factories and feeds it answers through
 * Robolectric shadows. For a runtime permission, the activity must request only that permission,
 * record it as answered even when it is denied, and finish. For screen recording, it starts an
 * activity for result. The result returned to it is stored in the recording manager's secondary
 * state together with the returned intent, and the primary state is left untouched.
 */
package com.syvinor.shake.ui.permissions

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import com.pelvitec.melvelix.sbrowser.app.MelveLixApplication
import com.syvinor.shake.internal.ShakeServices
import com.syvinor.shake.internal.utils.PermissionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MelveLixApplication::class)
class RequestPermissionActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun permissionRequestRecordsTheAnswer() {
        val intent = RequestPermissionActivity.createPermissionIntent(app, Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(RequestPermissionActivity::class.java, intent).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())

        // A denial still counts as an answer: the status records that the question was asked and
        // answered, not whether it was granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))

        assertEquals("PERMISSION_REQUESTED_ANSWERED", PermissionUtils.getPermissionStatus(Manifest.permission.CAMERA))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun screenCaptureConsentIsRecordedInTheSecondaryState() {
        val manager = ShakeServices.getRecordingPermissionManager()
        val intent = RequestPermissionActivity.createScreenRecordingIntent(app, 1)
        val activity = Robolectric.buildActivity(RequestPermissionActivity::class.java, intent).setup().get()
        val consent = Intent("consent")

        // Returns RESULT_OK and the consent intent to the request the activity started, as the
        // started activity would.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, consent)

        val state = manager.secondaryPermissionState
        assertTrue(state.isAnswered && state.isGranted)
        // The same intent object is kept, not a copy.
        assertSame(consent, state.resultData)
        // One secondary result is expected after one returned result.
        assertEquals(1, manager.secondaryResults)
        assertFalse(manager.primaryPermissionState.isAnswered)
        assertTrue(activity.isFinishing)
    }
}
