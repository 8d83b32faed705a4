/*
 * Produces a persistent device identifier by trying several sources in order and caching the first
 * usable one in PrefsStore. getDeviceId asks the Google services content provider first, then
 * system serial properties read through reflection, then the Settings ANDROID_ID, and finally a
 * random UUID. It prefixes the chosen value with a one-letter source tag. Once that value is
 * saved, every later call returns it without querying any source again.
 */
package app.util;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import co.welmevia.application.WAApplication;

import java.lang.reflect.Method;
import java.util.UUID;

public class DeviceIdHelper {

    private static String getAndroidId() {
        return Settings.Secure.getString(WAApplication.getAppInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Queries the gservices provider for the android_id key and expects the value in the second
     * column; it returns null when the cursor is missing, empty or has fewer than two columns.
     */
    private static String getGsfAndroidId() {
        Uri URI = Uri.parse("content://com.google.android.gsf.gservices");
        String ID_KEY = "android_id";
        String params[] = {ID_KEY};
        Cursor c = WAApplication.getAppInstance().getContentResolver().query(URI, null, null, params, null);

        if (c == null || (!c.moveToFirst() || c.getColumnCount() < 2)) {
            if (c != null && !c.isClosed())
                c.close();

            return null;
        }

        try {
            // Parses the value as a decimal long and returns it in lowercase hex, e.g. "255"
            // becomes "ff"; null or non-numeric text throws NumberFormatException and yields null.
            String androidId = Long.toHexString(Long.parseLong(c.getString(1)));
            if (!c.isClosed())
                c.close();

            return androidId;

        } catch (NumberFormatException e) {
            if (!c.isClosed())
                c.close();

            return null;
        }
    }

    @SuppressLint("HardwareIds")
    private static String getSerialNumber() {

        String serialnr = null;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // SystemProperties.get is static, so the receiver passed to invoke plays no part.
            serialnr = (String) get.invoke(c, "gsm.sn1");
            if (serialnr == null || serialnr.isEmpty())
                serialnr = (String) get.invoke(c, "ril.serialnumber");
            if (serialnr == null || serialnr.isEmpty())
                serialnr = (String) get.invoke(c, "ro.serialno");
            if (serialnr == null || serialnr.isEmpty())
                serialnr = (String) get.invoke(c, "sys.serialnumber");
            if (serialnr == null || serialnr.isEmpty())
                serialnr = null;

        } catch (Exception ignored) {
            timber.log.Timber.e(ignored);
        }

        return serialnr;
    }

    /**
     * Each fallback runs only while the previous result is null or empty, and the tag letter
     * follows the source that produced the value: G, S, A or U.
     */
    public static String getDeviceId() {

        String advertisingId = "";

        // An empty stored value means no id has been generated yet.
        if (PrefsStore.getAdvertisingId(WAApplication.getAppInstance()).isEmpty()) {
            advertisingId = getGsfAndroidId();
            String m = "G";

            if (advertisingId == null || advertisingId.isEmpty()) {
                advertisingId = getSerialNumber();
                m = "S";
            }

            if (advertisingId == null || advertisingId.isEmpty()) {
                advertisingId = getAndroidId();
                m = "A";
            }

            if (advertisingId == null || advertisingId.isEmpty()) {
                advertisingId = UUID.randomUUID().toString();
                m = "U";
            }

            // e.g. a serial of "ABC123" is stored and returned as "SABC123", so the first
            // character always records the source.
            advertisingId = m + advertisingId;

            PrefsStore.saveAdvertisingId(advertisingId, WAApplication.getAppInstance());

        } else {
            advertisingId = PrefsStore.getAdvertisingId(WAApplication.getAppInstance());
        }

        return advertisingId;
    }
}
