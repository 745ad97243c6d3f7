package com.elberex.message_chat.data

import com.elberex.core.paging.PagedSource
import com.elberex.core.view.adapters.tags.data.TagModel

data class MessageModel(
    val id: Int,
    val text: String,
    val time: Long,
    val tags: List<TagModel>,
    val likes: Likes,
    val commentCount: Int,
    val isRead: Boolean
)

data class Likes(val likeCount: Int, val isLiked: Boolean)

// Messages per module id. A page holds the messages with any of the tags, or all with no tag.
interface MessagesServer {
    suspend fun messages(moduleId: Int, key: Int, tags: List<TagModel>): PagedSource.Page<Int, MessageModel>
    suspend fun like(moduleId: Int, id: Int, liked: Boolean): MessageModel
    suspend fun read(moduleId: Int, id: Int): MessageModel
    suspend fun comments(moduleId: Int, id: Int): List<String>
    suspend fun tags(): List<TagModel>
}
