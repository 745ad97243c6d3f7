package com.elberex.tasks.screens.tasks

import com.elberex.core.paging.PagedSource
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.screens.tasks.data.TaskListUIModel

// Maps a request on UI items back to a request on the underlying tasks.
internal class ResultPageRequestHandler(
    private val resultPage: PagedSource.ResultPage<Int, TaskModel>
) : (PagedSource.Request<Any?>) -> Unit {

    override fun invoke(it: PagedSource.Request<Any?>) {

        // Items that are not TaskListUIModel are skipped, so the forwarded request can hold fewer
        // items.
        val successors = it.items.mapNotNull { uiModel -> (uiModel as? TaskListUIModel)?.task }

        // The request kind is kept; only its items change.
        resultPage.request(
            when (it) {
                is PagedSource.Request.Next -> PagedSource.Request.Next(successors)
                is PagedSource.Request.Reload -> PagedSource.Request.Reload(successors)
                is PagedSource.Request.Prev -> PagedSource.Request.Prev(successors)
            }
        )
    }
}
