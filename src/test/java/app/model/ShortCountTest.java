/*
 * Checks ShortCount.toString on values read by Gson. A number and suffix give "1.2 K". A blank
 * suffix, or a number of "0", falls back to the count. A default instance shows "0".
 */
package app.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class ShortCountTest {
    @Test
    public void showsTheShortFormOnlyWhenNumberAndSuffixAreGiven() {
        Gson gson = new Gson();
        assertEquals("1.2 K", gson.fromJson("{\"count\":1234,\"number\":\"1.2\",\"suffix\":\"K\"}", ShortCount.class).toString());
        assertEquals("1234", gson.fromJson("{\"count\":1234,\"number\":\"1.2\",\"suffix\":\" \"}", ShortCount.class).toString());
        assertEquals("7", gson.fromJson("{\"count\":7,\"number\":\"0\",\"suffix\":\"K\"}", ShortCount.class).toString());
        assertEquals("0", new ShortCount().toString());
    }
}
