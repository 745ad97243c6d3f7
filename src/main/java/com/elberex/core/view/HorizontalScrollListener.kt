package com.elberex.core.view

import android.view.MotionEvent
import android.view.View

class HorizontalScrollListener(private val listener: ScrollEventListener) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> listener.onScrollStarted()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> listener.onScrollFinished()
        }
        return false
    }

    interface ScrollEventListener {
        fun onScrollStarted()
        fun onScrollFinished()
    }
}
