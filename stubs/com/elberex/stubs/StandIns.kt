// Stand-ins: the messages and tasks servers, in memory, and analytics, which logs.
package com.elberex.stubs

import android.util.Log
import com.elberex.core.paging.PagedSource
import com.elberex.core.services.analytics.MessagesAnalyticService
import com.elberex.core.view.adapters.tags.data.TagModel
import com.elberex.message_chat.screens.messages.*
import com.elberex.tasks.data.TasksServer
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.data.models.CategoryModel
import java.lang.reflect.Proxy

/**
 * Messages and tasks come back in pages of ten, with no next key after the last page and no
 * previous key before page 0. A message id is its module times 100 plus its index, which like,
 * read and comments split back apart.
 */
fun logAnalyticService() = MessagesAnalyticService::class.java.let {
    Proxy.newProxyInstance(it.classLoader, arrayOf(it)) { _, method, _ -> Log.i("Analytics", method.name) } as MessagesAnalyticService
}

fun <T> page(all: List<T>, key: Int) =
    PagedSource.Page(all.drop(key * 10).take(10), (key + 1).takeIf { it * 10 < all.size }, (key - 1).takeIf { it >= 0 }, null)

class InMemoryMessagesServer(moduleIds: List<Int>) : MessagesServer {
    private val tags = listOf("news", "sales", "support", "team", "events").mapIndexed { i, name -> TagModel(i + 1, name) }
    private val messages = moduleIds.associateWith { module ->
        MutableList(40) { i ->
            val time = System.currentTimeMillis() - i * 3_600_000L
            MessageModel(module * 100 + i, "Message ${i + 1}", time, listOf(tags[i % 5], tags[i % 3]).distinct(), Likes(i % 7, false), i % 4, i % 3 > 0)
        }
    }

    override suspend fun messages(moduleId: Int, key: Int, tags: List<TagModel>) =
        page(messages.getValue(moduleId).filter { tags.isEmpty() || it.tags.any(tags::contains) }, key)

    override suspend fun like(id: Int, liked: Boolean) = update(id) {
        it.copy(likes = Likes(it.likes.likeCount + if (liked) 1 else -1, liked))
    }

    override suspend fun read(id: Int) = update(id) { it.copy(isRead = true) }

    override suspend fun comments(id: Int) = List(messages.getValue(id / 100)[id % 100].commentCount) { "Comment ${it + 1}" }

    override suspend fun tags() = tags

    private fun update(id: Int, change: (MessageModel) -> MessageModel) =
        messages.getValue(id / 100).let { it[id % 100] = change(it[id % 100]); it[id % 100] }
}

class InMemoryTasksServer : TasksServer {
    private val categories = listOf(CategoryModel(1, "Work"), CategoryModel(2, "Home"), CategoryModel(3, "Shopping"))

    // Tasks 11 to 20 are of a gone category, 9.
    private val tasks = MutableList(40) { TaskModel(it + 1, if (it in 10..19) 9 else it % 3 + 1, "Task ${it + 1}") }

    override suspend fun tasks(key: Int, categoryIds: List<Int>) =
        page(tasks.filter { it.categoryId in categoryIds + 9 }, key)

    override suspend fun categories() = categories

    override suspend fun delete(task: TaskModel) = tasks.remove(task).let {}
}
