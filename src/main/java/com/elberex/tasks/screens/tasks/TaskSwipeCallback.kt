/*
 * Reports through onLockListener, on each child draw, whether the user is actively dragging a row.
 * It does this before the base SwipeCallback draws the row.
 */
package com.elberex.tasks.screens.tasks

import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.view.adapters.OnDeleteItemHolder
import com.elberex.core.view.adapters.SwipeCallback

class TaskSwipeCallback(
        private val onLockListener: (Boolean) -> Unit,
        listener: OnDeleteItemHolder? = null
) : SwipeCallback(listener) {

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        // Runs every draw frame, so the listener can get the same value many times, including
        // false while a released row animates.
        onLockListener(isCurrentlyActive)
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
