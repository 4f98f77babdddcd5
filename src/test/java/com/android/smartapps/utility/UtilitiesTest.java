/*
 * Unit tests pinning the timer text and progress percentage that one shared Utilities instance
 * produces.
 */
package com.android.smartapps.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilitiesTest {

    private final Utilities utils = new Utilities();

    @Test
    public void timerShowsHoursOnlyFromAnHourOn() {
        // 5999 ms gives 5 seconds, so the test requires truncation rather than rounding, and
        // minutes have no leading zero.
        assertEquals("0:05", utils.milliSecondsToTimer(5999));
        assertEquals("59:59", utils.milliSecondsToTimer(3599000));
        assertEquals("1:02:05", utils.milliSecondsToTimer(3725000));
    }

    @Test
    public void progressIsZeroWhileDurationIsUnknown() {
        assertEquals(25, utils.getProgressPercentage(15000, 60000));
        // A zero duration must yield 0 rather than fail on division.
        assertEquals(0, utils.getProgressPercentage(0, 0));
    }
}
