/*
 * Adapts a flow of task pages into a flow of categorized UI pages. It does no work until
 * collected, and each collection wraps the target collector in a new CategorizedPageCollector.
 */
package com.elberex.tasks.screens.tasks

import com.elberex.core.paging.PagedSource
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.data.models.CategoryModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CategorizedPageFlow(
    private val flow: Flow<PagedSource.ResultPage<Int, TaskModel>>,
    private val categoryById: Map<Int, CategoryModel>
) : Flow<PagedSource.ResultPage<Int, Any?>> {

    override suspend fun collect(collector: FlowCollector<PagedSource.ResultPage<Int, Any?>>) {

        // Every collection of this flow uses the same category map given at construction.
        flow.collect(CategorizedPageCollector(collector, categoryById))
    }
}
