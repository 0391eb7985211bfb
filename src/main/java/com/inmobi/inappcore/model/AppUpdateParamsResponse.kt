/*
 * Holds the minimum and latest update version numbers, which Gson maps from the snake_case JSON
 * keys.
 */
package com.inmobi.inappcore.model

import com.google.gson.annotations.SerializedName

data class AppUpdateParamsResponse(
    @SerializedName("min_update_version") val minUpdateVersion: Int,
    @SerializedName("latest_update_version") val latestUpdateVersion: Int
)
