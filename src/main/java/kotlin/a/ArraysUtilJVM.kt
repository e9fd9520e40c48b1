/*
 * Gives a list view that reads through to the array's elements.
 */
package kotlin.a

internal object ArraysUtilJVM {
    /**
     * Returns a list view of [array], backed by it.
     */
    fun <T> asList(array: Array<out T>): List<T> = array.asList()
}
