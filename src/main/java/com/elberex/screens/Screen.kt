/*
 * Shared screen state. context and root throw on read until a subclass sets them, and listeners,
 * kept in the order added, are told each time the screen is shown.
 */
package com.elberex.screens

import android.content.Context
import android.view.View

abstract class Screen {
    lateinit var context: Context
    lateinit var root: View
    val lifecycleListeners = ArrayList<LifecycleListener>()

    fun addLifecycleListener(listener: LifecycleListener) = lifecycleListeners.add(listener)

    interface LifecycleListener {
        fun onShowed() {}
    }
}
