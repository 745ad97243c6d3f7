/*
 * A task category with id and display name, compared by value.
 */
package com.elberex.tasks.data.models

data class CategoryModel(val id: Int, val name: String)
