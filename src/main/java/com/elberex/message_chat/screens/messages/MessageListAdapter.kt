package com.elberex.message_chat.screens.messages

import android.view.*
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.paging.PagedAdapter
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.adapters.tags.addChip
import com.elberex.core.view.adapters.tags.data.TagModel
import com.elberex.message_chat.R
import com.elberex.message_chat.data.MessageModel
import com.elberex.message_chat.screens.messages.MessageListAdapter.MessageViewHolder.Action

class MessageListAdapter(
    private val timeHandler: ElberexTimeHandler,
    private val action: MessageListAdapter.(Action, MessageModel, Int) -> Unit
) : PagedAdapter<MessageModel, MessageListAdapter.MessageViewHolder>() {

    class IsLikedPayload(val likeCount: Int, val isLiked: Boolean)

    class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        sealed class Action {
            object OnCommentsClick : Action()
            object OnItemClick : Action()
            object OnLikeClick : Action()
            object OnReadClick : Action()
            class OnTagClick(val tag: TagModel) : Action()
        }
    }

    // Loads the message's page again too, so that the change stays when more pages come.
    fun updateItem(message: MessageModel) {
        val old = items.find { it.id == message.id } ?: return
        show(items.map { if (it === old) message else it })
        reload(listOf(old))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false))

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int, payloads: MutableList<Any>) {
        val payload = payloads.lastOrNull() as? IsLikedPayload ?: return super.onBindViewHolder(holder, position, payloads)
        bindLike(holder.itemView, payload.likeCount, payload.isLiked)
    }

    override fun bind(holder: MessageViewHolder, item: MessageModel) = with(holder.itemView) {
        fun fire(clicked: Action) = action(clicked, item, holder.bindingAdapterPosition)
        fun View.on(clicked: Action) = setOnClickListener { fire(clicked) }
        findViewById<TextView>(R.id.text).text = item.text
        findViewById<TextView>(R.id.time).text = timeHandler.format(item.time)
        val tags = findViewById<ViewGroup>(R.id.tags)
        tags.removeAllViews()
        item.tags.forEach { tags.addChip(it.name) { fire(Action.OnTagClick(it)) } }
        bindLike(this, item.likes.likeCount, item.likes.isLiked)
        findViewById<View>(R.id.like).on(Action.OnLikeClick)
        findViewById<TextView>(R.id.comments).text = context.getString(R.string.comments, item.commentCount)
        findViewById<View>(R.id.comments).on(Action.OnCommentsClick)
        findViewById<View>(R.id.read).visibility = if (item.isRead) View.GONE else View.VISIBLE
        findViewById<View>(R.id.read).on(Action.OnReadClick)
        on(Action.OnItemClick)
    }

    private fun bindLike(view: View, count: Int, liked: Boolean) {
        view.findViewById<TextView>(R.id.like).text = view.context.getString(if (liked) R.string.liked else R.string.like, count)
    }
}
