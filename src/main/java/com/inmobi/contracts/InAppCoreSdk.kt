/*
 * Declares the calls an app makes to ask for a review, check for an update, ask whether one is
 * forced, react to resume and pass back the update flow's result.
 */
package com.inmobi.contracts

import android.content.Context
import android.content.Intent
import android.view.View

/**
 * In-app reviews and in-app updates through Google Play.
 */
interface InAppCoreSdk {
    fun startReviewWhenAvailable(context: Context?)
    fun checkUpdate()
    fun onResume(view: View?)
    fun handleResult(resultCode: Int, data: Intent?)
    fun initialize(view: View?, currentVersionCode: Int)
    fun isForceUpdateAvailable(): Boolean
}
