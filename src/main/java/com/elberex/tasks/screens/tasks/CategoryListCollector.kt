/*
 * For each category list it asks the view model's repository for a page flow limited to those ids
 * and wraps it in a CategorizedPageFlow with an id-to-category map. It then moves that upstream
 * onto Dispatchers.IO and runs CategoryPageAction on every page.
 */
package com.elberex.tasks.screens.tasks

import com.elberex.core.paging.PagedSource
import com.elberex.tasks.data.models.CategoryModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach

// Turns each category list into a paged task flow limited to those categories.
internal class CategoryListCollector(
    private val collector: FlowCollector<Flow<PagedSource.ResultPage<Int, Any?>>>,
    private val viewModel: TasksViewModel
) : FlowCollector<List<CategoryModel>> {

    override suspend fun emit(value: List<CategoryModel>) {

        // flowOn moves only the repository work and category mapping to IO, and onEach runs in the
        // collector's context. If two categories share an id, associateBy keeps the last one.
        collector.emit(
            CategorizedPageFlow(viewModel.taskRepository.getPageFlow(value.map { it.id }), value.associateBy { it.id })
                .flowOn(Dispatchers.IO)
                .onEach(CategoryPageAction(viewModel))
        )
    }
}
