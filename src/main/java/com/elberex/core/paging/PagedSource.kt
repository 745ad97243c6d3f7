package com.elberex.core.paging

import androidx.recyclerview.widget.RecyclerView
import java.util.TreeMap
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.*

// Each collection starts from the first key. A failing first load fails the flow; a failing
// requested load comes back as a page with the error.
class PagedSource<K : Comparable<K>, T>(private val first: K, private val load: suspend (K) -> Page<K, T>) {

    val flow: Flow<ResultPage<K, T>> = channelFlow {
        val pages = TreeMap<K, Page<K, T>>()
        val requests = Channel<Request<T>>(Channel.UNLIMITED)
        val request: (Request<T>) -> Unit = { requests.trySend(it) }
        pages[first] = load(first)
        send(ResultPage(pages.getValue(first), pages.toMap(), request))
        for (it in requests) {
            val key = when (it) {
                is Request.Next -> pages.lastEntry().value.next
                is Request.Prev -> pages.firstEntry().value.prev
                is Request.Reload -> pages.entries.find { e -> e.value.items.any(it.items::contains) }?.key
            } ?: continue
            val page: Page<K, T> = try {
                load(key).also { pages[key] = it }
            } catch (e: Exception) {
                Page(emptyList(), null, null, e)
            }
            send(ResultPage(page, pages.toMap(), request))
        }
    }

    class Page<K, out T>(val items: List<T>, val next: K?, val prev: K?, val error: Throwable?)

    class ResultPage<K, T>(val page: Page<K, T>, val pages: Map<K, Page<K, T>>, val request: (Request<T>) -> Unit)

    sealed class Request<T>(val items: List<T>) {
        class Next<T>(items: List<T>) : Request<T>(items)
        class Reload<T>(items: List<T>) : Request<T>(items)
        class Prev<T>(items: List<T>) : Request<T>(items)
    }
}

abstract class PagedAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    var items = emptyList<T>()
    private var result: PagedSource.ResultPage<*, T>? = null

    // A reloaded page can repeat an item of the next page.
    fun submitData(resultPage: PagedSource.ResultPage<*, T>, onCommitted: () -> Unit) {
        result = resultPage
        show(resultPage.pages.values.flatMap { it.items }.distinct())
        onCommitted()
    }

    fun show(items: List<T>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun reloadCurrentPage() {
        result?.let { reload(it.page.items) }
    }

    fun reload(items: List<T>) {
        result?.request?.invoke(PagedSource.Request.Reload(items))
    }

    abstract fun bind(holder: VH, item: T)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val result = result
        if (result != null && position == items.size - 1 && result.pages.values.last().next != null) {
            result.request(PagedSource.Request.Next(emptyList()))
        }
        bind(holder, items[position])
    }
}
