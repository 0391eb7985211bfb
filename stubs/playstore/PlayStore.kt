// Stand-in for the Play Store app, which Play Core talks to and which these machines lack. The
// managers that the Play Core stand-ins make share PlayStore.current; the host (a test, or an
// app's run) sets what the store offers and moves a download on.
package playstore

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task

class PlayStore {
    /** While false, every task fails. */
    var answers = true
    var versionCode = 0
    var allowedUpdateTypes = setOf(AppUpdateType.FLEXIBLE, AppUpdateType.IMMEDIATE)
    var installStatus = InstallStatus.UNKNOWN
        private set
    private var immediateUpdate = false
    internal val listeners = mutableListOf<InstallStateUpdatedListener>()

    /**
     * Completes at once, whereas Play Core's tasks finish later, after asking the Play Store.
     */
    internal fun <T> task(work: () -> T): Task<T> = try {
        check(answers) { "The Play Store does not answer" }
        Task(work(), null)
    } catch (e: Exception) {
        Task(null, e)
    }

    /** The offered version against the installed versionCode that PackageManager reports. */
    internal fun updateInfo(context: Context): AppUpdateInfo {
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
        val availability = when {
            immediateUpdate && installStatus == InstallStatus.DOWNLOADING ->
                UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
            versionCode > installed -> UpdateAvailability.UPDATE_AVAILABLE
            else -> UpdateAvailability.UPDATE_NOT_AVAILABLE
        }
        return AppUpdateInfo(availability, versionCode, installStatus, allowedUpdateTypes)
    }

    internal fun startUpdate(type: Int, activity: Activity, requestCode: Int) {
        immediateUpdate = type == AppUpdateType.IMMEDIATE
        open(activity, requestCode)
    }

    /** The download of the started update reaches [bytes] of [totalBytes]; all of them is DOWNLOADED. */
    fun download(bytes: Long, totalBytes: Long) = report(
        InstallState(if (bytes < totalBytes) InstallStatus.DOWNLOADING else InstallStatus.DOWNLOADED, bytes, totalBytes)
    )

    internal fun install() {
        check(installStatus == InstallStatus.DOWNLOADED) { "No update is downloaded" }
        // Only reports INSTALLED; a real completeUpdate installs the update and restarts the app.
        report(InstallState(InstallStatus.INSTALLED, 0, 0))
    }

    private fun report(state: InstallState) {
        installStatus = state.installStatus()
        listeners.toList().forEach { it.onStateUpdate(state) }
    }

    companion object {
        var current = PlayStore()

        /** Opens the store's screen for this app on the activity, for its result with requestCode. */
        internal fun open(activity: Activity, requestCode: Int) = activity.startActivityForResult(
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}")), requestCode
        )
    }
}
