/*
 * Checks AppActions.formatPrice. With no rate stored, 20 coins show as $1.00. A stored valid EUR
 * rate of 0.046 gives €4.60 for 100. The same rate marked not valid falls back to $5.00, which is
 * 0.05 per coin, as in the first case.
 */
package app.actions;

import static org.junit.Assert.assertEquals;

import app.model4.CurrencyRate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActionsTest {
    @Test
    public void pricesCoinsAtTheStoredRateOrInDollarsWhenNoValidRateIsStored() {
        assertEquals("$1.00", AppActions.formatPrice(20));
        AppActions.saveCurrency(new CurrencyRate("EUR", 0.046, true, 0.05));
        assertEquals("€4.60", AppActions.formatPrice(100));
        AppActions.saveCurrency(new CurrencyRate("EUR", 0.046, false, 0.05));
        assertEquals("$5.00", AppActions.formatPrice(100));
    }
}
