/*
 * Unit tests check geohash encoding against fixed reference hashes, and check how the date-time
 * helpers split timestamps and format running times.
 */
package com.pridetia.espy.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class UtilsTest {

    @Test
    public void geohashMatchesKnownValues() {
        assertEquals("u4pruydqq", GeohashUtils.encodeGeohash(57.64911f, 10.40744f, 9));
        assertEquals("ezs42", GeohashUtils.encodeGeohash(42.6f, -5.6f, 5));
        assertEquals("u21gdxucnpn7", GeohashUtils.encodeGeohash(45.658016f, 13.827590f, 12));
    }

    @Test
    public void dateTimeHelpersExtractAndFormat() {
        assertEquals("2017-05-09", Utils.DateTime.extractDate("2017-05-09 10:24:57.260"));
        assertEquals("10:24:57", Utils.DateTime.extractTime("2017-05-09 10:24:57.260"));
        // A timestamp without milliseconds gives null rather than a date.
        assertNull(Utils.DateTime.extractDate("2017-05-09 10:24:57"));
        assertEquals("-", Utils.DateTime.extractTime(""));
        // 90061000 ms is 1 day, 1 hour, 1 minute and 1 second.
        assertEquals("1dd 01:01:01", Utils.DateTime.getFormattedRunningTime(90061000L));
        // 397 days is expected to come out as 1y 1m 1w, so this test treats a year as 360 days and
        // a month as 30.
        assertEquals("1y 1m 1w 00:00:00", Utils.DateTime.getFormattedRunningTime((360L + 30 + 7) * 86400000L));
        // The two timestamps are ten minutes apart.
        assertEquals("00:10:00", Utils.DateTime.getFormattedRunningTime("2017-05-09 10:24:57.260", "2017-05-09 10:34:57.260"));
    }
}
