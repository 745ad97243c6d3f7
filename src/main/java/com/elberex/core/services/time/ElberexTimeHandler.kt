/*
 * Formats an epoch time in milliseconds relative to now with Android DateUtils, such as a phrase
 * for some hours ago.
 */
package com.elberex.core.services.time

import android.text.format.DateUtils

class ElberexTimeHandler {
    fun format(time: Long) = DateUtils.getRelativeTimeSpanString(time)
}
