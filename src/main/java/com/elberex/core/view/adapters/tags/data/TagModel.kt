/*
 * A tag with an id and a display name; as a data class it compares by both fields, which the tag
 * filter uses for membership and removal.
 */
package com.elberex.core.view.adapters.tags.data

data class TagModel(val id: Int, val name: String)
