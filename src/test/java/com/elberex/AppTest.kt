package com.elberex

import android.app.AlertDialog
import android.graphics.Canvas
import android.os.Looper.getMainLooper
import android.view.*
import android.widget.TextView
import androidx.recyclerview.widget.*
import androidx.recyclerview.widget.ItemTouchHelper.*
import com.elberex.core.di.*
import com.elberex.core.paging.*
import com.elberex.core.paging.PagedSource.*
import com.elberex.core.view.adapters.tags.data.TagModel
import com.elberex.message_chat.MainActivity
import com.elberex.message_chat.data.MessagesServer
import com.elberex.message_chat.screens.messages.MessageListAdapter
import com.elberex.stubs.InMemoryMessagesServer
import com.elberex.tasks.data.TaskRepository
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.data.models.CategoryModel
import com.elberex.tasks.screens.tasks.*
import com.elberex.tasks.screens.tasks.data.TaskListUIModel
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.omadahealth.github.swipyrefreshlayout.library.*
import java.io.IOException
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private lateinit var root: View
    private val task = TaskModel(1, 1, "Task 1")
    private val category = CategoryModel(1, "Work")

    private fun launch(setup: () -> Unit = {}) {
        instances.clear()
        setup()
        root = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView
        idle()
    }

    private fun idle() = repeat(9) {
        Thread.sleep(9)
        shadowOf(getMainLooper()).idle()
    }

    private fun views(v: View = root): List<View> = listOf(v) + ((v as? ViewGroup)?.run { (0 until childCount).flatMap { views(getChildAt(it)) } } ?: listOf())

    private inline fun <reified V> find() = views().filterIsInstance<V>()[0]

    private fun texts() = views().filter { it.isShown && it is TextView }.map { "${(it as TextView).text}" }

    private fun click(text: String, view: (View) -> View = { it }) {
        view(views().first { it.isShown && it is TextView && "${it.text}" == text }).performClick()
        idle()
    }

    private fun tab(i: Int) = find<TabLayout>().getTabAt(i)!!.select().also { idle() }

    private fun scroll() = find<RecyclerView>().smoothScrollToPosition(10).also { idle() }

    private fun messages() = (find<RecyclerView>().adapter as ConcatAdapter).adapters[1] as MessageListAdapter

    private fun tasks() = (find<RecyclerView>().adapter as PagedAdapter<*, *>).items.map { (it as TaskListUIModel).task.id }

    private fun <T> server(call: suspend MessagesServer.() -> T) = runBlocking { (instances[MessagesServer::class.java] as MessagesServer).call() }

    private fun <T> repository(call: suspend TaskRepository.() -> T) = runBlocking { (instances[TaskRepository::class.java] as TaskRepository).call() }

    private fun events() = ShadowLog.getLogsForTag("Analytics").map { it.msg.removeSurrounding("send", "Event") }

    private fun dialog() = shadowOf(ShadowAlertDialog.getLatestAlertDialog())

    private fun pull() = find<SwipyRefreshLayout>().run {
        isRefreshing = true
        val listener = SwipyRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(this) as SwipyRefreshLayout.OnRefreshListener).onRefresh(SwipyRefreshLayoutDirection.TOP)
        idle()
        assertFalse(isRefreshing)
    }

    @Test
    fun start() {
        launch()
        assertEquals(listOf("Messages", "More", "Message 1"), texts().take(3))
        tab(1)
        assertEquals(listOf("Tasks", "Task 1", "Work"), texts().subList(1, 4))
    }

    @Test
    fun browseMessages() {
        launch()
        val up = find<FloatingActionButton>()
        server { like(1, 0, true) }
        tab(1)
        tab(0)
        assertTrue(messages().items[0].likes.isLiked)
        assertFalse(up.isShown)
        scroll()
        assertEquals(20, messages().itemCount)
        up.performClick()
        idle()
        assertEquals(0, (find<RecyclerView>().layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        server { read(1, 0) }
        pull()
        assertTrue(messages().items[0].isRead)
        assertEquals(listOf("NotificationsViewOpen", "NotificationsViewOpen"), events())
        launch {
            register<MessagesServer>(object : MessagesServer by InMemoryMessagesServer(listOf(1)) {
                override suspend fun messages(moduleId: Int, key: Int, tags: List<TagModel>) = throw IOException()
            })
        }
        assertTrue("Loading failed" in texts())
    }

    @Test
    fun filterMessages() {
        launch()
        click("news")
        assertEquals(listOf("Clear", "news", "More"), texts().subList(1, 4))
        assertTrue(messages().items.all { TagModel(1, "news") in it.tags })
        click("news")
        click("More")
        dialog().clickOnItem(1)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(messages().items.all { TagModel(2, "sales") in it.tags })
        click("Clear")
        assertEquals(listOf("More", "Message 1"), texts().subList(1, 3))
        assertEquals(listOf("MessageTagClick", "TagClick", "TagMoreClick", "ClearTagClick"), events().drop(1))
    }

    @Test
    fun likeMessage() {
        launch()
        click("♡ 0")
        assertTrue("♥ 1" in texts() && server { like(1, 0, true) }.likes.likeCount == 1)
        click("♥ 1")
        assertTrue("♡ 0" in texts() && server { like(1, 0, false) }.likes.likeCount == 0)
        assertEquals(listOf("LikeClick", "LikeClick"), events().drop(1))
    }

    @Test
    fun readMessage() {
        launch()
        click("Read")
        find<RecyclerView>().scrollToPosition(4)
        idle()
        click("Message 4") { it.parent as View }
        assertEquals(listOf(true, true), listOf(messages().items[0].isRead, messages().items[3].isRead))
    }

    @Test
    fun showComments() {
        launch()
        click("Comments 0")
        assertEquals("No comments", dialog().message)
        click("Comments 1")
        assertEquals(listOf("Comment 1"), dialog().items.toList())
    }

    @Test
    fun browseTasks() {
        launch()
        tab(1)
        scroll()
        assertTrue(21 in tasks() && tasks().none { it in 11..20 })
        repository { delete(task) }
        pull()
        assertEquals(2, tasks()[0])
    }

    @Test
    fun deleteTask() {
        launch()
        tab(1)
        val list = find<RecyclerView>()
        val swipe = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(list.getItemDecorationAt(0)) as Callback
        val holder = list.findViewHolderForAdapterPosition(0)!!
        swipe.onChildDraw(Canvas(), list, holder, 9f, 0f, ACTION_STATE_SWIPE, true)
        assertFalse(find<SwipyRefreshLayout>().isEnabled)
        swipe.onChildDraw(Canvas(), list, holder, 9f, 0f, ACTION_STATE_SWIPE, false)
        assertTrue(find<SwipyRefreshLayout>().isEnabled)
        swipe.onSwiped(holder, LEFT)
        idle()
        assertEquals(listOf(2, 2), listOf(tasks()[0], repository { tasks(0, listOf(1, 2, 3)) }.items[0].id))
    }

    @Test
    fun requestHandlerForwardsEachKindWithTasks() {
        val sent = ArrayList<Request<TaskModel>>()
        val handler = ResultPageRequestHandler(ResultPage(Page(listOf(task), null, null, null), mapOf()) { sent += it })
        val items = listOf(TaskListUIModel(task, category), "other")
        listOf<Request<Any?>>(Request.Next(items), Request.Reload(items), Request.Prev(items)).forEach(handler)
        assertEquals(listOf(Request.Next::class, Request.Reload::class, Request.Prev::class), sent.map { it::class })
        assertTrue(sent.all { it.items == listOf(task) })
    }

    @Test
    fun sourceLoadsRequestedKeys() = runBlocking {
        val keys = ArrayList<Int>()
        val requests = listOf(Request.Next(listOf()), Request.Prev(listOf()), Request.Reload(listOf(5)), Request.Next(listOf()))
        val pages = PagedSource(5) {
            keys += it
            if (keys.size == 5) throw IOException()
            Page(listOf(it), it + 1, it - 1, null)
        }.flow.onEach { if (keys.size < 5) it.request(requests[keys.size - 1]) }.take(5).toList()
        assertEquals(listOf(5, 6, 4, 5, 7), keys)
        assertEquals(listOf(4, 5, 6), pages[3].pages.keys.toList())
        assertTrue(pages[4].page.error is IOException)
    }

    @Test
    fun collectorDropsUnknownCategoriesAndKeepsKeys() = runBlocking {
        val page = Page(listOf(task, TaskModel(2, 9, "b")), 1, 0, null)
        var result: ResultPage<Int, Any?>? = null
        CategorizedPageCollector({ result = it }, mapOf(1 to category)).emit(ResultPage(page, mapOf(0 to page)) {})
        for (it in listOf(result!!.page, result!!.pages.getValue(0))) {
            assertEquals(listOf(TaskListUIModel(task, category)), it.items)
            assertEquals(listOf(1, 0), listOf(it.next, it.prev))
        }
    }
}
