package com.elberex

import com.elberex.core.paging.PagedSource.*
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.data.models.CategoryModel
import com.elberex.tasks.screens.tasks.*
import com.elberex.tasks.screens.tasks.data.TaskListUIModel
import com.elberex.core.paging.PagedSource
import java.io.IOException
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PagingTest {
    private val task = TaskModel(1, 1, "a")
    private val category = CategoryModel(1, "c")

    @Test
    fun handlerForwardsEachKindWithTasks() {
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
