/*
 * Turns raw touches into scroll notices: each move reports a start, any other action (including
 * the first down) reports a finish. Returning false leaves the event to the view's own scrolling.
 */
package com.elberex.core.view

import android.view.*

class HorizontalScrollListener(private val listener: ScrollEventListener) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_MOVE) listener.onScrollStarted() else listener.onScrollFinished()
        return false
    }

    interface ScrollEventListener {
        fun onScrollStarted()
        fun onScrollFinished()
    }
}
