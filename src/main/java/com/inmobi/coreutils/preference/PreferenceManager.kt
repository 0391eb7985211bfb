/*
 * Persists one int, the version code saved for a cancelled flexible update, under a fixed key;
 * reads give -1 until one is saved.
 */
package com.inmobi.coreutils.preference

import android.content.Context

/**
 * Kept in SharedPreferences, so the values outlive a restart of the app.
 */
class PreferenceManager private constructor(context: Context) {

    private val preferences = context.getSharedPreferences("inappcore", Context.MODE_PRIVATE)

    fun getFlexUpdateCancelledVersion(): Int = preferences.getInt(FLEX_UPDATE_CANCELLED_VERSION, -1)

    fun setFlexUpdateCancelledVersion(version: Int) {
        preferences.edit().putInt(FLEX_UPDATE_CANCELLED_VERSION, version).apply()
    }

    companion object {
        private const val FLEX_UPDATE_CANCELLED_VERSION = "flex_update_cancelled_version"

        /**
         * Each call makes a new instance on the application context, so no Activity is held; all
         * instances share one preferences file.
         */
        fun getInstance(context: Context) = PreferenceManager(context.applicationContext)
    }
}
