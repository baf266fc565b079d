/*
 * Checks pool bookkeeping with a trivial class: populate fixes how many instances obtain can hand
 * out, and release makes one available again.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fixed-size pools bullets, missiles and debris are drawn from: no more than populated, a released one comes back. */
@RunWith(RobolectricTestRunner.class)
public class ObjectPoolTest {
    public static class Shot {
    }

    @Test
    public void handsOutOnlyWhatWasPopulatedAndTakesBackReleased() {
        ObjectPool pool = new ObjectPool();
        pool.populate(Shot.class, 2);
        Object first = pool.obtain(Shot.class);
        Object second = pool.obtain(Shot.class);
        assertNotNull(first);
        assertNotNull(second);
        assertNotSame(first, second);
        // Both populated Shots are out, so a third request gets null; String was never populated.
        assertNull(pool.obtain(Shot.class));
        assertNull(pool.obtain(String.class));

        pool.release(first);
        assertEquals(1, pool.getAvailableCount(Shot.class));
        // The released object itself comes back, not a new one.
        assertSame(first, pool.obtain(Shot.class));
        assertEquals(0, pool.getAvailableCount(Shot.class));
    }
}
