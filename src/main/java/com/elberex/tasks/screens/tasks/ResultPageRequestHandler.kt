/*
 * Attached to each categorized result page, this handler receives requests on UI items and
 * forwards a request of the same kind to the source task page. It replaces the UI items with their
 * tasks.
 */
package com.elberex.tasks.screens.tasks

import com.elberex.core.paging.PagedSource
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.screens.tasks.data.TaskListUIModel

// Maps a request on UI items back to a request on the underlying tasks.
internal class ResultPageRequestHandler(
    private val resultPage: PagedSource.ResultPage<Int, TaskModel>
) : (PagedSource.Request<Any?>) -> Unit {

    override fun invoke(request: PagedSource.Request<Any?>) {

        // Items that are not TaskListUIModel are skipped, so the forwarded request can hold fewer
        // items than the incoming one.
        val tasks = request.items.mapNotNull { uiModel -> (uiModel as? TaskListUIModel)?.task }

        resultPage.request(
            when (request) {
                is PagedSource.Request.Next -> PagedSource.Request.Next(tasks)
                is PagedSource.Request.Reload -> PagedSource.Request.Reload(tasks)
                is PagedSource.Request.Prev -> PagedSource.Request.Prev(tasks)
            }
        )
    }
}
