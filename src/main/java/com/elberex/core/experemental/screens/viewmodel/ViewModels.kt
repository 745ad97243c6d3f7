/*
 * Exposes the internal scope to screens in other packages, and builds a view model lazily, by
 * reflection, through a public constructor that takes exactly an ElberexScreen.
 */
package com.elberex.core.experemental.screens.viewmodel

import com.elberex.core.experemental.screens.ElberexScreen

val ElberexScreen.lifeCycleScope get() = scope

inline fun <reified T : Any> ElberexScreen.viewModels() =
    lazy { T::class.java.getConstructor(ElberexScreen::class.java).newInstance(this) }
