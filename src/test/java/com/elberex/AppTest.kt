package com.elberex

import android.app.AlertDialog
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.*
import com.elberex.core.di.*
import com.elberex.core.paging.PagedAdapter
import com.elberex.core.view.adapters.tags.data.TagModel
import com.elberex.message_chat.data.MessagesServer
import com.elberex.message_chat.screens.messages.MessageListAdapter
import com.elberex.stubs.InMemoryMessagesServer
import com.elberex.tasks.data.TaskRepository
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.screens.tasks.data.TaskListUIModel
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private fun View.messages() = (all<RecyclerView>()[0].adapter as ConcatAdapter).adapters[1] as MessageListAdapter

    private fun server() = instances[MessagesServer::class.java] as MessagesServer

    private fun View.tasks() = (all<RecyclerView>()[0].adapter as PagedAdapter<*, *>).items.map { (it as TaskListUIModel).task.id }

    private fun repository() = instances[TaskRepository::class.java] as TaskRepository

    private fun events() = ShadowLog.getLogsForTag("Analytics").map { it.msg }

    private fun dialog() = shadowOf(ShadowAlertDialog.getLatestAlertDialog())

    @Test
    fun start() {
        val root = launch()
        val tabs = root.all<TabLayout>()[0]
        assertEquals("Messages", tabs.getTabAt(0)!!.text)
        assertTrue("Message 1" in root.texts())
        tabs.getTabAt(1)!!.select()
        idle()
        assertTrue("Task 1" in root.texts())
    }

    @Test
    fun browseMessages() {
        val root = launch()
        val list = root.all<RecyclerView>()[0]
        val up = root.all<FloatingActionButton>()[0]
        assertEquals(10, root.messages().itemCount)
        assertFalse(up.isShown)
        runBlocking { server().like(1, 0, true) }
        val tabs = root.all<TabLayout>()[0]
        tabs.getTabAt(1)!!.select()
        tabs.getTabAt(0)!!.select()
        idle()
        assertTrue(root.messages().items[0].likes.isLiked)
        assertEquals(2, events().count { it == "sendNotificationsViewOpenEvent" })
        list.smoothScrollToPosition(10)
        idle()
        assertEquals(20, root.messages().itemCount)
        assertTrue(up.isShown)
        up.performClick()
        idle()
        assertEquals(0, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        runBlocking { server().read(1, 0) }
        root.pull()
        assertTrue(root.messages().items[0].isRead)
        val failing = launch {
            register<MessagesServer>(object : MessagesServer by InMemoryMessagesServer(listOf(1)) {
                override suspend fun messages(moduleId: Int, key: Int, tags: List<TagModel>) = throw IOException()
            })
        }
        assertTrue("Loading failed" in failing.texts())
    }

    @Test
    fun filterMessages() {
        val root = launch()
        root.click("news")
        assertEquals(listOf("Clear", "news", "More"), root.texts().subList(1, 4))
        assertTrue(root.messages().items.all { it.tags.any { tag -> tag.name == "news" } })
        root.click("news")
        assertEquals(10, root.messages().items.size)
        root.click("More")
        dialog().clickOnItem(1)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(root.messages().items.all { it.tags.any { tag -> tag.name == "sales" } })
        root.click("Clear")
        assertEquals("More", root.texts()[1])
        assertEquals(listOf("MessageTag", "Tag", "TagMore", "ClearTag"), events().drop(1).map { it.removeSurrounding("send", "ClickEvent") })
    }

    @Test
    fun likeMessage() {
        val root = launch()
        root.click("♡ 0")
        assertTrue("♥ 1" in root.texts())
        root.click("♥ 1")
        assertTrue("♡ 0" in root.texts())
        assertFalse(runBlocking { server().like(1, 0, false) }.likes.isLiked)
    }

    @Test
    fun readMessage() {
        val root = launch()
        root.click("Read")
        assertTrue(root.messages().items[0].isRead)
        root.all<RecyclerView>()[0].scrollToPosition(4)
        idle()
        (root.all<View>().first { it is android.widget.TextView && it.text == "Message 4" }.parent as View).performClick()
        idle()
        assertTrue(root.messages().items[3].isRead)
    }

    @Test
    fun showComments() {
        val root = launch()
        root.click("Comments 0")
        assertEquals("No comments", dialog().message)
        root.click("Comments 1")
        assertEquals(listOf("Comment 1"), dialog().items.toList())
    }

    @Test
    fun browseTasks() {
        val root = launch()
        root.all<TabLayout>()[0].getTabAt(1)!!.select()
        idle()
        assertEquals(listOf("Task 1", "Work", "Task 2", "Home"), root.texts().subList(2, 6))
        val list = root.all<RecyclerView>()[0]
        list.smoothScrollToPosition(10)
        idle()
        assertTrue(21 in root.tasks() && root.tasks().none { it in 11..20 })
        runBlocking { repository().delete(TaskModel(1, 1, "Task 1")) }
        root.pull()
        assertEquals(2, root.tasks()[0])
    }

    @Test
    fun deleteTask() {
        val root = launch()
        root.all<TabLayout>()[0].getTabAt(1)!!.select()
        idle()
        val list = root.all<RecyclerView>()[0]
        val swipe = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(list.getItemDecorationAt(0)) as ItemTouchHelper.Callback
        val holder = list.findViewHolderForAdapterPosition(0)!!
        val refresh = root.all<SwipyRefreshLayout>()[0]
        swipe.onChildDraw(Canvas(), list, holder, 9f, 0f, ItemTouchHelper.ACTION_STATE_SWIPE, true)
        assertFalse(refresh.isEnabled)
        swipe.onChildDraw(Canvas(), list, holder, 9f, 0f, ItemTouchHelper.ACTION_STATE_SWIPE, false)
        assertTrue(refresh.isEnabled)
        swipe.onSwiped(holder, ItemTouchHelper.LEFT)
        idle()
        assertEquals(2, root.tasks()[0])
        assertEquals(2, runBlocking { repository().tasks(0, listOf(1, 2, 3)) }.items[0].id)
    }
}
