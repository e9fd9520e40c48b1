package kotlin.a

/**
 * Returns this array as a [List].
 */
public fun <T> Array<out T>.a(): List<T> = ArraysUtilJVM.asList(this)
