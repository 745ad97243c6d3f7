package com.elberex.core

import androidx.recyclerview.widget.RecyclerView

// The paged adapters report each new list as a change of all.
fun RecyclerView.Adapter<*>.addOnChangeListener(block: () -> Unit) =
    registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = block()
    })
