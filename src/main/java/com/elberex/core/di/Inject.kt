/*
 * A process-wide registry with one instance per class: register keeps the first instance and
 * ignores later ones, and lazyInject looks up on first access.
 */
package com.elberex.core.di

val instances = HashMap<Class<*>, Any>()

/**
 * The key is the static type argument, not the runtime class, so pass the interface type when
 * consumers inject by interface.
 */
inline fun <reified T : Any> register(instance: T) = instances.putIfAbsent(T::class.java, instance)

/**
 * A missing entry gives null, and the cast to non-null T then throws on first access.
 */
inline fun <reified T : Any> lazyInject() = lazy { instances[T::class.java] as T }
