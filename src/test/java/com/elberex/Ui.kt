package com.elberex

import android.os.Looper
import android.view.*
import android.widget.TextView
import com.elberex.core.di.instances
import com.elberex.message_chat.MainActivity
import com.omadahealth.github.swipyrefreshlayout.library.*
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

fun launch(setup: () -> Unit = {}): View {
    instances.clear()
    setup()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView.also { idle() }
}

fun idle() = repeat(9) {
    Thread.sleep(9)
    shadowOf(Looper.getMainLooper()).idle()
}

fun View.tree(): List<View> = listOf(this) + ((this as? ViewGroup)?.run { (0 until childCount).flatMap { getChildAt(it).tree() } } ?: listOf())

inline fun <reified V> View.all() = tree().filterIsInstance<V>()

fun View.texts() = all<TextView>().filter { it.isShown }.map { "${it.text}" }

fun View.click(text: String) {
    all<TextView>().first { it.isShown && "${it.text}" == text }.performClick()
    idle()
}

fun View.pull() = all<SwipyRefreshLayout>()[0].run {
    isRefreshing = true
    val listener = SwipyRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (listener.get(this) as SwipyRefreshLayout.OnRefreshListener).onRefresh(SwipyRefreshLayoutDirection.TOP)
    idle()
    assert(!isRefreshing)
}
