/*
 * Lets rows be swiped left or right, with drag turned off, and hands the swiped holder to a delete
 * listener.
 */
package com.elberex.core.view.adapters

import androidx.recyclerview.widget.*

fun interface OnDeleteItemHolder {
    fun onDelete(holder: RecyclerView.ViewHolder)
}

/**
 * With a null listener a swipe does nothing here, and the row stays swiped away until the adapter
 * rebinds it.
 */
open class SwipeCallback(private val listener: OnDeleteItemHolder?) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    /**
     * No drag directions are enabled, yet this still refuses any move.
     */
    override fun onMove(view: RecyclerView, holder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {
        listener?.onDelete(holder)
    }
}
