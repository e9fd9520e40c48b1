package kotlin.a

/**
 * Holds the empty list that [a] returns.
 */
internal object s {
    val a: List<Nothing> = java.util.Collections.emptyList()
}
