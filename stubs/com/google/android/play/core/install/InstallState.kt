// Stand-in for Play Core's install state, which no registry here serves: the stand-in Play Store
// (stubs/playstore) reports each state of a download to the registered listeners.
package com.google.android.play.core.install

/**
 * Lacks installErrorCode, which Play Core's InstallState has.
 */
class InstallState internal constructor(
    private val status: Int,
    private val bytes: Long,
    private val totalBytes: Long
) {
    fun installStatus() = status
    fun bytesDownloaded() = bytes
    fun totalBytesToDownload() = totalBytes
}

fun interface InstallStateUpdatedListener {
    fun onStateUpdate(state: InstallState)
}
