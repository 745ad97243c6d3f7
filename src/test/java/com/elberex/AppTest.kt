/*
 * Robolectric tests that start MainActivity with its in-memory servers and drive the UI by visible
 * text: clicking tabs and chips, reading dialogs and checking list sizes. Each test gets a fresh
 * activity from launch, and clear empties the injection registry afterwards so the next launch
 * registers new servers.
 */
package com.elberex

import android.graphics.Canvas
import android.os.Looper.getMainLooper
import android.view.View
import androidx.recyclerview.widget.*
import com.elberex.core.di.instances
import com.elberex.core.paging.PagedAdapter
import com.elberex.message_chat.*
import com.elberex.message_chat.screens.messages.*
import com.elberex.stubs.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private lateinit var activity: MainActivity
    /**
     * findViewById searches attached views only, and show keeps just one screen's root in the
     * container, so this is the shown screen's list.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.list)

    @Before
    fun launch() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    @After
    fun clear() = instances.clear()

    /**
     * Alternates short sleeps with draining the main looper twenty times, so coroutine steps and
     * the work they post in turn get to run.
     */
    private fun idle() = repeat(20) {
        Thread.sleep(9)
        shadowOf(getMainLooper()).idle()
    }

    /**
     * Flag 3 matches text or content description, case-insensitively by substring. Views not
     * shown, or narrower than their minimum width (such as a Button still at width 0), are
     * dropped.
     */
    private fun shown(text: String) = ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, text, 3) }.filter { it.isShown && it.width >= it.minimumWidth }

    /**
     * Clicks the first match, then lets the resulting work run; it throws if nothing matches.
     */
    private fun click(text: String) = shown(text)[0].performClick().also { idle() }

    @Test
    fun browseMessages() {
        // The newline after 1 keeps Message 10 and later rows from matching.
        assertEquals(5, shown("Messages").size + shown("Tasks").size + shown("Message 1\n").size)
        // Binding the last loaded row requests the next page, so the count grows past the first
        // page.
        list.smoothScrollToPosition(10)
        idle()
        assertEquals(21, list.adapter!!.itemCount)
        // Writes the map directly because register would keep the old server. With no module ids,
        // loading messages fails, and the relaunched screen shows its failure text.
        instances[MessagesServer::class.java] = InMemoryMessagesServer(listOf())
        launch()
        assertEquals(1, shown("Loading failed").size)
    }

    @Test
    fun filterMessages() {
        // Selecting a tag makes a Clear button appear.
        click("news")
        assertEquals(1, shown("Clear").size)
        click("More")
        // Checks the second tag, then presses the positive button (-1 is BUTTON_POSITIVE) to apply
        // it.
        shadowOf(getLatestAlertDialog()).clickOnItem(1)
        getLatestAlertDialog().getButton(-1).performClick()
        idle()
        click("Clear")
        assertEquals(0, shown("Clear").size)
    }

    @Test
    fun likeMessage() {
        // Finds an unliked chip with zero likes; after the click, exactly one chip shows a liked
        // count of 1.
        click("♡ 0")
        assertEquals(1, shown("♥ 1").size)
    }

    @Test
    fun readMessage() {
        // Counts unread rows on screen before and after marking the first one read.
        val unread = shown("Read").size
        click("Read")
        assertEquals(unread - 1, shown("Read").size)
    }

    @Test
    fun showComments() {
        click("Comments 1")
        // The first chip with one comment opens a dialog listing that single comment.
        assertEquals("Comment 1", shadowOf(getLatestAlertDialog()).items[0])
    }

    @Test
    fun browseTasks() {
        click("Tasks")
        list.smoothScrollToPosition(10)
        idle()
        // At least 20 items must be loaded, and none whose data-class text contains id=11; task 11
        // belongs to a category the server does not list.
        assertTrue((list.adapter as PagedAdapter<*, *>).items.run { size >= 20 && none { "id=11," in "$it" } })
    }

    @Test
    fun deleteTask() {
        click("Tasks")
        // Reads ItemTouchHelper's private callback by reflection to drive a swipe without touch
        // events. The helper is the list's first item decoration, which attachToRecyclerView adds.
        val field = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
        val swipe = field[list.getItemDecorationAt(0)] as ItemTouchHelper.Callback
        val holder = list.findViewHolderForAdapterPosition(0)!!
        // dX 9 with actionState 1 (ACTION_STATE_SWIPE), while active, should turn pull-to-refresh
        // off.
        swipe.onChildDraw(Canvas(), list, holder, 9f, 0f, 1, true)
        assertFalse(activity.findViewById<View>(R.id.swipe_layout).isEnabled)
        // 4 is ItemTouchHelper.LEFT; swiping deletes task 1 and reloads its page.
        swipe.onSwiped(holder, 4)
        idle()
        assertEquals(0, shown("Task 1\n").size)
    }
}
