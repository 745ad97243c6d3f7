/*
 * Runs a callback on every full data-set change of an adapter; range notifications such as
 * notifyItemChanged do not reach it.
 */
package com.elberex.core

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.Adapter<*>.addOnChangeListener(block: () -> Unit) =
    registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = block()
    })
