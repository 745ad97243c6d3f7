package com.elberex.core

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.Adapter<*>.addOnChangeListener(block: () -> Unit) =
    registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = block()
        override fun onItemRangeChanged(start: Int, count: Int) = block()
        override fun onItemRangeInserted(start: Int, count: Int) = block()
        override fun onItemRangeRemoved(start: Int, count: Int) = block()
        override fun onItemRangeMoved(from: Int, to: Int, count: Int) = block()
    })
