/*
 * Converts between epoch millis, OffsetDateTime and display text, and supplies the Gson adapters
 * that AppUtils.createGson registers. The display helpers shift a value into the system default
 * zone and format it with the app locale. As a result, output shows device-local wall time
 * whatever offset the value carried.
 */
package app.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.Instant;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeParseException;

import org.ocpsoft.prettytime.PrettyTime;

public class DateUtils2 {

    public static OffsetDateTime fromMillis(long milliseconds) {
        return Instant
                .ofEpochMilli(milliseconds)
                .atZone(ZoneId.systemDefault())
                .toOffsetDateTime();
    }

    public static OffsetDateTime now() {
        return OffsetDateTime
                .now()
                .atZoneSameInstant(ZoneId.systemDefault())
                .toOffsetDateTime();
    }

    /**
     * Produces a relative phrase such as "3 minutes ago" in the app locale. It goes through
     * java.util.Date because PrettyTime formats a Date.
     */
    public static String formatTimestamp(OffsetDateTime timestamp) {
        PrettyTime aprettyTime = new PrettyTime(AppUtils.getAppLocale());
        return aprettyTime.format(DateTimeUtils.toDate((timestamp)
                .toInstant()));
    }

    public static String formatWithPattern(OffsetDateTime dateTime, String pattern) {
        return dateTime
                .atZoneSameInstant(ZoneId.systemDefault())
                .toLocalDateTime()
                .format(DateTimeFormatter.ofPattern(pattern, AppUtils.getAppLocale()));
    }

    public static String formatShortDate(OffsetDateTime dateTime) {
        return dateTime
                .atZoneSameInstant(ZoneId.systemDefault())
                .toLocalDateTime()
                .format(DateTimeFormatter.ofPattern("yy-MM-dd", AppUtils.getAppLocale()));
    }

    /**
     * Uses a 12-hour clock with an am/pm marker, so 13:05 prints as "01:05 PM" in English.
     */
    public static String formatTime(OffsetDateTime dateTime) {
        return dateTime
                .atZoneSameInstant(ZoneId.systemDefault())
                .toLocalTime()
                .format(DateTimeFormatter.ofPattern("hh:mm a", AppUtils.getAppLocale()));
    }

    public static class DateDeserializer implements JsonDeserializer<OffsetDateTime> {
        @Override
        public OffsetDateTime deserialize(JsonElement json, Type type,
                JsonDeserializationContext context) throws JsonParseException
        {

            // The two optional pattern sections accept a string with or without milliseconds, with
            // an offset such as +0100. A parse failure becomes a JsonParseException. A target type
            // other than OffsetDateTime throws IllegalArgumentException, which the catch does not
            // cover.
            try {
                Class<?> classOfT = type == OffsetDateTime.class ? OffsetDateTime.class : type.getClass();
                if (classOfT == OffsetDateTime.class)
                    return OffsetDateTime.parse(json.getAsJsonPrimitive().getAsString(), DateTimeFormatter.ofPattern("[yyyy-MM-dd'T'HH:mm:ssZ][yyyy-MM-dd'T'HH:mm:ss.SSSZ]", AppUtils.getAppLocale()));
                else
                    throw new IllegalArgumentException("unknown type: " + type);
            }
            catch (DateTimeParseException e) {
                throw new JsonParseException(e);
            }
        }
    }

    public static class DateSerializer implements JsonSerializer<OffsetDateTime>
    {
        /**
         * Writes whole seconds and a +hhmm offset, so milliseconds are dropped and a round trip
         * through this pair loses sub-second precision.
         */
        @Override
        public JsonElement serialize(OffsetDateTime src, Type typeOfSrc, JsonSerializationContext context)
        {
            return (new JsonPrimitive(src.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ", AppUtils.getAppLocale()))));
        }
      }
}
