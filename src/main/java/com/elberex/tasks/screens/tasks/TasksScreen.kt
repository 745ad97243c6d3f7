/*
 * A pull-to-refresh list of tasks that shows each title with its category name; swiping a row
 * deletes that task. TasksScreen wires the views, adapter and swipe handling, then collects the
 * view model's flow of inner page flows. TasksViewModel turns each refresh into a fresh category
 * load and keeps the latest page, so a delete can reload the page it came from. CategoryPageAction
 * records that page and skips ahead past empty pages.
 */
package com.elberex.tasks.screens.tasks

import android.view.*
import android.widget.TextView
import androidx.recyclerview.widget.*
import com.elberex.core.di.lazyInject
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.*
import com.elberex.core.paging.*
import com.elberex.core.paging.PagedSource.*
import com.elberex.tasks.R
import com.elberex.tasks.data.TaskRepository
import com.elberex.tasks.screens.tasks.data.TaskListUIModel
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch

class TasksScreen : ElberexScreen() {
    private val viewModel: TasksViewModel by viewModels()
    /**
     * Lazy, so the RecyclerView is built only after show has set context.
     */
    private val list by lazy { RecyclerView(context).apply { id = R.id.list } }

    /**
     * The refresh layout is the root, which onCreate casts back to it.
     */
    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup) =
        SwipyRefreshLayout(context).apply { id = R.id.swipe_layout; addView(list) }

    override fun onCreate() {
        // show sets view before calling onCreate, so the tab title can be written here.
        view.setTitle(context.getString(R.string.tasks_tab_name))
        val refresh = root as SwipyRefreshLayout
        // Items are typed Any? and cast in bind, so every item the flow delivers must be a
        // TaskListUIModel or bind throws ClassCastException.
        val adapter = object : PagedAdapter<Any?, RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(context)) {}

            override fun bind(holder: RecyclerView.ViewHolder, item: Any?) {
                (holder.itemView as TextView).text = (item as TaskListUIModel).run { "${task.title}\n${category.name}" }
            }
        }
        list.adapter = adapter
        list.layoutManager = LinearLayoutManager(context)
        // A pull bumps the request counter, which reloads categories and restarts paging.
        refresh.setOnRefreshListener { viewModel.request() }
        // Pull-to-refresh is off while the flag is true, so a sideways swipe does not start a
        // refresh.
        ItemTouchHelper(TaskSwipeCallback({ refresh.isEnabled = !it }) {
            // The item is read at the holder's current position, which must still be bound. The
            // adapter is not touched here; the row goes when the reloaded page arrives.
            viewModel.delete(adapter.items[it.bindingAdapterPosition] as TaskListUIModel)
        }).attachToRecyclerView(list)
        // collectLatest drops the previous inner page flow when a refresh emits a new one.
        lifeCycleScope.launch {
            // The spinner stops as soon as a new inner flow arrives, before its pages are
            // collected.
            viewModel.getPageFlow().collectLatest { pages ->
                refresh.isRefreshing = false
                pages.collect { adapter.submitData(it) {} }
            }
        }
        // Runs before the launched collector starts, because MainScope dispatches later, so the
        // collector first sees 1 and loads once.
        viewModel.request()
    }
}

/**
 * viewModels builds this through the constructor that takes the screen.
 */
class TasksViewModel(private val screen: ElberexScreen) {
    val taskRepository: TaskRepository by lazyInject()
    /**
     * A counter used only as a trigger: StateFlow ignores equal values, so each request must
     * change it. Each new value makes getPageFlow fetch categories again and pass them to a new
     * CategoryListCollector.
     */
    private val requests = MutableStateFlow(0)
    /**
     * The last page CategoryPageAction received, whose callback sends reloads back to its source;
     * null until a page arrives.
     */
    internal var currentPage: ResultPage<Int, Any?>? = null

    fun request() = requests.value++

    fun getPageFlow() = flow { requests.collect { CategoryListCollector(this, this@TasksViewModel).emit(taskRepository.categories()) } }

    /**
     * Deletes on the server, then reloads the page that holds this item, matched by equals. Before
     * any page has arrived, nothing reloads.
     */
    fun delete(item: TaskListUIModel) = screen.lifeCycleScope.launch {
        taskRepository.delete(item.task)
        currentPage?.request(Request.Reload(listOf(item)))
    }
}

internal class CategoryPageAction(private val viewModel: TasksViewModel) : suspend (ResultPage<Int, Any?>) -> Unit {
    override suspend fun invoke(page: ResultPage<Int, Any?>) {
        viewModel.currentPage = page
        // PagedAdapter asks for more only when a last row binds, and an empty page adds no row, so
        // an empty page with a next key requests it at once. Example: page 1 empty with next 2
        // loads page 2.
        if (page.page.items.isEmpty() && page.page.next != null) page.request(Request.Next(listOf()))
    }
}
