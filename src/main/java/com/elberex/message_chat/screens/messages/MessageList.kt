/*
 * Data layer and list adapter for the messages screen. MessageListViewModel keeps the tag filter
 * in a state flow, and getPageFlow restarts paging whenever the filter changes, emitting one inner
 * flow of pages per filter. Clicks on tags, likes, comments and rows go through the view model,
 * which calls the server in the screen's scope; for likes and reads it emits the changed message
 * on updateItemFlow. MessageListAdapter renders each message as text above a chip row (tags, like,
 * comments, then Read if unread) and sends chip clicks to its action callback.
 */
package com.elberex.message_chat.screens.messages

import android.app.AlertDialog
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.di.lazyInject
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.paging.*
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.adapters.tags.addChip
import com.elberex.core.view.adapters.tags.data.TagModel
import com.elberex.message_chat.R
import com.elberex.message_chat.screens.messages.MessageListAdapter.MessageViewHolder.Action
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch

/**
 * Equality covers every field, so an edited copy no longer equals the old one.
 */
data class MessageModel(
    val id: Int, val text: String, val time: Long, val tags: List<TagModel>, val likes: Likes, val commentCount: Int, val isRead: Boolean
)

data class Likes(val likeCount: Int, val isLiked: Boolean)

/**
 * like and read return the changed message so the list can refresh that one row.
 */
interface MessagesServer {
    suspend fun messages(moduleId: Int, key: Int, tags: List<TagModel>): PagedSource.Page<Int, MessageModel>
    suspend fun like(id: Int, liked: Boolean): MessageModel
    suspend fun read(id: Int): MessageModel
    suspend fun comments(id: Int): List<String>
    suspend fun tags(): List<TagModel>
}

class MessageListViewModel(private val screen: ElberexScreen) {
    /**
     * Resolved on first use, after MainActivity has registered a MessagesServer.
     */
    private val server: MessagesServer by lazyInject()
    /**
     * Filter is a plain class, so each new instance differs from the last by identity, and
     * re-emitting the same tags still restarts paging.
     */
    val filterFlow = MutableStateFlow(Filter(listOf()))
    val tagsFlow = filterFlow.map { it.tags }
    /**
     * No replay and no buffer: emit waits for current collectors, and a value emitted while none
     * collect is dropped.
     */
    val updateItemFlow = MutableSharedFlow<MessageModel>()

    class Filter(val tags: List<TagModel>)

    /**
     * Acts as a refresh, since a new Filter with the same tags restarts paging from the first
     * page.
     */
    fun request() = filter(filterFlow.value.tags)

    /**
     * Each filter builds a fresh PagedSource from key 0, and collectLatest cancels the old source
     * when the filter changes. The outer flow sends one inner flow per filter, only after that
     * filter's first page has loaded, so a consumer can reset its list once and then take the
     * filter's pages.
     */
    fun getPageFlow(moduleId: Int) = channelFlow {
        filterFlow.collectLatest { filter ->
            val pages = Channel<PagedSource.ResultPage<Int, MessageModel>>(Channel.UNLIMITED)
            PagedSource(0) { server.messages(moduleId, it, filter.tags) }.flow.collectIndexed { i, page ->
                pages.send(page)
                // Later pages go only into the channel already handed out.
                if (i == 0) send(pages.consumeAsFlow())
            }
        }
    }

    /**
     * Toggles by equals: with [news] selected, clicking news gives [] and clicking sales gives
     * [news, sales].
     */
    fun onTagClick(tag: TagModel) = filterFlow.value.tags.let { filter(if (tag in it) it - tag else it + tag) }

    fun onTagClearClick() = filter(listOf())

    /**
     * tryEmit on a MutableStateFlow always succeeds by replacing the value.
     */
    private fun filter(tags: List<TagModel>) = filterFlow.tryEmit(Filter(tags))

    /**
     * Loads every tag and shows a multi-choice dialog with none checked. OK replaces the whole
     * filter with the checked tags in server order, so the current selection is not carried over.
     */
    fun onTagMoreClick() = launch {
        val all = server.tags()
        val checked = BooleanArray(all.size)
        AlertDialog.Builder(screen.context)
            .setMultiChoiceItems(all.map { it.name }.toTypedArray(), checked) { _, i, on -> checked[i] = on }
            .setPositiveButton(android.R.string.ok) { _, _ -> all.filterIndexed { i, _ -> checked[i] }.let(::filter) }
            .show()
    }

