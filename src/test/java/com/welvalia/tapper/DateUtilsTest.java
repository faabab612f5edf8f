/*
 * Checks that server timestamps parse as UTC instants with or without milliseconds, and that the
 * wrong pattern or a local format yields null.
 */
package com.welvalia.tapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welvalia.tapper.utils.DateUtils;

import org.junit.Test;

import java.time.Instant;
import java.util.TimeZone;

public class DateUtilsTest {

    @Test
    public void serverDatesWithAndWithoutMillisAreUtcAndTheWrongFormatGivesNull() {
        TimeZone zone = TimeZone.getDefault();
        // A non-UTC default zone exposes any local-time parsing; finally restores the JVM-wide
        // default for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        try {
            assertEquals(Instant.parse("2017-05-10T12:30:15.123Z").toEpochMilli(),
                    DateUtils.parseFromServerDateWithMillis("2017-05-10T12:30:15.123Z").getTime());
            assertEquals(Instant.parse("2017-05-10T12:30:15Z").toEpochMilli(),
                    DateUtils.parseFromServerDate("2017-05-10T12:30:15Z").getTime());
            assertNull(DateUtils.parseFromServerDate("2017-05-10T12:30:15.123Z"));
            assertNull(DateUtils.parseFromServerDateWithMillis("10/05/2017 12:30"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
