/*
 * Converts each incoming page of tasks into a page of UI items by pairing every task with its
 * category from the supplied map, then emits the result to the downstream collector. The current
 * page and every entry of the pages map are rebuilt the same way, and next, prev and error are
 * copied unchanged. Requests the UI makes on the emitted result go through a
 * ResultPageRequestHandler back to the original task page.
 */
package com.elberex.tasks.screens.tasks

import com.elberex.core.paging.PagedSource
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.data.models.CategoryModel
import com.elberex.tasks.screens.tasks.data.TaskListUIModel
import kotlinx.coroutines.flow.FlowCollector

// Wraps each task with its category; tasks whose category is unknown are dropped.
internal class CategorizedPageCollector(
    private val collector: FlowCollector<PagedSource.ResultPage<Int, Any?>>,
    private val categoryById: Map<Int, CategoryModel>
) : FlowCollector<PagedSource.ResultPage<Int, TaskModel>> {

    override suspend fun emit(value: PagedSource.ResultPage<Int, TaskModel>) {
        val page = value.page
        // A page can come out shorter than its source: three tasks with one unknown category id
        // give two items.
        val categorized = PagedSource.Page(
            page.items.mapNotNull { task ->
                categoryById[task.categoryId]?.let { TaskListUIModel(task, it) }
            },
            page.next,
            page.prev,
            page.error
        )
        collector.emit(
            PagedSource.ResultPage(
                categorized,
                value.pages.mapValues {
                    // mapValues keeps each key, so pages stay indexed exactly as in the source
                    // result.
                    PagedSource.Page(
                        it.value.items.mapNotNull { task ->
                            categoryById[task.categoryId]?.let { TaskListUIModel(task, it) }
                        },
                        it.value.next,
                        it.value.prev,
                        it.value.error
                    )
                },
                ResultPageRequestHandler(value)
            )
        )
    }
}