    /**
     * Emits the message as the server returns it, so the shown count comes from the server rather
     * than a local edit.
     */
    fun onLikeClick(item: MessageModel, liked: Boolean) = launch { updateItemFlow.emit(server.like(item.id, liked)) }

    fun onItemClick(item: MessageModel) = launch { updateItemFlow.emit(server.read(item.id)) }

    fun onCommentsClick(item: MessageModel) = launch {
        val comments = server.comments(item.id).toTypedArray()
        // With no comments the dialog shows a no-comments message instead of an empty list.
        AlertDialog.Builder(screen.context).setItems(comments, null).apply { if (comments.isEmpty()) setMessage(R.string.no_comments) }.show()
    }

    /**
     * Everything runs in the screen's main scope, so the work stops when MainActivity cancels it
     * and the dialogs are built on the main thread.
     */
    private fun launch(block: suspend () -> Unit) = screen.lifeCycleScope.launch { block() }
}

/**
 * action gets the adapter as receiver, so a handler can call updateItem or notify directly, along
 * with the action, the message and the adapter position.
 */
class MessageListAdapter(
    private val timeHandler: ElberexTimeHandler,
    private val action: MessageListAdapter.(Action, MessageModel, Int) -> Unit
) : PagedAdapter<MessageModel, MessageListAdapter.MessageViewHolder>() {

    /**
     * A partial update carrying only the like state; a row notified with it changes just its like
     * chip.
     */
    class IsLikedPayload(val likeCount: Int, val isLiked: Boolean)

    class MessageViewHolder(view: LinearLayout) : RecyclerView.ViewHolder(view) {
        val text = TextView(view.context)
        val actions = ChipGroup(view.context)

        init {
            view.orientation = LinearLayout.VERTICAL
            view.addView(text)
            view.addView(actions)
        }

        sealed class Action {
            object OnCommentsClick : Action()
            object OnItemClick : Action()
            object OnLikeClick : Action()
            object OnReadClick : Action()
            class OnTagClick(val tag: TagModel) : Action()
        }
    }

    /**
     * Matches by id here, then PagedSource finds the page holding the old copy by equals and
     * reloads it, so the new copy comes from the server. An id not in items gives an empty list,
     * which reloads nothing.
     */
    fun updateItem(message: MessageModel) = reload(items.filter { it.id == message.id })

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MessageViewHolder(LinearLayout(parent.context))

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the last payload counts; anything else, or none, falls back to a full bind. The
        // like chip's index is the tag count, because bind adds tag chips first: two tags put it
        // at index 2.
        val payload = payloads.lastOrNull() as? IsLikedPayload ?: return super.onBindViewHolder(holder, position, payloads)
        (holder.actions.getChildAt(items[position].tags.size) as TextView).text = likeText(holder, payload.likeCount, payload.isLiked)
    }

    /**
     * Rebuilds every chip on each bind, because holders are reused for other messages.
     */
    override fun bind(holder: MessageViewHolder, item: MessageModel) = with(holder) {
        // The position is read at click time, so it follows moves; it is NO_POSITION, -1, once the
        // row is no longer bound.
        fun add(label: CharSequence, clicked: Action) = actions.addChip(label) { action(clicked, item, bindingAdapterPosition) }
        text.text = "${item.text}\n${timeHandler.format(item.time)}"
        actions.removeAllViews()
        // The like chip must come right after the tags, because the payload path finds it by that
        // index.
        item.tags.forEach { add(it.name, Action.OnTagClick(it)) }
        add(likeText(holder, item.likes.likeCount, item.likes.isLiked), Action.OnLikeClick)
        add(itemView.context.getString(R.string.comments, item.commentCount), Action.OnCommentsClick)
        if (!item.isRead) add(itemView.context.getText(R.string.read), Action.OnReadClick)
        itemView.setOnClickListener { action(Action.OnItemClick, item, bindingAdapterPosition) }
    }

    /**
     * The count is the format argument of the liked or unliked string.
     */
    private fun likeText(holder: MessageViewHolder, count: Int, liked: Boolean) =
        holder.itemView.context.getString(if (liked) R.string.liked else R.string.like, count)
}
