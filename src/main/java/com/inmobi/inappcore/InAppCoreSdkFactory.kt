/*
 * Passes the optional update helper to InAppCoreSdkImpl's builder and hands back the built object
 * as the interface that apps see.
 */
package com.inmobi.inappcore

import android.content.Context
import com.inmobi.contracts.InAppCoreSdk

/**
 * Builds the SDK for an app. Without an InAppUpdateHelper, the update calls do nothing.
 */
object InAppCoreSdkFactory {
    fun create(context: Context, inAppUpdateHelper: InAppUpdateHelper? = null): InAppCoreSdk =
        InAppCoreSdkImpl.Builder(context).setInAppUpdateHelper(inAppUpdateHelper).build()
}
