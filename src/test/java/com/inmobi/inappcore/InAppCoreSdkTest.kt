/*
 * Drives the SDK as an app would, through InAppCoreSdkFactory under Robolectric, against a
 * PlayStore whose answering, offered versionCode, allowed update types and download progress each
 * test sets. Every flow the SDK starts shows up as an activity started on the test activity, which
 * nextFlow pops; logs and the snackbar are read back after the main looper idles.
 */
package com.inmobi.inappcore

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.TextView
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.inmobi.coreutils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import playstore.PlayStore
import com.google.android.material.R as MaterialR

@RunWith(RobolectricTestRunner::class)
class InAppCoreSdkTest {

    /**
     * JUnit makes one instance per test, so each test gets a fresh store, made current before any
     * manager is built.
     */
    private val store = PlayStore().also { PlayStore.current = it }
    /**
     * Set before setup: Material's Snackbar refuses to be made under a theme that is not
     * AppCompat.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java)
        .apply { get().setTheme(androidx.appcompat.R.style.Theme_AppCompat) }.setup().get()
    private val view = View(activity).also { activity.setContentView(it) }

    /** The SDK as an app obtains it; the app's installed versionCode is 0. */
    private fun sdk(minVersion: Long, currentVersionCode: Int) =
        InAppCoreSdkFactory.create(activity, InAppUpdateHelper(activity.application, minVersion))
            .apply { initialize(view, currentVersionCode) }

    /** An SDK whose check started a flow for version 12, the minimum being 10. */
    private fun sdkWithStartedFlow(currentVersionCode: Int) = sdk(10, currentVersionCode).apply {
        store.versionCode = 12
        checkUpdate()
        // Popped so that later nextFlow calls see only flows started after this helper.
        nextFlow()
    }

    /** The request code of the next update flow started on the activity, or null if none. */
    private fun nextFlow() = shadowOf(activity).nextStartedActivityForResult?.requestCode

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    private fun snackbarText(): CharSequence? {
        // Runs work posted within the next second, such as showing the snackbar; gives null when
        // no snackbar exists.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        return activity.findViewById<TextView>(MaterialR.id.snackbar_text)?.text
    }

