/*
 * A task that points to its category by id; as a data class it compares by value.
 */
package com.elberex.tasks.data.model

data class TaskModel(val id: Int, val categoryId: Int, val title: String)
