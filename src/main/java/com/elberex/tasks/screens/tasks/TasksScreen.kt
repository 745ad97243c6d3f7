package com.elberex.tasks.screens.tasks

import android.view.*
import android.widget.TextView
import androidx.recyclerview.widget.*
import com.elberex.core.di.lazyInject
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.*
import com.elberex.core.paging.*
import com.elberex.core.view.adapters.OnDeleteItemHolder
import com.elberex.tasks.R
import com.elberex.tasks.data.TaskRepository
import com.elberex.tasks.data.models.CategoryModel
import com.elberex.tasks.screens.tasks.data.TaskListUIModel
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch

class TasksScreen : ElberexScreen() {
    private val viewModel: TasksViewModel by viewModels()
    private lateinit var list: RecyclerView

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup) = SwipyRefreshLayout(context).apply {
        list = RecyclerView(context)
        addView(list)
    }

    override fun onCreate() {
        view.setTitle(context.getString(R.string.tasks_tab_name))
        val refresh = root as SwipyRefreshLayout
        val adapter = TasksAdapter()
        list.adapter = adapter
        list.layoutManager = LinearLayoutManager(context)
        refresh.setOnRefreshListener { viewModel.request() }
        ItemTouchHelper(TaskSwipeCallback({ refresh.isEnabled = !it }, object : OnDeleteItemHolder {
            override fun onDelete(holder: RecyclerView.ViewHolder) {
                viewModel.delete(adapter.items[holder.bindingAdapterPosition] as TaskListUIModel)
            }
        })).attachToRecyclerView(list)
        lifeCycleScope.launch {
            viewModel.getPageFlow().collectLatest { pages ->
                refresh.isRefreshing = false
                pages.collect { adapter.submitData(it) {} }
            }
        }
        viewModel.request()
    }

    private class TasksAdapter : PagedAdapter<Any?, RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
        ) {}

        override fun bind(holder: RecyclerView.ViewHolder, item: Any?) {
            item as TaskListUIModel
            holder.itemView.findViewById<TextView>(android.R.id.text1).text = item.task.title
            holder.itemView.findViewById<TextView>(android.R.id.text2).text = item.category.name
        }
    }
}

class TasksViewModel(private val screen: ElberexScreen) {
    val taskRepository: TaskRepository by lazyInject()
    private val categories = MutableSharedFlow<List<CategoryModel>>(1, 0, BufferOverflow.DROP_OLDEST)
    internal var currentPage: PagedSource.ResultPage<Int, Any?>? = null

    fun request() = screen.lifeCycleScope.launch { categories.emit(taskRepository.categories()) }

    fun getPageFlow() = flow { categories.collect(CategoryListCollector(this, this@TasksViewModel)) }

    fun delete(item: TaskListUIModel) = screen.lifeCycleScope.launch {
        taskRepository.delete(item.task)
        currentPage?.request(PagedSource.Request.Reload(listOf(item)))
    }
}

internal class CategoryPageAction(private val viewModel: TasksViewModel) : suspend (PagedSource.ResultPage<Int, Any?>) -> Unit {
    override suspend fun invoke(page: PagedSource.ResultPage<Int, Any?>) {
        viewModel.currentPage = page
        if (page.page.items.isEmpty() && page.page.next != null) page.request(PagedSource.Request.Next(emptyList()))
    }
}
