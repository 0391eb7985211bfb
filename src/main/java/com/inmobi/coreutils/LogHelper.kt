/*
 * Wraps Android's Log; a null error message is logged as the text "null".
 */
package com.inmobi.coreutils

import android.util.Log

object LogHelper {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun e(tag: String, message: String?) {
        Log.e(tag, message.toString())
    }
}