    @Test
    fun reviewLaunchesTheFlowOnTheActivityOnlyWhenTheStoreAnswers() {
        val sdk = InAppCoreSdkFactory.create(activity)
        sdk.startReviewWhenAvailable(null)
        assertNull(shadowOf(activity).nextStartedActivity)

        sdk.startReviewWhenAvailable(activity)
        assertTrue(shadowOf(activity).nextStartedActivity.data.toString().startsWith("market://"))

        // The store fails the request, so nothing starts and an error is expected under
        // InAppReviewHelper.
        store.answers = false
        sdk.startReviewWhenAvailable(activity)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("InAppReviewHelper").last().type)
    }

    @Test
    fun checkUpdateStartsImmediateBelowTheMinimumAndFlexibleFromIt() {
        // Installed is 0, so 12 is available; the initialized versionCode against the minimum 10
        // picks the type: 9 gives IMMEDIATE, 10 gives FLEXIBLE.
        store.versionCode = 12
        sdk(10, 9).checkUpdate()
        assertEquals(Constants.IN_APP_UPDATE_REQ_CODE, nextFlow())
        sdk(10, 10).checkUpdate()
        assertEquals(Constants.IN_APP_UPDATE_REQ_CODE, nextFlow())
        assertEquals(listOf("Update type: IMMEDIATE", "Update type: FLEXIBLE"),
            logs("InAppUpdateHelper").filter { it.startsWith("Update type") })
    }

    @Test
    fun checkUpdateStartsNothingWithoutAnAllowedUpdate() {
        store.versionCode = 12
        // No flow three ways: 9 needs IMMEDIATE but only FLEXIBLE is allowed; an offered 0 is not
        // above installed 0; the request fails.
        store.allowedUpdateTypes = setOf(AppUpdateType.FLEXIBLE)
        sdk(10, 9).checkUpdate()
        store.versionCode = 0
        sdk(10, 10).checkUpdate()
        store.answers = false
        sdk(10, 10).checkUpdate()
        assertNull(nextFlow())
        assertTrue(logs("InAppUpdateHelper").contains("No Update available"))
        assertTrue(logs("InAppUpdateHelper").last().startsWith("addOnFailureListener Exception"))
    }

    @Test
    fun forcedUpdateIsBelowTheMinimumOnly() {
        // Decided by versionCode against the minimum alone, with nothing offered: 9 < 10 is
        // forced, 10 and 11 are not.
        assertTrue(sdk(10, 9).isForceUpdateAvailable())
        assertFalse(sdk(10, 10).isForceUpdateAvailable())
        assertFalse(sdk(10, 11).isForceUpdateAvailable())
    }

    @Test
    fun cancelledFlexibleVersionIsSkippedUntilANewerOne() {
        val sdk = sdkWithStartedFlow(10)
        // Cancelling flexible 12 makes fresh instances skip 12, so the choice outlives the
        // instance; 13 is offered again.
        sdk.handleResult(Activity.RESULT_CANCELED, null)
        sdk(10, 10).checkUpdate()
        assertNull(nextFlow())
        store.versionCode = 13
        sdk(10, 10).checkUpdate()
        assertEquals(Constants.IN_APP_UPDATE_REQ_CODE, nextFlow())
    }

    @Test
    fun cancelledImmediateOrFailedUpdateChecksAgain() {
        val sdk = sdkWithStartedFlow(9)
        // For an immediate flow, a cancel or a failure restarts it at once; only RESULT_OK ends
        // it.
        sdk.handleResult(Activity.RESULT_CANCELED, null)
        assertEquals(Constants.IN_APP_UPDATE_REQ_CODE, nextFlow())
        sdk.handleResult(ActivityResult.RESULT_IN_APP_UPDATE_FAILED, null)
        assertEquals(Constants.IN_APP_UPDATE_REQ_CODE, nextFlow())
        sdk.handleResult(Activity.RESULT_OK, null)
        assertNull(nextFlow())
        assertEquals("Update flow RESULT_OK", logs("InAppUpdateHelper").last())
    }

    @Test
    fun downloadedUpdateShowsTheRestartSnackbarOnce() {
        sdkWithStartedFlow(10)
        // Half the bytes shows nothing; DOWNLOADED reported twice must log and show once, and
        // RESTART must install, which the store allows only from DOWNLOADED.
        store.download(50, 100)
        assertNull(snackbarText())
        store.download(100, 100)
        store.download(100, 100)
        assertEquals(activity.getString(R.string.flexible_update_msg), snackbarText())
        assertEquals(1, logs("InAppUpdateHelper").count { it == "Update InstallStatus.DOWNLOADED" })

        val restart = activity.findViewById<TextView>(MaterialR.id.snackbar_action)!!
        assertEquals("RESTART", restart.text.toString())
        restart.performClick()
        assertEquals(InstallStatus.INSTALLED, store.installStatus)
    }

    @Test
    fun resumeShowsTheSnackbarWhileADownloadedUpdateWaits() {
        // Downloaded before the SDK existed, so resume alone must find DOWNLOADED and show the
        // snackbar.
        store.versionCode = 12
        store.download(100, 100)
        sdk(10, 10).onResume(view)
        assertEquals(activity.getString(R.string.flexible_update_msg), snackbarText())
    }

    @Test
    fun resumeRestartsAnImmediateUpdateInProgress() {
        val sdk = sdkWithStartedFlow(9)
        // A partial immediate download makes the store report
        // DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS; only the instance that started the flow must
        // restart it on resume.
        store.download(50, 100)
        sdk(10, 9).onResume(view)
        assertNull(nextFlow())
        sdk.onResume(view)
        assertEquals(Constants.IN_APP_UPDATE_REQ_CODE, nextFlow())
    }

    @Test
    fun sdkWithoutAnUpdateHelperDoesNothingOnUpdates() {
        store.versionCode = 12
        // Even with 12 offered and versionCode 0, an SDK built without a helper starts nothing and
        // reports no forced update.
        val sdk = InAppCoreSdkFactory.create(activity)
        sdk.initialize(view, 0)
        sdk.checkUpdate()
        sdk.onResume(view)
        sdk.handleResult(ActivityResult.RESULT_IN_APP_UPDATE_FAILED, null)
        assertNull(nextFlow())
        assertFalse(sdk.isForceUpdateAvailable())
    }
}
