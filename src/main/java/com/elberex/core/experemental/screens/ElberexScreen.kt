/*
 * A screen base that builds its view once, on the first show, and re-attaches the same root on
 * every later show. The first show stores the container's context and wraps the title setter, then
 * asks the subclass for its root, then calls onCreate, so onCreate can rely on context, view and
 * root. Each show clears the container, adds root and tells every lifecycle listener. The scope
 * runs on the main thread until someone cancels it.
 */
package com.elberex.core.experemental.screens

import android.view.*
import com.elberex.screens.Screen
import kotlinx.coroutines.MainScope

abstract class ElberexScreen : Screen() {
    lateinit var view: ScreenView
    val module = Module(0)
    internal val scope = MainScope()

    abstract fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View

    open fun onCreate() {}

    fun show(container: ViewGroup, setTitle: (CharSequence) -> Unit) {
        // The view field is the created flag, so a second show skips building.
        if (!::view.isInitialized) {
            context = container.context
            view = ScreenView(setTitle)
            root = onCreateView(LayoutInflater.from(context), container)
            onCreate()
        }
        container.removeAllViews()
        container.addView(root)
        lifecycleListeners.forEach { it.onShowed() }
    }

    class ScreenView(val setTitle: (CharSequence) -> Unit)

    class Module(val id: Int)
}
