/*
 * Loads keyed pages on demand and publishes, after each load, the page just loaded with a snapshot
 * of all pages so far, in key order. The flow loads the first key at once, then waits for requests
 * sent through the callback that each ResultPage carries. PagedAdapter flattens the snapshot into
 * its rows and asks for the next page when the last row binds. Pages are stored by key, so a
 * reload replaces a page in place.
 */
package com.elberex.core.paging

import androidx.recyclerview.widget.RecyclerView
import java.util.TreeMap
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.*

class PagedSource<K : Comparable<K>, T>(private val first: K, private val load: suspend (K) -> Page<K, T>) {
    // Each collector runs its own block, so it has its own page map and request channel, and a
    // request only reaches the collection that emitted it.
    val flow: Flow<ResultPage<K, T>> = channelFlow {
        val pages = TreeMap<K, Page<K, T>>()
        // Unlimited, so trySend from a click or bind callback never suspends and every request is
        // queued.
        val requests = Channel<Request<T>>(Channel.UNLIMITED)
        // toMap copies in iteration order, so a snapshot already sent keeps sorted keys and does
        // not change when later pages load.
        suspend fun emit(page: Page<K, T>) = send(ResultPage(page, pages.toMap()) { requests.trySend(it) })
        emit(load(first).also { pages[first] = it })
        // Requests are handled one at a time, each after the previous load, so two queued Next
        // requests load two successive keys. The loop ends only when the collector cancels.
        for (request in requests) {
            // Next uses the highest page's next key and Prev the lowest page's prev key. Reload
            // picks the first page holding any given item by equals. A null key, for example Next
            // when the last page has no next, or items on no page, skips the request.
            val key = when (request) {
                is Request.Next -> pages.lastEntry().value.next
                is Request.Prev -> pages.firstEntry().value.prev
                is Request.Reload -> pages.entries.find { it.value.items.any(request.items::contains) }?.key
            } ?: continue
            // Example: with pages 0 and 1 loaded and page 1's next set to 2, a Next loads key 2
            // and the snapshot then holds 0, 1 and 2.
            emit(load(key).also { pages[key] = it })
        }
    }

    // next and prev are the neighbouring keys, null at an edge; error is carried for consumers and
    // is not read here.
    class Page<K, out T>(val items: List<T>, val next: K?, val prev: K?, val error: Throwable?)

    // request feeds the channel of the source that produced this page.
    class ResultPage<K, T>(val page: Page<K, T>, val pages: Map<K, Page<K, T>>, val request: (Request<T>) -> Unit)

    sealed class Request<T>(val items: List<T>) {
        class Next<T>(items: List<T>) : Request<T>(items)
        class Reload<T>(items: List<T>) : Request<T>(items)
        class Prev<T>(items: List<T>) : Request<T>(items)
    }
}

/**
 * Items are all loaded pages flattened in key order, and binding the last row asks for the next
 * page.
 */
abstract class PagedAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    var items = emptyList<T>()
    private var result: PagedSource.ResultPage<*, T>? = null

    fun submitData(resultPage: PagedSource.ResultPage<*, T>, onCommitted: () -> Unit) {
        result = resultPage
        // distinct keeps the first of equal items, so an item found on pages 0 and 1 shows once.
        items = resultPage.pages.values.flatMap { it.items }.distinct()
        notifyDataSetChanged()
        onCommitted()
    }

    /**
     * Reloads the first page that contains any item of the page last delivered; nothing happens
     * before the first submit.
     */
    fun reloadCurrentPage() = result?.let { reload(it.page.items) }

    fun reload(items: List<T>) = result?.request?.invoke(PagedSource.Request.Reload(items))

    abstract fun bind(holder: VH, item: T)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        // pages.values.last() is the highest key because the snapshot keeps sorted order. Each
        // bind of the last row while a next key exists queues another Next.
        result?.run { if (position == items.size - 1 && pages.values.last().next != null) request(PagedSource.Request.Next(listOf())) }
        bind(holder, items[position])
    }
}
