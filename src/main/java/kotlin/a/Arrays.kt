package kotlin.a

import java.util.NoSuchElementException

/**
 * Returns the single element, or throws an exception if the array is empty or has more than one element.
 */
public fun CharArray.a(): Char {
    // Only a one-element array gives a value. Empty and larger arrays throw different exception
    // types.
    return when (size) {
        0 -> throw NoSuchElementException("Array is empty.")
        1 -> this[0]
        else -> throw IllegalArgumentException("Array has more than one element.")
    }
}
