package com.elberex.core.experemental.screens

import android.view.*
import com.elberex.screens.Screen
import kotlinx.coroutines.MainScope

abstract class ElberexScreen : Screen() {
    lateinit var view: ScreenView
    var module = Module(0)
    internal val scope = MainScope()

    abstract fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View

    open fun onCreate() {}

    class ScreenView(val setTitle: (CharSequence) -> Unit)

    class Module(val id: Int)
}
