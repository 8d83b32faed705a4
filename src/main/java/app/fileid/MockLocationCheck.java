/*
 * Fails the integrity check when an installed app that requests the mock location permission is on
 * the blacklist. run() first refreshes the blacklist from the server if ConfigPrefs marks it
 * expired, then always ends in checkBlacklist, whatever the fetch outcome, using the stored list.
 * checkBlacklist scans installed packages through scanMockApps, saves the scan and logs it when it
 * changed, then reports either a BLACKLIST failure naming the first match or a pass. Each path
 * reaches the listener once.
 */
package app.fileid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import co.welmevia.app.R;
import co.welmevia.application.WAApplication;

import app.actions.EventLogger;
import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model.app.AppInfo;
import app.util.PrefsStore;
import app.util.prefs.ConfigPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class MockLocationCheck extends CheckTask {

    private CheckListener listener;
    /**
     * Filled by scanMockApps with every non-own app that requests the permission, system-signed
     * ones included. It is never cleared, so a second scan appends again.
     */
    private List<AppInfo> mockApps = new ArrayList<>();
    /**
     * Holds the label of the first blacklisted app found, which becomes the argument of the
     * warning format string.
     */
    private StringBuilder foundAppNames = new StringBuilder();

    public MockLocationCheck(CheckListener listener) {
        this.listener = listener;
    }

    private boolean checkBlacklist() {
        // This only logs when mock locations are allowed. The pass or fail decision below rests on
        // the blacklist alone.
        isMockSettingEnabled(WAApplication.getAppContext());
        if (hasBlacklistedApp(WAApplication.getAppContext())) {
            if (listener != null)
                listener.onCheckFailed(CheckKind.BLACKLIST, String.format(WAApplication.getAppContext().getString(R.string.blacklist_app_warning), foundAppNames));
            return false;
        }
        if (listener != null) listener.onCheckPassed();
        return true;
    }


    private void saveMockApps(Context context) {
        List<AppInfo> previous = PrefsStore.getLocalMockApps(context);
        // List.equals compares element by element in order, using AppInfo's equals. A change
        // triggers an event log, and the list is saved either way.
        if (!mockApps.equals(previous)) {
            EventLogger.logMockEvents(mockApps);
        }
        PrefsStore.saveLocalMockApps(mockApps, context);
    }

    private boolean hasBlacklistedApp(final Context context) {
        HashMap<String, String> mockAppsPairs = scanMockApps(context);
        //Check blacklist
        List<String> blacklistItems = PrefsStore.getBlacklistApps(context);
        // The search stops at the first match. Example: scanned packages {p1, p2} and blacklist
        // [p2] give true, with p2's label quoted between newlines.
        for (String pk : mockAppsPairs.keySet()) {
            for (String blPk : blacklistItems) {
                if (blPk.equals(pk)) {
                    foundAppNames.append("\n\"").append(mockAppsPairs.get(pk)).append("\"\n");
                    return true;
                }
            }
        }

        return false;
    }

    private void fetchBlacklist() {
        ShotApiService apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
        apiService.getBlacklist().enqueue(new ResponseCallback<List<String>>(null) {
            @Override
            protected void showError(String code, String message) {
                checkBlacklist();
            }

            @Override
            protected void onSuccess(Response<List<String>> response) {
                super.onSuccess(response);
                // A fresh list replaces the stored one and clears the expiry. An error reply or
                // network failure falls back to the list already stored.
                ConfigPrefs.clearBlacklistCheckExpiry(WAApplication.getAppContext());
                PrefsStore.saveBlacklistApps(response.body(), WAApplication.getAppContext());
                checkBlacklist();
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                checkBlacklist();
            }
        });
    }

    // Collects non-system apps requesting the mock location permission, keyed by package name
    private HashMap<String, String> scanMockApps(final Context context) {
        // The map holds scanned candidates keyed by package name with their labels, not the
        // blacklist itself.
        HashMap<String, String> blacklistItems = new HashMap<>();

        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        for (int applicationNumber = 0; applicationNumber < packages.size(); applicationNumber++) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packages.get(applicationNumber).packageName, PackageManager.GET_PERMISSIONS);
                String[] requestedPermissions = packageInfo.requestedPermissions;
                if (requestedPermissions != null) {
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        // Matching is by exact permission name, and this app's own package is
                        // always skipped.
                        if (requestedPermissions[i].equals("android.permission.ACCESS_MOCK_LOCATION") && !packages.get(applicationNumber).packageName.equals(context.getPackageName())) {
                            // System-signed apps are left out of the map, so they can never fail
                            // the check, but they are still recorded in mockApps with their flag.
                            boolean isSys = isSystemSigned(context, packages.get(applicationNumber).packageName);
                            if (!isSys)
                                blacklistItems.put(packages.get(applicationNumber).packageName, packages.get(applicationNumber).loadLabel(packageManager).toString());
                            AppInfo appInfo = new AppInfo();
                            appInfo.setPackageName(packages.get(applicationNumber).packageName);
                            appInfo.setSystem(isSys);
                            mockApps.add(appInfo);
                            timber.log.Timber.d("Mock Location App:" + packages.get(applicationNumber).packageName + " sys:" + isSys);
                        }
                    }
                }
            } catch (Exception e) {
                timber.log.Timber.e(e);
            }

        }
        saveMockApps(context);

        return blacklistItems;
    }

    private boolean isMockSettingEnabled(final Context context) {
        try {
            // A null setting makes equals throw, which the catch turns into false.
            String mockLocation = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
            if (mockLocation.equals("0"))
                return false;
            else {
                timber.log.Timber.e(new Throwable("Mock Settings Enabled"));
                return true;
            }
        } catch (Exception e) {
            timber.log.Timber.e(new Throwable("Mock Settings Check Exception"));
            return false;
        }

    }

    // True when the package is signed with the platform ("android") certificate
    private boolean isSystemSigned(final Context context, final String packageName) {
        // Only the first signature of each package is compared. An unknown package name gives
        // false.
        boolean isSys = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            PackageInfo sys = pm.getPackageInfo("android", PackageManager.GET_SIGNATURES);
            if (info != null && info.signatures != null)
                isSys = sys.signatures[0].equals(info.signatures[0]);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return isSys;
    }


    @Override
    public void run() {
        // Only an expired blacklist leads to a network call. Otherwise the stored list is used at
        // once.
        if (ConfigPrefs.isBlacklistCheckExpired(WAApplication.getAppContext()))
            fetchBlacklist();
        else
            checkBlacklist();
    }
}
