/*
 * Checks that Gson maps the snake_case keys onto AppUpdateParamsResponse and that an absent
 * latest_update_version comes out as 0, comparing through the class's equality.
 */
package com.inmobi.inappcore.model

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

class AppUpdateParamsResponseTest {

    @Test
    fun readsTheVersionsAndLeavesAMissingOneAtZero() {
        val gson = Gson()
        assertEquals(AppUpdateParamsResponse(40, 42), gson.fromJson(
            """{"min_update_version":40,"latest_update_version":42}""", AppUpdateParamsResponse::class.java))
        assertEquals(AppUpdateParamsResponse(40, 0),
            gson.fromJson("""{"min_update_version":40}""", AppUpdateParamsResponse::class.java))
    }
}
