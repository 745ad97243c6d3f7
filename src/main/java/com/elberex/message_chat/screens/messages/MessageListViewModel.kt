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
    val filterFlow = MutableStateFlow(Filter(emptyList()))
    val tagsFlow = MutableSharedFlow<List<TagModel>>(0, 1)
    val updateItemFlow = MutableSharedFlow<MessageModel>()

    class Filter(val tags: List<TagModel>)

    fun request() {
        requests.tryEmit(Unit)
    }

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

    fun onTagClick(tag: TagModel) {
        val tags = filterFlow.value.tags
        filter(if (tag in tags) tags - tag else tags + tag)
    }

    fun onTagClearClick() = filter(emptyList())

    private fun filter(tags: List<TagModel>) {
        filterFlow.value = Filter(tags)
        request()
    }

    fun onTagMoreClick() = launch {
        val all = server.tags()
        val checked = BooleanArray(all.size) { all[it] in filterFlow.value.tags }
        AlertDialog.Builder(screen.context)
            .setMultiChoiceItems(all.map { it.name }.toTypedArray(), checked) { _, i, on -> checked[i] = on }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val picked = all.filterIndexed { i, _ -> checked[i] }
                tagsFlow.tryEmit(picked)
                filter(picked)
            }
            .show()
    }

    fun onLikeClick(item: MessageModel, liked: Boolean) = launch {
        updateItemFlow.emit(server.like(screen.module.id, item.id, liked))
    }

    fun onItemClick(item: MessageModel) = launch {
        updateItemFlow.emit(server.read(screen.module.id, item.id))
    }

    fun onCommentsClick(item: MessageModel) = launch {
        val comments = server.comments(screen.module.id, item.id)
        val dialog = AlertDialog.Builder(screen.context)
        if (comments.isEmpty()) dialog.setMessage(R.string.no_comments) else dialog.setItems(comments.toTypedArray(), null)
        dialog.show()
    }

    private fun launch(block: suspend () -> Unit) = screen.lifeCycleScope.launch { block() }
}
