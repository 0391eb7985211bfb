/*
 * Drives Play in-app updates. checkUpdate fetches update info and picks an immediate update when
 * currentVersionCode is below folderInAppUpdateMinVersion. Otherwise it picks a flexible update,
 * unless the available version equals the one stored as cancelled. startUpdate swaps in a single
 * install listener and launches the flow against the view's Activity. initialize should run first,
 * because view and currentVersionCode start as null and 0. handleResult and onResume use the
 * shared updateType and latestVersionCode to record a cancel, rerun the check, re-show the restart
 * snackbar or resume a running flow.
 */
package com.inmobi.inappcore

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task
import com.inmobi.coreutils.Constants
import com.inmobi.coreutils.LogHelper
import com.inmobi.coreutils.preference.PreferenceManager

class InAppUpdateHelper(private val mContext: Application, private val folderInAppUpdateMinVersion: Long) {

    private val TAG : String = "InAppUpdateHelper"
    // Creates instance of the manager.
    private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(mContext)
    /**
     * At most one listener is registered through this field, because startUpdate unregisters the
     * old one before replacing it.
     */
    private var installStateUpdatedListener: InstallStateUpdatedListener? = null
    /**
     * Set only by initialize. While null, startUpdate launches no flow and the restart snackbar is
     * never shown.
     */
    private var view : View? = null
    /**
     * Stays -1 until an update type is chosen. onResume and handleResult act only when it holds
     * IMMEDIATE or FLEXIBLE.
     */
    private var updateType : Int = -1
    /**
     * Filled only when an update is available. A flexible cancel stores it as the cancelled
     * version, or stores -1 if it is still null.
     */
    private var latestVersionCode: Int? = null
    private var currentVersionCode : Int = 0

    /**
     * Must run before checkUpdate. With the default of 0, any positive folderInAppUpdateMinVersion
     * selects the immediate path.
     */
    fun initialize(view: View?, currentVersionCode: Int) {
        this.view = view
        this.currentVersionCode = currentVersionCode
    }

