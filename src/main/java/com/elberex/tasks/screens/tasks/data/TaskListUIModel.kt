/*
 * Pairs a task with its category for one list row: the row shows the title and category name, and
 * a delete sends the task part to the server.
 */
package com.elberex.tasks.screens.tasks.data

import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.data.models.CategoryModel

data class TaskListUIModel(val task: TaskModel, val category: CategoryModel)
