/*
 * Robolectric tests of the market. start() fills the shared state with me, a referred friend, a
 * coin balance and shop items named with this run's tag, then signs in, saves a location and opens
 * the market through the main screen's wallet button. Helpers tap an item's buy button in the shop
 * list, continue past its details, or fill in the ETH payout form. Tests cover the wallet summary
 * and paged history, the shop texts, an empty shop, purchases through each payout and the
 * refusals. They check me.coins and the backend's transactions and notifications.
 */
package co.welmevia.app;

import static co.welmevia.app.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.market.model.MarketItem;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.State;
import stubs.host.Host;
import stubs.host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    private final State st = Host.backend().state();
    /**
     * Base-36 suffix from nanoTime, added to usernames and item names so a test can tell its own
     * items apart, as the cleanup in anEmptyShopStopsItsSpinner does.
     */
    private final String tag = Long.toString(System.nanoTime() % 10_000_000L, 36);
    private State.User me, friend;
    private State.Item wow, paypal, eth, dear;
    private MarketActivity market;
    private WelmeVia main;

    @Before
    public void start() {
        synchronized (st) {
            me = st.addUser("+1561" + System.nanoTime() % 10_000_000L, "m" + tag, "Mia", "Lo");
            me.email = "mia@example.org"; me.birthday = "1990-01-01"; me.photoAwsId = "p" + tag; me.photoUrl = st.base + "storage/p.png";
            friend = st.addUser("+1562" + System.nanoTime() % 10_000_000L, "f" + tag, "Fay", "Re");
            friend.referrerId = me.id; friend.referralCoins = st.inviteReward;
            st.makeFriends(me, friend);
            // The balance is the invite reward plus 22 credits of 5, which add 110; the tests
            // expect 140 in total.
            st.credit(me, st.inviteReward, "Invite reward: a friend joined");
            for (int i = 0; i < 22; i++) st.credit(me, 5, "Wow from f" + tag);
            // dear costs 500, more than the whole balance, and only the refusal test uses it.
            wow = item("WOW", 20); paypal = item("PAYPAL", 30); eth = item("ETH", 40); dear = item("PAYPAL", 500);
            // eth is paid out as 0.002 ETH, the amount the shop must show.
            eth.amount = 0.002; eth.currency = "ETH";
            // A cafe near the saved location, rated 3.5 with 2 reviews.
            State.Item cafe = st.addItem("Cafe " + tag, "OTHER", 20, 1, 48.86, 2.34);
            cafe.rate = 3.5; cafe.reviews = 2;
        }
        Session.signIn(st, me);
        app.util.PrefsStore.saveLocation(48.85, 2.35, org.robolectric.RuntimeEnvironment.getApplication()); // near the cafe: a top shop
        // Sets a 1400dp screen height qualifier before the launch, so the activities opened next
        // get that height.
        org.robolectric.RuntimeEnvironment.setQualifiers("+h1400dp");
        main = Launcher.launch(null, WelmeVia.class, 30000);
        main.findViewById(R.id.ivWallet).performClick();
        market = follow(MarketActivity.class);
    }

    @After
    public void out() {
        Session.signOut();
    }

    private View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private void tapText(String s) {
        // Clicks the text reading s in the latest dialog, then idles 800 ms so the next dialog can
        // appear.
        text(dialog(), s).performClick();
        idle(800);
    }

    /** Taps the buy button of the item in the shop list. */
    private void tapBuy(State.Item item) {
        RecyclerView list = market.findViewById(R.id.recyclerViewMarkets);
        assertTrue(Launcher.idleUntil(() -> list.getAdapter().getItemCount() > 0, 5000));
        List<MarketItem> items = ((co.welmevia.adapter.FeedItemAdapter) list.getAdapter()).getItems();
        // The loop skips rows with a null market item id before comparing, because comparing the
        // boxed id with the long item.id unboxes it. If no row matches, items.get throws
        // IndexOutOfBoundsException.
        int pos = 0;
        while (items.get(pos).getMarketItemId() == null || items.get(pos).getMarketItemId() != item.id) pos++;
        // Scrolling lays the row out first; findViewHolderForAdapterPosition returns null for
        // positions that aren't laid out.
        list.scrollToPosition(pos);
        idle(300);
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.buttonBuy).performClick();
    }

    /** Buys the item: taps its buy button and continues past its purchase details. */
    private void buy(State.Item item) {
        tapBuy(item);
        // Continue is pressed on the purchase details dialog.
        dialog().findViewById(R.id.textViewContinue).performClick();
        idle(1000);
    }

    /** Buys the ETH item paying out to the copied address: pastes it, gives the SMS code and sends the form (the first send asks for the code's confirmation). */
    private void buyEth(String address) {
        buy(eth);
        ((ClipboardManager) market.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("a", address));
        View ethForm = dialog();
        ethForm.findViewById(R.id.textViewPasteCryptoAddress).performClick();
        ((EditText) ethForm.findViewById(R.id.editTextValidationCode)).setText(st.smsCodes.get(me.phone));
        ethForm.findViewById(R.id.textViewDoneButton).performClick();
        tapText(market.getString(R.string.ok));
        ethForm.findViewById(R.id.textViewDoneButton).performClick();
    }

    private State.Item item(String key, double price) {
        // The fourth argument is 100 for WOW items and 5 for the rest; with no coordinates, unlike
        // the cafe.
        State.Item i = st.addItem(key + " " + tag, key, price, "WOW".equals(key) ? 100 : 5, null, null);
        i.currency = "USD";
        return i;
    }

    @Test
    public void theWalletShowsTheSummaryInviteesAndEveryPageOfTheHistory() {
        synchronized (st) { // an invitee who joined when the reward was 7
            State.User early = st.addUser("+1563" + System.nanoTime() % 10_000_000L, "e" + tag, "Eli", "Re");
            early.referrerId = me.id; early.referralCoins = 7;
        }
        ((TabLayout) market.findViewById(R.id.tabs)).getTabAt(1).select();
        // The wallet is the second tab.
        View wallet = frag(market, WalletFragment.class).getView();
        // The result isn't asserted; the assertion below checks the texts.
        shows(wallet, "Balance", 5000);
        idle(1000);
        // The summary must show the 140 balance, the From friends figure, both invitees by
        // @username, and early's 7 coins.
        assertTrue(texts(wallet).toString(), texts(wallet).containsAll(Arrays.asList("Balance", "140", "From friends", "10", "@f" + tag, "@e" + tag, "7")));
        RecyclerView history = wallet.findViewById(R.id.recyclerViewNotificationsTask);
        long txns;
        synchronized (st) {
            // Counts all of me's transactions, at least the invite reward and the 22 wow credits.
            txns = st.txns.values().stream().filter(t -> t.userId == me.id).count();
        }
        // Scrolls far down at most five times, stopping once every transaction is loaded; if five
        // scrolls aren't enough, the assertEquals below fails.
        for (int i = 0; i < 5 && history.getAdapter().getItemCount() < txns; i++) {
            history.scrollBy(0, 20000);
            idle(1000);
        }
        assertEquals(txns, history.getAdapter().getItemCount());
    }

    @Test
    public void theShopListsItemsWithTheBalanceAndItsValue() {
        View shop = frag(market, ShopAroundFragment.class).getView();
        // 140 is the balance, and $7.00 is its value as the shop shows it.
        assertTrue(texts(shop).toString(), texts(shop).containsAll(Arrays.asList("140", "$7.00")));
        assertTrue(shows(shop, "0.002 ETH", 5000));
        assertTrue(texts(shop).toString(), texts(shop).contains("3.5 \u00b7 2.0 reviews"));
    }

    @Test
    public void anEmptyShopStopsItsSpinner() {
        java.util.Map<Long, State.Item> all;
        synchronized (st) {
            // Keeps a copy in insertion order, then empties the shop for this test.
            all = new java.util.LinkedHashMap<>(st.items);
            st.items.clear();
        }
        try {
            main.findViewById(R.id.ivWallet).performClick();
            View shop = frag(follow(MarketActivity.class), ShopAroundFragment.class).getView();
            // With no items, the loading spinner must end up hidden.
            assertTrue(Launcher.idleUntil(() -> shop.findViewById(R.id.progressBarLoading).getVisibility() == View.GONE, 5000));
        } finally {
            synchronized (st) {
                all.values().removeIf(i -> i.name.endsWith(" " + tag)); // this test's own items would push later tests' items down the list
                st.items.putAll(all);
            }
        }
    }

    @Test
    public void buyingWithCoinsThroughEachPayoutChargesTheBalanceAndOffersToTellFriends() {
        buy(wow);
        // The WOW payout only needs a yes; 140 minus its price of 20 leaves 120.
        tapText(market.getString(R.string.yes));
        assertTrue(texts(dialog()).toString(), texts(dialog()).contains(market.getString(R.string.success)));
        tapText(market.getString(R.string.ok));
        assertEquals(120, me.coins, 0.001);

        buy(paypal);
        EditText mail = dialog().findViewById(R.id.editTextPaypalAddress);
        mail.setText("mia@example.org");
        ((EditText) dialog().findViewById(R.id.editTextValidationCode)).setText(st.smsCodes.get(me.phone));
        View paypalForm = dialog();
        // The first done asks for confirmation; after OK, the second done sends the form.
        paypalForm.findViewById(R.id.textViewDoneButton).performClick();
        tapText(market.getString(R.string.ok));
        paypalForm.findViewById(R.id.textViewDoneButton).performClick();
        idle(1000);
        tapText(market.getString(R.string.ok));
        // After the purchase the app offers to notify friends; yes must send a MARKET_INFO
        // notification to friend.
        assertTrue(texts(dialog()).toString(), texts(dialog()).contains(market.getString(R.string.notify_friends_purchase)));
        tapText(market.getString(R.string.yes));
        assertTrue(Launcher.idleUntil(() -> st.notifs.values().stream().anyMatch(n -> n.userId == friend.id && "MARKET_INFO".equals(n.type)), 5000));
        // 120 minus the price of 30 leaves 90.
        assertEquals(90, me.coins, 0.001);

        buyEth("0x52908400098527886E0F7030069857D2E4169EE7");
        idle(1000);
        assertTrue(texts(dialog()).toString(), texts(dialog()).contains(market.getString(R.string.success)));
        // 90 minus the price of 40 leaves 50.
        assertEquals(50, me.coins, 0.001);
        synchronized (st) {
            // The backend logs the purchase as Market: plus the item's name, with amount 40.
            assertTrue(st.txns.values().stream().anyMatch(t -> t.userId == me.id && t.activity.equals("Market: " + eth.name) && t.amount == 40));
        }
    }

    @Test
    public void tooFewCoinsAndAnInvalidAddressAreRefused() {
        // dear costs 500 against 140 coins, so the buy is refused before any details appear.
        tapBuy(dear);
        assertTrue(texts(dialog()).toString(), texts(dialog()).contains(market.getString(R.string.not_enough)));
        tapText(market.getString(R.string.ok));
        // A too-short address must be refused once the form is sent.
        buyEth("0x1234");
        assertTrue(texts(dialog()).toString(), texts(dialog()).contains(market.getString(R.string.invalid_ethereum_address)));
        // Neither attempt charged anything, so the balance stays at 140.
        assertEquals(140, me.coins, 0.001);
    }
}
