package com.jalnelin.theme.app.venus.model.epg.v2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The EPG time rules: a programme's width comes from its running time, hours taken modulo a day. */
@RunWith(RobolectricTestRunner.class)
public class VtnEpgUtilsTest {

    private static final long MIN = 60_000L;

    @Test
    public void runningTimeInMinutesWrapsAtADay() {
        assertEquals(90, VtnEpgUtils.getProgramRunningTime(90 * MIN, 0));
        assertEquals(90, VtnEpgUtils.getProgramRunningTime((25 * 60 + 30) * MIN, 0));
        assertEquals(120, VtnEpgUtils.getProgramHours(165 * MIN, 0));
        assertEquals(45, VtnEpgUtils.getProgramMinutes(165 * MIN, 0));
        // 45 leftover seconds take 6 of the 8 units of a minute.
        assertEquals(6, VtnEpgUtils.getProgramDpInPixelForSecondsOnly(45_000L, 0));
    }

    @Test
    public void dateParsesToMillisAndBadDateGivesZero() {
        long start = VtnEpgUtils.getFormatted_milliseconds_from_date("2026-12-17 10:00");
        assertEquals(30 * MIN, VtnEpgUtils.getFormatted_milliseconds_from_date("2026-12-17 10:30") - start);
        assertEquals(0, VtnEpgUtils.getFormatted_milliseconds_from_date("not a date"));
    }
}
