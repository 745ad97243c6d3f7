package com.elberex.core.experemental.screens

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elberex.screens.Screen
import kotlinx.coroutines.MainScope

abstract class ElberexScreen : Screen() {
    lateinit var view: ScreenView
    var module = Module(0)
    internal val scope = MainScope()

    abstract fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View

    open fun onCreate() {}

    // setTitle sets the screen's title in the host.
    class ScreenView(val setTitle: (CharSequence) -> Unit)

    class Module(val id: Int)
}
