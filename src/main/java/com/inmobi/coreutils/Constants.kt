/*
 * Holds the update flow's request code, which the tests also check.
 */
package com.inmobi.coreutils

object Constants {
    /** The request code of the in-app update flow, returned to onActivityResult. */
    const val IN_APP_UPDATE_REQ_CODE = 1101
}
