/*
 * Static helpers shared across the app: locale and country lookup, string checks and formatting, a
 * Roman numeral converter, browser and keyboard actions, and the app's Gson setup. getAppLocale
 * reads language and country from string resources and feeds capitalize, the decimal formatters
 * and the DateUtils2 formatters. getSystemLocale and getDeviceLocale read the device instead.
 * createGson registers the OffsetDateTime adapters from DateUtils2 and is used here for copying
 * and device-info JSON, and by PrefsHelper for stored lists and objects. The only shared state is
 * the cached device-info JSON string.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.model2.Share;
import app.model3.ClientInfo;
import app.ui.base.BaseActivity;
import co.welmevia.app.R;
import co.welmevia.application.WAApplication;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.threeten.bp.OffsetDateTime;

import app.log.Logger;

public class AppUtils {

    /**
     * Cached result of getDeviceInfoJson; a null or empty value makes the next call serialize a
     * ClientInfo again.
     */
    private static String deviceInfoJson;

    /**
     * Upper-cases the first character and lower-cases the rest with the app locale, so "hELLO"
     * becomes "Hello". It needs a non-empty string, because charAt(0) throws on empty input.
     */
    public static String capitalize(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1).toLowerCase(getAppLocale());
    }

    /**
     * Uses the application context's density and does not round, so at density 2.0, 16 dp gives 32
     * px.
     */
    public static float dpToPx(float dp) {
        DisplayMetrics displayMetrics = WAApplication.getAppContext().getResources().getDisplayMetrics();
        return dp * displayMetrics.density;
    }

    /**
     * Makes an independent copy by a JSON round trip through createGson. Only what Gson serializes
     * is kept, and timestamps pass through the DateUtils2 adapters, which write whole seconds.
     */
    public static Share copyViaJson(Share input) {
        String json = createGson().toJson(input);
        return createGson().fromJson(json, new TypeToken<Share>() {
        }.getType());
    }

    /**
     * Built from the language and country string resources rather than Locale.getDefault(), so it
     * can differ from getSystemLocale and getDeviceLocale.
     */
    public static Locale getAppLocale() {
        String language = WAApplication.getAppInstance().getResources().getString(R.string.language);
        String country = WAApplication.getAppInstance().getResources().getString(R.string.country);
        return new Locale(language, country);
    }

    /**
     * Starts from the configuration locale's country. It replaces that with the network country
     * ISO when the telephony service returns a non-empty one. Any exception during the lookup
     * keeps the locale value. The result is upper-cased, so "de" becomes "DE".
     */
    public static String getCountryCode() {
        String countryCode = WAApplication.getAppInstance().getResources().getConfiguration().locale.getCountry();
        try {
            TelephonyManager tm = (TelephonyManager) WAApplication.getAppInstance().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && (tm.getNetworkCountryIso() != null && !tm.getNetworkCountryIso().isEmpty()))
                countryCode = tm.getNetworkCountryIso();
        } catch (Exception ignore) {
        }
        return countryCode.toUpperCase();
    }

    /**
     * Currency.getInstance throws for a locale without a supported country. In that case the error
     * is logged and the US locale's code, "USD", is returned.
     */
    public static String getCurrencyCode2() {
        Locale locale = getDeviceLocale();
        String currencyCode;
        try {
            currencyCode = Currency.getInstance(locale).getCurrencyCode();
        } catch (Exception e) {
            Logger.e(e);
            currencyCode = Currency.getInstance(Locale.US).getCurrencyCode();
        }
        return currencyCode;
    }

    /**
     * Returns the zero-based line holding the cursor. It returns -1 when the EditText has no
     * layout yet or there is no selection.
     */
    public static int getCurrentLineIndex(EditText editText) {
        int pos = Selection.getSelectionStart(editText.getText());
        Layout layout = editText.getLayout();

        if (layout == null || pos == -1) {
            return -1;
        }

        return layout.getLineForOffset(pos);
    }

    public static String getLanguageCode() {
        return getSystemLocale().getLanguage();
    }

    public static Locale getSystemLocale() {
        return Locale.getDefault();
    }

    /**
     * Creates a new instance on every call. Because it carries the DateUtils2 adapters, every JSON
     * path here and in PrefsHelper shares one timestamp format.
     */
    public static com.google.gson.Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(OffsetDateTime.class, new DateUtils2.DateDeserializer());
        builder.registerTypeAdapter(OffsetDateTime.class, new DateUtils2.DateSerializer());
        return builder.create();
    }

    public static Locale getDeviceLocale() {
        Locale deviceLocale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                WAApplication.getAppInstance().getResources().getConfiguration().getLocales().get(0) :
                WAApplication.getAppInstance().getResources().getConfiguration().locale;
        return deviceLocale;
    }

    /**
     * Matches this process's pid against the running app processes. It returns null when context
     * is null, when no ActivityManager is available, or when no entry matches.
     */
    public static String getCurrentProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        }
        return null;
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Serializes a ClientInfo on the first call only and returns the cached string afterwards.
     */
    public static String getDeviceInfoJson() {
        if (deviceInfoJson != null && !deviceInfoJson.isEmpty())
            return deviceInfoJson;
        else {
            ClientInfo model = new ClientInfo();
            deviceInfoJson = AppUtils.createGson().toJson(model);
            return deviceInfoJson;
        }
    }

    /**
     * Splits on runs of whitespace and returns the first word that fully matches WEB_URL and
     * contains "applinks.example". It returns null when no word does.
     */
    public static String findAppUrl(String text) {
        String url = null;
        for (String curWord : text.split("\\s+")) {
            if (android.util.Patterns.WEB_URL.matcher(curWord).matches()) {
                if (curWord.contains("applinks.example")) {
                    url = curWord;
                    break;
                }
            }
        }
        return url;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getWindow().getDecorView().getRootView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Greedy conversion that walks the pairs from largest to smallest, emitting each symbol as
     * often as it fits and keeping the remainder. 1994 gives M (994 left), CM (94), XC (4), IV
     * (0), which is MCMXCIV. Zero or negative input yields an empty string. The LinkedHashMap
     * keeps this descending order.
     */
    public static String toRomanNumeral(int input) {
        String s = "";
        LinkedHashMap<String, Integer> romanNumberPattern = new LinkedHashMap<>();
        romanNumberPattern.put("M", 1000);
        romanNumberPattern.put("CM", 900);
        romanNumberPattern.put("D", 500);
        romanNumberPattern.put("CD", 400);
        romanNumberPattern.put("C", 100);
        romanNumberPattern.put("XC", 90);
        romanNumberPattern.put("L", 50);
        romanNumberPattern.put("XL", 40);
        romanNumberPattern.put("X", 10);
        romanNumberPattern.put("IX", 9);
        romanNumberPattern.put("V", 5);
        romanNumberPattern.put("IV", 4);
        romanNumberPattern.put("I", 1);

        for (Map.Entry<String, Integer> entry : romanNumberPattern.entrySet()) {
            int matches = input / entry.getValue();
            s += repeat(entry.getKey(), matches);
            input = input % entry.getValue();
        }
        return s;
    }

    public static boolean isAlphabetic(String input) {
        return input.matches("[a-zA-Z ]+");
    }

    public static boolean isNumeric(String input) {
        // Accepts an optional minus, then digits, then an optional fraction with at least one
        // digit. "-3.5" passes; "3.", ".5" and "+3" fail.
        return input.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * The delimiter goes only between elements, so {"a","b"} with "," gives "a,b", and an empty
     * array gives "".
     */
    public static String join(String delimiter, String[] input) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length; i++) {
            if (i > 0) sb.append(delimiter);
            sb.append(input[i]);
        }

        return sb.toString();
    }

    /**
     * First targets the Chrome package. If no such activity exists, the package is cleared and the
     * intent is retried with any handler; a failure on that retry propagates to the caller.
     */
    public static void openInChrome(BaseActivity activity, String url) {
        //Open in chrome
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setPackage("com.android.chrome");
        try {
            activity.startActivity(i);
        } catch (ActivityNotFoundException e) {
            // Chrome is probably not installed
            // Try with the default browser
            i.setPackage(null);
            activity.startActivity(i);
        }
    }

    /**
     * Returns null for a null string. It returns an empty string when n is zero or negative,
     * because the loop never runs.
     */
    public static String repeat(final String s, final int n) {
        if (s == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(s);
        }
        return sb.toString();
    }

    public static String formatDecimal(Double val) {
        return formatDecimalWithLocale(val);
    }

    public static String formatDecimalDefault(Double val) {
        return formatDecimalWithLocale(val);
    }

    /**
     * The pattern "#.###" prints up to three fraction digits, without trailing zeros or grouping,
     * using the app locale's separators. 1234.5678 gives "1234.568", 2.0 gives "2", and a
     * comma-decimal locale gives "1234,568". Rounding is DecimalFormat's default, HALF_EVEN.
     */
    private static String formatDecimalWithLocale(Double val) {

        String pattern = "#.###";
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(getAppLocale());
        DecimalFormat formatter = new DecimalFormat(pattern, symbols);

        return formatter.format(val);
    }
}
