/*
 * Builds a message feed screen: one RecyclerView stacks a tag filter row above a paged message
 * list through a ConcatAdapter, with pull-to-refresh, a scroll-to-top button and a loading,
 * network or list state view. Clicks from both adapters go to the view model and are mirrored as
 * analytics events. The view model's flows drive the UI: the tag and filter flows reselect tags,
 * the page flow emits a new page stream for each load, and the item flow patches single rows. All
 * wiring happens in onCreate, and the first request is issued only after every collector has been
 * launched.
 */
package com.elberex.message_chat.screens.messages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.addOnChangeListener
import com.elberex.core.di.lazyInject
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.services.analytics.MessagesAnalyticService
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.adapters.tags.TagsWidgetAdapter
import com.elberex.core.view.adapters.tags.data.TagModel
import com.elberex.message_chat.R
import com.elberex.screens.Screen
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class MessageListScreen :
    ElberexScreen() {

    private val viewModel: MessageListViewModel by viewModels()
    private val timeHandler: ElberexTimeHandler by lazyInject()
    val analyticTracker: MessagesAnalyticService by lazyInject()

    /**
     * Positions come from the concatenated adapter, so the tags row counts. When the first visible
     * row is past 10, it jumps to min(itemCount, 10) first. For example, from position 250 it
     * snaps to 10 and then smooth-scrolls only ten rows, which keeps the animation short.
     */
    private fun scrollUp(list: RecyclerView) {
        if (list.getChildAdapterPosition(list.getChildAt(0)) > 10) {
            list.scrollToPosition(Math.min(list.adapter?.itemCount ?: 0, 10))
        }
        list.smoothScrollToPosition(0)
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_messages_list, container, false)
    }

    override fun onCreate() {
        super.onCreate()

        view.setTitle(context.getString(R.string.messages_notifications_tab_name))

        val emptyView = root.findViewById<EmptyFrameView>(R.id.empty_view)
        emptyView.setState(EmptyFrameView.State.Loading)

        val refresh = root.findViewById<SwipyRefreshLayout>(R.id.swipe_layout)
        // Pull-to-refresh is suspended while the tags row is scrolled horizontally
        val horizontalScroll = object : HorizontalScrollListener.ScrollEventListener {
            override fun onScrollStarted() {
                refresh.isEnabled = false
            }

            override fun onScrollFinished() {
                refresh.isEnabled = true
            }
        }
        // The tags adapter receives this listener, so it can toggle pull-to-refresh while its row
        // is dragged sideways.
        val listener = HorizontalScrollListener(horizontalScroll)

        val scrollButton = root.findViewById<FloatingActionButton>(R.id.scroll_up)
        // The button starts hidden and appears only once the scroll listener below sees the list
        // moved off its first row.
        scrollButton.hide()
        val list = root.findViewById<RecyclerView>(R.id.list)
        scrollButton.setOnClickListener {
            scrollUp(list)
            scrollButton.hide()
        }

        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // This runs on scroll state changes, not on every pixel. The button shows once the
                // top attached child is past position 0, which is usually the tags row scrolled
                // away. An empty list keeps it hidden.
                val isVisible = if (list.childCount > 0) {
                    list.getChildAdapterPosition(list.getChildAt(0)) > 0
                } else {
                    false
                }

                if (isVisible) {
                    scrollButton.show()
                } else {
                    scrollButton.hide()
                }
            }
        })

        val tagsAdapter = TagsWidgetAdapter(
            {
                // A null tag means the clear control was tapped rather than a specific tag.
                if (it != null) {
                    viewModel.onTagClick(TagModel(id = it.id, name = it.name))
                    analyticTracker.sendTagClickEvent()
                } else {
                    viewModel.onTagClearClick()
                    analyticTracker.sendClearTagClickEvent()
                }
            },
            {
                viewModel.onTagMoreClick()
                analyticTracker.sendTagMoreClickEvent()
            },
            listener
        )

        val itemsAdapter = MessageListAdapter(
            timeHandler,
            { action, item, position ->
                when (action) {
                    is MessageListAdapter.MessageViewHolder.Action.OnCommentsClick -> {
                        viewModel.onCommentsClick(item)
                        analyticTracker.sendViewCommentsClickEvent()
                    }
                    is MessageListAdapter.MessageViewHolder.Action.OnItemClick -> {
                        viewModel.onItemClick(item)
                    }
                    is MessageListAdapter.MessageViewHolder.Action.OnLikeClick -> {
                        // The like is toggled optimistically from the current item. For example, 4
                        // likes and not liked gives liked with a count of 5, and unliking 5 gives
                        // 4. The row is then redrawn through an IsLikedPayload partial rebind
                        // instead of waiting for new data.
                        val liked = !item.likes.isLiked
                        val count = item.likes.likeCount + if (liked) 1 else -1
                        viewModel.onLikeClick(item, liked)
                        notifyItemChanged(
                            position,
                            MessageListAdapter.IsLikedPayload(
                                likeCount = count,
                                isLiked = liked
                            )
                        )
                        analyticTracker.sendLikeClickEvent()
                    }
                    is MessageListAdapter.MessageViewHolder.Action.OnReadClick -> {
                        // A read click is handled exactly like an item click.
                        viewModel.onItemClick(item)
                    }
                    is MessageListAdapter.MessageViewHolder.Action.OnTagClick -> {
                        viewModel.onTagClick(action.tag)
                        analyticTracker.sendMessageTagClickEvent()
                    }
                }
            }
        )

        // Tags come first, so position 0 belongs to the tag row and message rows follow it.
        list.adapter = ConcatAdapter(
            ConcatAdapter.Config.Builder().build(),
            tagsAdapter,
            itemsAdapter
        )
        list.layoutManager = LinearLayoutManager(context)

        // A pull re-requests data. The spinner is cleared when the next page stream arrives and
        // its collector starts.
        refresh.setOnRefreshListener {
            viewModel.request()
        }

        lifeCycleScope.launch {
            viewModel.tagsFlow.collect {
                tagsAdapter.selectTags(it.map { tag -> TagModel(tag.id, tag.name) })
            }
        }

        lifeCycleScope.launch {
            var prevJob: Job? = null
            viewModel.getPageFlow(module.id)
                .catch {
                    emptyView.setState(EmptyFrameView.State.Network)
                }
                .collect { pages ->
                    // Each new page flow replaces the collection of the previous one
                    prevJob?.cancel()
                    // isFirstPage is local to each job, so only the first page of each new stream
                    // triggers the scroll to top. Later page loads keep the user's position.
                    prevJob = lifeCycleScope.launch {
                        refresh.isRefreshing = false
                        var isFirstPage = true
                        pages.collect { pagedList ->
                            itemsAdapter.submitData(pagedList) {
                                if (isFirstPage) {
                                    isFirstPage = false
                                    scrollUp(list)
                                    scrollButton.hide()
                                }
                            }

                            // This runs after every submitted page, including empty ones. Whether
                            // the empty view is actually visible is decided by the change listener
                            // below.
                            emptyView.setState(EmptyFrameView.State.List)
                        }
                    }
                }
        }

        lifeCycleScope.launch {
            viewModel.updateItemFlow.collect { messageModel ->
                itemsAdapter.updateItem(messageModel)
            }
        }

        lifeCycleScope.launch {
            viewModel.filterFlow.collect { filter ->
                tagsAdapter.selectTags(filter.tags.map { tag -> TagModel(tag.id, tag.name) })
            }
        }

        // Issued after the collectors above are launched, so the first emitted page stream has a
        // collector waiting for it.
        viewModel.request()

        list.adapter?.addOnChangeListener {
            // This reacts to changes anywhere in the concatenated adapter but counts only message
            // rows, so a tags row alone still leaves the empty view shown and the list hidden.
            emptyView.visibility = if (itemsAdapter.itemCount == 0) View.VISIBLE else View.GONE
            list.visibility = if (emptyView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        addLifecycleListener(object : Screen.LifecycleListener {
            // This fires on every showing of the screen, not just the first. The current page is
            // reloaded each time, so returning to the screen refreshes visible messages without
            // resetting scroll.
            override fun onShowed() {
                super.onShowed()
                itemsAdapter.reloadCurrentPage()
                analyticTracker.sendNotificationsViewOpenEvent()
            }
        })
    }
}
