/*
 * Checks the bundled helpers in kotlin.a and kotlin.b against what the standard library's own
 * lists, maps and classes give, including the exceptions expected for bad input.
 */
package kotlin

import kotlin.a.a
import kotlin.b.a
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class BundledHelpersTest {
    @Test
    fun helpersBuildListsMapsAndClasses() {
        // The vararg a() gives the same list as listOf, and with no arguments it gives an empty
        // list.
        assertEquals(listOf("x", "y"), a("x", "y"))
        assertTrue(a<String>().isEmpty())
        val array = arrayOf(1, 2)
        val view = array.a()
        array[0] = 3
        assertEquals(listOf(3, 2), view)
        assertEquals('c', charArrayOf('c').a())
        assertEquals(hashMapOf(1 to "one", 2 to "two"), a(1 to "one", 2 to "two"))
        // Int maps to the Integer wrapper itself, while String is not primitive and comes back as
        // the same class.
        assertSame(Integer::class.java, Int::class.a)
        assertSame(String::class.java, String::class.a)
    }

    @Test
    fun singleRejectsEmptyAndLargerArrays() {
        assertTrue(runCatching { charArrayOf().a() }.exceptionOrNull() is NoSuchElementException)
        assertTrue(runCatching { charArrayOf('a', 'b').a() }.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun mapCapacityFitsTheEntriesWithoutRehash() {
        assertEquals(listOf(1, 3, 8, 1334, Int.MAX_VALUE), listOf(0, 2, 6, 1001, 1 shl 30).map { a(it) })
    }
}
