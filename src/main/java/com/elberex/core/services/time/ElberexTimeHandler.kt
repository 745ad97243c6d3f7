package com.elberex.core.services.time

import android.text.format.DateUtils

class ElberexTimeHandler {
    fun format(time: Long): CharSequence = DateUtils.getRelativeTimeSpanString(time)
}
