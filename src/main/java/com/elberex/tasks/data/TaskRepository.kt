/*
 * Forwards every TasksServer call to the given server by delegation and adds a paged flow of tasks
 * for a list of category ids, starting at key 0.
 */
package com.elberex.tasks.data

import com.elberex.core.paging.PagedSource
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.data.models.CategoryModel

interface TasksServer {
    suspend fun tasks(key: Int, categoryIds: List<Int>): PagedSource.Page<Int, TaskModel>
    suspend fun categories(): List<CategoryModel>
    suspend fun delete(task: TaskModel)
}

class TaskRepository(server: TasksServer) : TasksServer by server {
    /**
     * Every call makes a new PagedSource, and each collection of its flow loads again from key 0.
     */
    fun getPageFlow(categoryIds: List<Int>) = PagedSource(0) { tasks(it, categoryIds) }.flow
}
