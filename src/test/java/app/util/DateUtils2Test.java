/*
 * Checks the app's Gson date handling and DateUtils2 formatting. The first test reads server dates
 * with and without milliseconds, with offsets written without a colon, writes them back without
 * milliseconds, and rejects text in another layout. The second sets the default zone to Tokyo and
 * checks formatted output in that zone.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneOffset;

@RunWith(RobolectricTestRunner.class)
public class DateUtils2Test {
    @Test
    public void readsServerDatesWithOrWithoutMillisAndWritesOffsetWithoutColon() {
        Gson gson = AppUtils.createGson();
        OffsetDateTime plain = gson.fromJson("\"2024-05-01T10:20:30+0200\"", OffsetDateTime.class);
        assertEquals(OffsetDateTime.of(2024, 5, 1, 10, 20, 30, 0, ZoneOffset.ofHours(2)), plain);
        OffsetDateTime millis = gson.fromJson("\"2024-05-01T10:20:30.123-0530\"", OffsetDateTime.class);
        assertEquals(OffsetDateTime.of(2024, 5, 1, 10, 20, 30, 123_000_000, ZoneOffset.ofHoursMinutes(-5, -30)), millis);
        // The 123 ms are dropped on output, and the offset -05:30 is written as -0530.
        assertEquals("\"2024-05-01T10:20:30-0530\"", gson.toJson(millis));
        try {
            gson.fromJson("\"2024-05-01 10:20\"", OffsetDateTime.class);
            fail("an unreadable date must not pass");
        } catch (JsonParseException expected) {
        }
    }

    @Test
    public void formatsDatesAndTimesInTheDeviceZone() {
        TimeZone saved = TimeZone.getDefault();
        // The saved zone is restored in the finally block, so other tests keep the default.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            OffsetDateTime t = OffsetDateTime.of(2024, 12, 31, 20, 5, 0, 0, ZoneOffset.UTC);
            // 20:05 UTC on 31 December is 05:05 on 1 January 2025 in Tokyo (UTC+9), so the short
            // date is the two-digit year, month and day of the next day.
            assertEquals("25-01-01", DateUtils2.formatShortDate(t));
            assertEquals("05:05 AM", DateUtils2.formatTime(t));
            assertEquals("2025/01/01 05:05", DateUtils2.formatWithPattern(t, "yyyy/MM/dd HH:mm"));
            // fromMillis takes its offset from the default zone, +09:00 here.
            assertEquals(ZoneOffset.ofHours(9), DateUtils2.fromMillis(t.toInstant().toEpochMilli()).getOffset());
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
