/*
 * Asks the Play review manager for a ReviewInfo and, when that task succeeds, launches the review
 * flow with it. A failed request is only logged, and the flow's completion is only logged. The
 * stored context is cast to Activity at launch, so it must be an Activity.
 */
package com.inmobi.inappcore

import android.app.Activity
import android.content.Context
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task
import com.inmobi.coreutils.LogHelper

internal class InAppReviewHelper(private val mContext: Context) {

    val TAG: String = "InAppReviewHelper"
    private val reviewManager: ReviewManager = ReviewManagerFactory.create(mContext)

    fun startReviewWhenAvailable() {

        val request: Task<ReviewInfo> = reviewManager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We got the ReviewInfo object
                LogHelper.d(TAG, "Successful: ${task.result}")
                val reviewInfo = task.result
                startReviewFlow(reviewInfo)
            } else {
                // There was some problem, log the error.
                LogHelper.e(TAG, task.exception?.message)
            }
        }
    }

    private fun startReviewFlow(reviewInfo: ReviewInfo) {
        // This cast throws ClassCastException if the helper was built with an Application or other
        // non-Activity context.
        var flow = reviewManager.launchReviewFlow(mContext as Activity, reviewInfo)
        flow.addOnCompleteListener { task ->
            // The flow has finished.
            LogHelper.d(TAG, "flow Successful: $task")
        }
    }

}
