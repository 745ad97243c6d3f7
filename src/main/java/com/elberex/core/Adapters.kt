package com.elberex.core

import androidx.recyclerview.widget.RecyclerView

// Each new page list comes as a change of all.
fun RecyclerView.Adapter<*>.addOnChangeListener(block: () -> Unit) =
    registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = block()
    })
