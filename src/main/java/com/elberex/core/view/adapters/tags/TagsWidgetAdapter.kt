/*
 * A one-row adapter holding a horizontally scrolling strip of buttons: Clear when tags are
 * selected, one button per tag, then More. selectTags swaps the list and rebinds the single row,
 * which rebuilds every button. Clicks report the tag, null for Clear, or the More action, and
 * touches on the strip go to the scroll listener.
 */
package com.elberex.core.view.adapters.tags

import android.view.ViewGroup
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.adapters.tags.data.TagModel
import com.elberex.message_chat.R

class TagsWidgetAdapter(
    private val onTagClick: (TagModel?) -> Unit,
    private val onMoreClick: () -> Unit,
    private val scrollListener: HorizontalScrollListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var tags = listOf<TagModel>()

    fun selectTags(tags: List<TagModel>) {
        this.tags = tags
        // Position 0 is the only row, so this rebuilds the whole strip.
        notifyItemChanged(0)
    }

    override fun getItemCount() = 1

    /**
     * A HorizontalScrollView takes a single direct child, which is why bind removes the old layout
     * before adding a new one.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(HorizontalScrollView(parent.context).apply { setOnTouchListener(scrollListener) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = (holder.itemView as ViewGroup).run {
        removeAllViews()
        addView(LinearLayout(context).apply {
            // Example: two selected tags give Clear, tag, tag, More; none gives More alone.
            if (tags.isNotEmpty()) addChip(resources.getText(R.string.tags_clear)) { onTagClick(null) }
            tags.forEach { addChip(it.name) { onTagClick(it) } }
            addChip(resources.getText(R.string.tags_more), onMoreClick)
        })
    }
}

/**
 * Appends a Button, so the order of calls is the order shown.
 */
fun ViewGroup.addChip(label: CharSequence, onClick: () -> Unit) = addView(Button(context).apply {
    text = label
    setOnClickListener { onClick() }
})
