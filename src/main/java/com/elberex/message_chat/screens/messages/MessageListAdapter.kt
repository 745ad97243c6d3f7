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

    // The message's page comes again from the server.
    fun updateItem(message: MessageModel) = reload(items.filter { it.id == message.id })

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false))

    // The like control follows the message's tags.
    override fun onBindViewHolder(holder: MessageViewHolder, position: Int, payloads: MutableList<Any>) {
        val payload = payloads.lastOrNull() as? IsLikedPayload ?: return super.onBindViewHolder(holder, position, payloads)
        val like = holder.itemView.findViewById<ViewGroup>(R.id.actions).getChildAt(items[position].tags.size) as TextView
        like.text = like.likeText(payload.likeCount, payload.isLiked)
    }

    override fun bind(holder: MessageViewHolder, item: MessageModel) = with(holder.itemView) {
        val actions = findViewById<ViewGroup>(R.id.actions)
        fun add(label: CharSequence, clicked: Action) = actions.addChip(label) { action(clicked, item, holder.bindingAdapterPosition) }
        findViewById<TextView>(R.id.text).text = item.text
        findViewById<TextView>(R.id.time).text = timeHandler.format(item.time)
        actions.removeAllViews()
        item.tags.forEach { add(it.name, Action.OnTagClick(it)) }
        add(likeText(item.likes.likeCount, item.likes.isLiked), Action.OnLikeClick)
        add(context.getString(R.string.comments, item.commentCount), Action.OnCommentsClick)
        if (!item.isRead) add(context.getText(R.string.read), Action.OnReadClick)
        setOnClickListener { action(Action.OnItemClick, item, holder.bindingAdapterPosition) }
    }

    private fun View.likeText(count: Int, liked: Boolean) = context.getString(if (liked) R.string.liked else R.string.like, count)
}
