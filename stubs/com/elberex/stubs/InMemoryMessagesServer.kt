// Stand-in for the messages server: messages per module id, kept in memory.
package com.elberex.stubs

import com.elberex.core.paging.PagedSource
import com.elberex.core.view.adapters.tags.data.TagModel
import com.elberex.message_chat.data.*

// Pages of ten by page number.
fun <T> page(all: List<T>, key: Int) =
    PagedSource.Page(all.drop(key * 10).take(10), if (key * 10 + 10 < all.size) key + 1 else null, if (key > 0) key - 1 else null, null)

class InMemoryMessagesServer(moduleIds: List<Int>) : MessagesServer {
    private val tags = listOf("news", "sales", "support", "team", "events").mapIndexed { i, name -> TagModel(i + 1, name) }
    private val messages = moduleIds.associateWith {
        MutableList(40) { i ->
            val time = System.currentTimeMillis() - i * 3_600_000L
            MessageModel(i, "Message ${i + 1}", time, listOf(tags[i % 5], tags[i % 3]).distinct(), Likes(i % 7, false), i % 4, i % 3 > 0)
        }
    }

    override suspend fun messages(moduleId: Int, key: Int, tags: List<TagModel>) =
        page(messages.getValue(moduleId).filter { tags.isEmpty() || it.tags.any(tags::contains) }, key)

    override suspend fun like(moduleId: Int, id: Int, liked: Boolean) = update(moduleId, id) {
        if (it.likes.isLiked == liked) it else it.copy(likes = Likes(it.likes.likeCount + if (liked) 1 else -1, liked))
    }

    override suspend fun read(moduleId: Int, id: Int) = update(moduleId, id) { it.copy(isRead = true) }

    override suspend fun comments(moduleId: Int, id: Int) = List(update(moduleId, id) { it }.commentCount) { "Comment ${it + 1}" }

    override suspend fun tags() = tags

    private fun update(moduleId: Int, id: Int, change: (MessageModel) -> MessageModel): MessageModel {
        val list = messages.getValue(moduleId)
        list[id] = change(list[id])
        return list[id]
    }
}
