// Stand-in for Play Core's in-app update API, which no registry here serves: it asks the stand-in
// Play Store (stubs/playstore), which computes the answers from its state.
package com.google.android.play.core.appupdate

import android.app.Activity
import android.content.Context
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.tasks.Task
import playstore.PlayStore

class AppUpdateInfo internal constructor(
    private val availability: Int,
    private val versionCode: Int,
    private val status: Int,
    private val allowedTypes: Set<Int>
) {
    fun updateAvailability() = availability
    fun availableVersionCode() = versionCode
    fun installStatus() = status
    fun isUpdateTypeAllowed(type: Int) = type in allowedTypes
}

object AppUpdateManagerFactory {
    fun create(context: Context) = AppUpdateManager(context)
}

class AppUpdateManager internal constructor(private val context: Context) {

    private val store get() = PlayStore.current

    val appUpdateInfo: Task<AppUpdateInfo> get() = store.task { store.updateInfo(context) }

    fun registerListener(listener: InstallStateUpdatedListener) = store.listeners.add(listener)

    fun unregisterListener(listener: InstallStateUpdatedListener) = store.listeners.remove(listener)

    /**
     * Ignores info and always opens the store, unlike Play Core, which returns false when info
     * does not allow the type.
     */
    fun startUpdateFlowForResult(info: AppUpdateInfo, type: Int, activity: Activity, requestCode: Int) =
        store.startUpdate(type, activity, requestCode)

    fun completeUpdate(): Task<Unit> = store.task { store.install() }
}
