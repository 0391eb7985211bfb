/*
 * Routes the SDK contract's review and update calls to helper classes. Each review request gets a
 * new review helper built from the passed context. Update calls go to an optional update helper
 * attached through the Builder; when none is attached they do nothing, and isForceUpdateAvailable
 * returns false. The Builder creates one instance up front, stores the context, and build throws a
 * NullPointerException if that context is null.
 */
package com.inmobi.inappcore

import android.content.Context
import android.content.Intent
import android.view.View
import com.inmobi.contracts.InAppCoreSdk

internal class InAppCoreSdkImpl : InAppCoreSdk {

    private var context : Context? = null
    private var inAppUpdateHelper : InAppUpdateHelper? = null

    override fun startReviewWhenAvailable(context: Context?) {
        // A null context skips the request, and each call builds a fresh review helper with its
        // own review manager.
        context?.let { InAppReviewHelper(context).startReviewWhenAvailable() }
    }

    override fun checkUpdate() {
        inAppUpdateHelper?.checkUpdate()
    }

    override fun onResume(view: View?) {
        // A null view is dropped here because the helper's onResume needs a non-null View.
        view?.let { inAppUpdateHelper?.onResume(view) }
    }

    override fun handleResult(resultCode: Int, data: Intent?) {
        inAppUpdateHelper?.handleResult(resultCode, data)
    }

    override fun initialize(view: View?, currentVersionCode: Int) {
        inAppUpdateHelper?.initialize(view, currentVersionCode)
    }

    override fun isForceUpdateAvailable() : Boolean{
        return inAppUpdateHelper?.isForceUpdateAvailable() ?: false
    }

    /**
     * @see InAppCoreSdkImpl
     *
     * Builder for [InAppCoreSdkImpl].
     *
     * @param context - The context of the application.
     */
    class Builder(context: Context) {

        /**
         * build returns this same instance every time, so calling the setter after build changes
         * an object already handed out.
         */
        private val inAppCore : InAppCoreSdkImpl = InAppCoreSdkImpl()

        init {
            inAppCore.context = context
        }

        fun setInAppUpdateHelper(inAppUpdateHelper: InAppUpdateHelper?) : Builder {
            inAppCore.inAppUpdateHelper = inAppUpdateHelper
            return this
        }

        fun build(): InAppCoreSdkImpl {
            checkNotNull(inAppCore.context, "context is null")
            return inAppCore
        }

        fun checkNotNull(obj: Any?, name: String?) {
            if (obj == null) {
                throw NullPointerException(name)
            }
        }
    }
}
