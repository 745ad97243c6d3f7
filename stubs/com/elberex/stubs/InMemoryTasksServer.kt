// Stand-in for the tasks server: categories and tasks, kept in memory.
package com.elberex.stubs

import com.elberex.tasks.data.TasksServer
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.data.models.CategoryModel

class InMemoryTasksServer : TasksServer {
    private val categories = listOf(CategoryModel(1, "Work"), CategoryModel(2, "Home"), CategoryModel(3, "Shopping"))

    // Tasks 11 to 20 are of a category that is gone. The filter can't tell them apart, so they
    // come through and the app drops them.
    private val tasks = MutableList(40) { TaskModel(it + 1, if (it in 10..19) 9 else it % 3 + 1, "Task ${it + 1}") }

    override suspend fun tasks(key: Int, categoryIds: List<Int>) = page(synchronized(tasks) {
        tasks.filter { task -> task.categoryId in categoryIds || categories.none { it.id == task.categoryId } }
    }, key)

    override suspend fun categories() = categories

    override suspend fun delete(task: TaskModel) = synchronized(tasks) { tasks.remove(task) }.let {}
}
