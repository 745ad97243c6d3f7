package com.elberex.message_chat.screens.messages

import android.app.AlertDialog
import com.elberex.core.di.lazyInject
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.paging.PagedSource
import com.elberex.core.view.adapters.tags.data.TagModel
import com.elberex.message_chat.R
import com.elberex.message_chat.data.*
import kotlinx.coroutines.channels.*
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch

class MessageListViewModel(private val screen: ElberexScreen) {
    private val server: MessagesServer by lazyInject()
    private val requests = MutableSharedFlow<Unit>(1, 0, BufferOverflow.DROP_OLDEST)
    val filterFlow = MutableStateFlow(Filter(listOf()))
    val tagsFlow = MutableSharedFlow<List<TagModel>>(0, 1)
    val updateItemFlow = MutableSharedFlow<MessageModel>()

    class Filter(val tags: List<TagModel>)

    fun request() = requests.tryEmit(Unit)

    // A paged flow for each request, emitted once its first page has come.
    fun getPageFlow(moduleId: Int) = channelFlow {
        requests.collectLatest {
            val tags = filterFlow.value.tags
            val pages = Channel<PagedSource.ResultPage<Int, MessageModel>>(Channel.UNLIMITED)
            PagedSource(0) { server.messages(moduleId, it, tags) }.flow.collectIndexed { i, page ->
                pages.send(page)
                if (i == 0) send(pages.consumeAsFlow())
            }
        }
    }

    fun onTagClick(tag: TagModel) = filterFlow.value.tags.let { filter(if (tag in it) it - tag else it + tag) }

    fun onTagClearClick() = filter(listOf())

    private fun filter(tags: List<TagModel>) {
        filterFlow.value = Filter(tags)
        request()
    }

    fun onTagMoreClick() = launch {
        val all = server.tags()
        val checked = BooleanArray(all.size) { all[it] in filterFlow.value.tags }
        AlertDialog.Builder(screen.context)
            .setMultiChoiceItems(all.map { it.name }.toTypedArray(), checked) { _, i, on -> checked[i] = on }
            .setPositiveButton(android.R.string.ok) { _, _ -> all.filterIndexed { i, _ -> checked[i] }.let { tagsFlow.tryEmit(it); filter(it) } }
            .show()
    }

    fun onLikeClick(item: MessageModel, liked: Boolean) = launch { updateItemFlow.emit(server.like(screen.module.id, item.id, liked)) }

    fun onItemClick(item: MessageModel) = launch { updateItemFlow.emit(server.read(screen.module.id, item.id)) }

    fun onCommentsClick(item: MessageModel) = launch {
        val comments = server.comments(screen.module.id, item.id).toTypedArray()
        AlertDialog.Builder(screen.context).setItems(comments, null).apply { if (comments.isEmpty()) setMessage(R.string.no_comments) }.show()
    }

    private fun launch(block: suspend () -> Unit) = screen.lifeCycleScope.launch { block() }
}
