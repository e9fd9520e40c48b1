package kotlin.a

/**
 * Returns a new [HashMap] with the specified contents, given as a list of pairs
 * where the first component is the key and the second is the value.
 */
public fun <K, V> a(vararg pairs: Pair<K, V>): HashMap<K, V> {
    val capacity = a(pairs.size)
    val map = HashMap<K, V>(capacity)
    map.a(pairs)
    return map
}

/**
 * Calculates the initial capacity of a map for [expectedSize] entries.
 *
 * @suppress
 */
@PublishedApi
internal fun a(expectedSize: Int): Int = when {
    // We are not coercing the value to a valid one and not throwing an exception. It is up to the caller to
    // properly handle negative values.
    expectedSize < 3 -> expectedSize + 1
    // About size / 0.75 for the default load factor. For example, 6 gives 6 + 2 = 8, so six
    // entries fit without a rehash.
    expectedSize < 1073741824 -> expectedSize + expectedSize / 3
    // any large value
    else -> Int.MAX_VALUE
}


/**
 * Populates this MutableMap with the given [pairs], where the first value is the key and the second is the value.
 */
public fun <K, V> MutableMap<in K, in V>.a(pairs: Array<out Pair<K, V>>): Unit {
    // With duplicate keys, put keeps the later pair's value.
    for ((key, value) in pairs) {
        put(key, value)
    }
}
