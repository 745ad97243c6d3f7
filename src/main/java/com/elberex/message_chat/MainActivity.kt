/*
 * Starts the app. It registers shared services in the injection registry, then builds a tab bar
 * above a frame container with one tab per screen. Selecting a tab shows that screen in the
 * container and lets the screen write the tab text as its title. Destroying the activity cancels
 * every screen's scope.
 */
package com.elberex.message_chat

import android.app.Activity
import android.os.Bundle
import android.widget.*
import com.elberex.core.di.register
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.message_chat.screens.messages.*
import com.elberex.stubs.*
import com.elberex.tasks.data.TaskRepository
import com.elberex.tasks.screens.tasks.TasksScreen
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.cancel

class MainActivity : Activity(), TabLayout.OnTabSelectedListener {
    /**
     * Screens are built with the activity but create their views only on first show, after the
     * services below are registered.
     */
    private val screens = listOf(MessageListScreen(), TasksScreen())
    private val container by lazy { FrameLayout(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any screen injects. register keeps the first instance per class, so a
        // test replaces a service by writing the map directly.
        register(ElberexTimeHandler())
        register(logAnalyticService())
        // The explicit type argument keys this under MessagesServer, the type the view model
        // injects.
        register<MessagesServer>(InMemoryMessagesServer(listOf(0)))
        register(TaskRepository(InMemoryTasksServer()))
        val tabs = TabLayout(this).apply { id = android.R.id.tabs }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(tabs)
            addView(container)
        })
        // Added before the tabs, so selecting tabs below calls onTabSelected.
        tabs.addOnTabSelectedListener(this)
        // false keeps addTab from selecting, so no screen is shown yet.
        screens.forEach { tabs.addTab(tabs.newTab(), false) }
        // Selecting from last to first shows every screen once, creating its view and tab title.
        // With two screens, Tasks is shown first, then Messages replaces it and stays selected.
        for (i in screens.lastIndex downTo 0) tabs.getTabAt(i)!!.select()
    }

    /**
     * The title callback writes into this tab, so each screen names its own tab.
     */
    override fun onTabSelected(tab: TabLayout.Tab) = screens[tab.position].show(container) { tab.text = it }

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onTabReselected(tab: TabLayout.Tab) {}

    override fun onDestroy() {
        // Stops coroutines launched in each screen's scope, including page collection and pending
        // server calls.
        screens.forEach { it.scope.cancel() }
        super.onDestroy()
    }
}
