package kotlin.a

/**
 * Returns an empty list.
 */
public fun <T> a(): List<T> = emptyList()

/**
 * Returns a list either of the given elements or an empty list if no elements are specified.
 */
public fun <T> a(vararg elements: T): List<T> = if (elements.size > 0) elements.a() else a()
