/*
 * Checks the expiring cache types against wall-clock time. An ExpirationTimer expires only once
 * its interval has passed since its start. ExpiringList and ExpiringItem replace their contents on
 * update and restart their timers, and ExpiringItem reports no value after clear.
 */
package app.cache

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ExpiringCacheTest {

    @Test
    fun timerExpiresOnlyAfterItsIntervalAndNeverForTheSentinel() {
        val now = System.currentTimeMillis()
        assertFalse(ExpirationTimer(now - 1000, 5000).isExpired())
        assertTrue(ExpirationTimer(now - 6000, 5000).isExpired())
        // A start of 0 with an interval of -1000 must still report not expired.
        assertFalse(ExpirationTimer(0, -1000).isExpired())
    }

    @Test
    fun updateReplacesContentsAndRestartsTheTimer() {
        val list = ExpiringList<String>(0)
        list.update(listOf("a", "b"))
        val snapshot = list.getItems()
        list.update(listOf("c"))
        // The test requires that a later update leaves a list already returned by getItems
        // unchanged.
        assertEquals(listOf("a", "b"), snapshot)
        assertEquals(listOf("c"), list.getItems())
        Thread.sleep(5)
        assertTrue(list.isExpired())

        val item = ExpiringItem<String>(60_000)
        assertFalse(item.hasValue())
        item.update("x")
        assertEquals("x", item.getValue())
        assertFalse(item.isExpired())
        item.clear()
        assertFalse(item.hasValue())
    }
}