    fun checkUpdate() {

        // Returns a task that delivers the update info for the app.
        val appUpdateInfoTask: Task<AppUpdateInfo> = appUpdateManager.appUpdateInfo
        LogHelper.d(TAG, "Checking for updates")

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->

            LogHelper.d(TAG, "appUpdateInfo: $appUpdateInfo")
            // Any other availability, including an update already in progress, is only logged
            // here. onResume handles the in-progress case.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                latestVersionCode = appUpdateInfo.availableVersionCode()
                LogHelper.d(TAG, "latestVersionCode: $latestVersionCode")
                LogHelper.d(TAG, "minimumUpdateVersionCode: $folderInAppUpdateMinVersion")

                // Compares an Int with a Long. For example, current 40 and minimum 42 takes the
                // immediate path, while current 42 takes the flexible path.
                if (currentVersionCode < folderInAppUpdateMinVersion) {

                    // If an immediate update isn't allowed, nothing happens; there is no fallback
                    // to a flexible update.
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        // Request the update.
                        LogHelper.d(TAG, "Update type: IMMEDIATE")
                        updateType = AppUpdateType.IMMEDIATE
                        startUpdate(appUpdateInfo, AppUpdateType.IMMEDIATE)
                    }
                } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {

                    // For example, a stored value of 57 with 57 available skips the prompt, but 58
                    // available prompts again.
                    val flexUpdateCancelledVersion = PreferenceManager.getInstance(mContext).getFlexUpdateCancelledVersion()

                    // This skips the flexible prompt for the version the user already cancelled,
                    // while a newer available version prompts again.
                    if(flexUpdateCancelledVersion != latestVersionCode) {
                        LogHelper.d(TAG, "Update type: FLEXIBLE")
                        updateType = AppUpdateType.FLEXIBLE
                        startUpdate(appUpdateInfo, AppUpdateType.FLEXIBLE)
                    }
                }
            } else {
                LogHelper.d(TAG, "No Update available")
            }
        }
        // A failed info request is only logged, and there is no retry.
        appUpdateInfoTask.addOnFailureListener { exception ->
            LogHelper.d(TAG, "minimumUpdateVersionCode: $folderInAppUpdateMinVersion")
            LogHelper.d(TAG, "addOnFailureListener Exception = ${exception.localizedMessage}")
        }
    }

    fun isForceUpdateAvailable() : Boolean {
        // Uses only values from initialize and the constructor, with no Play query. It can be true
        // even when no update is published.
        return if(currentVersionCode < folderInAppUpdateMinVersion) {
            true
        } else {
            false
        }
    }

    private fun startUpdate(appUpdateInfo: AppUpdateInfo, appUpdateType: Int) {
        // Removes any listener from an earlier call so that install events are not handled twice.
        unregisterListener()
        installStateUpdatedListener = InstallStateUpdatedListener { state ->
            // Handle InstallState
            when (state.installStatus()) {
                InstallStatus.DOWNLOADED -> {
                    // After the update is downloaded, show a notification
                    // and request user confirmation to restart the app.
                    LogHelper.d(TAG, "Update InstallStatus.DOWNLOADED")
                    // Reads the view field at event time, so a view passed later through
                    // initialize is the one that gets used.
                    popupSnackbarForCompleteUpdate(view)
                    // Once removed, later DOWNLOADED states are caught only by the installStatus
                    // check in onResume.
                    unregisterListener()
                }
                InstallStatus.DOWNLOADING -> {
                    val bytesDownloaded = state.bytesDownloaded()
                    val totalBytesToDownload = state.totalBytesToDownload()
                }
            }
        }

        // The listener unregisters itself once the update is downloaded.
        appUpdateManager.registerListener(installStateUpdatedListener!!)
        // Without a view no flow starts, but the listener stays registered. The view's context
        // must be an Activity, or the cast throws.
        view?.let { view ->
            appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo,
                appUpdateType,  // 'AppUpdateType.IMMEDIATE' or 'AppUpdateType.FLEXIBLE'.
                // The current activity making the update request.
                // Include a request code to later monitor this update request.
                view.context as Activity, Constants.IN_APP_UPDATE_REQ_CODE
            )
        }
    }

    /**
     * Unregister the installStateUpdatedListener
     */
    private fun unregisterListener() {
        installStateUpdatedListener?.let {
            appUpdateManager.unregisterListener(it)
        }
    }

    @SuppressLint("WrongConstant")
    fun onResume(view: View) {
        // Runs a fresh info query on every resume, because a download may have finished or a flow
        // may have been left while the app was in the background.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            LogHelper.d(TAG, "onResume appUpdateInfo: $appUpdateInfo")
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                LogHelper.d(TAG, "onResume DOWNLOADED")
                popupSnackbarForCompleteUpdate(view)
            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                LogHelper.d(TAG, "onResume DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS")
                // If an in-app update is already running, resume the update.
                if (updateType == AppUpdateType.IMMEDIATE || updateType == AppUpdateType.FLEXIBLE) {
                    // Resumes with the type chosen in this instance. A fresh instance still has
                    // -1, so nothing is resumed.
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        updateType,
                        view.context as Activity,
                        Constants.IN_APP_UPDATE_REQ_CODE
                    )
                }
            }
        }
    }

    private fun popupSnackbarForCompleteUpdate(view: View?) {
        view?.let { view ->
            val snackbar = Snackbar.make(
                view,
                view.context.getString(R.string.flexible_update_msg),
                Snackbar.LENGTH_INDEFINITE
            )
            // completeUpdate asks Play to install the downloaded update, and the bar stays until
            // the user acts.
            snackbar.setAction("RESTART") {
                appUpdateManager.completeUpdate()
            }
            snackbar.show()
        }
    }

    // Handles the result of the update flow.
    fun handleResult(resultCode: Int, data: Intent?) {
        // The request code is not checked here, so the caller should pass only results from the
        // IN_APP_UPDATE_REQ_CODE request.
        when (resultCode) {
            Activity.RESULT_OK -> {
                LogHelper.d(TAG, "Update flow RESULT_OK")
            }
            Activity.RESULT_CANCELED -> {
                LogHelper.d(TAG, "Update flow RESULT_CANCELED !")
                if(updateType == AppUpdateType.FLEXIBLE) {
                    val preferenceManager = PreferenceManager.getInstance(mContext)
                    // Stores the cancelled version so that checkUpdate skips the flexible prompt
                    // until a newer version appears.
                    preferenceManager.setFlexUpdateCancelledVersion(latestVersionCode ?: -1)
                } else if(updateType == AppUpdateType.IMMEDIATE) {
                    // Rerunning the check prompts again while the app is still below the minimum
                    // version, which forces the update.
                    checkUpdate()
                }
            }
            ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> {
                LogHelper.d(TAG, "Update flow RESULT_IN_APP_UPDATE_FAILED !!")

                // If the update fails, request it again.
                checkUpdate()
            }
            else -> {
            }
        }
    }
}
