// Stand-in for Play Core's review API, which no registry here serves: it asks the stand-in Play
// Store (stubs/playstore) and opens the store's screen for the review flow.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.play.core.tasks.Task
import playstore.PlayStore

class ReviewInfo internal constructor()

object ReviewManagerFactory {
    fun create(context: Context) = ReviewManager()
}

class ReviewManager internal constructor() {

    fun requestReviewFlow(): Task<ReviewInfo> = PlayStore.current.task { ReviewInfo() }

    /**
     * Opens the store page, whereas Play Core shows a review card over the app.
     */
    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Unit> =
        PlayStore.current.task { PlayStore.open(activity, -1) }
}
