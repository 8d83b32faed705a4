/*
 * Loads server-provided string translations into Restring for the system locale. The constructor
 * initializes Restring, then starts a background fetch only when the stored language is empty,
 * differs from the current language code, or the language configs are marked expired. A
 * successful, non-empty fetch clears the expiry and records the current language, so later
 * constructions skip the fetch until one of those conditions holds again.
 */
package app.locale;

import android.content.Context;
import android.os.AsyncTask;

import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.util.AppUtils;
import app.util.prefs.AppPrefs;
import app.util.prefs.ConfigPrefs;

import co.welmevia.application.WAApplication;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import dev.b3nedikt.restring.Restring;

import retrofit2.Call;
import retrofit2.Response;

public class TranslationLoader {
    /**
     * Keyed by locale and written from the background task.
     */
    Map<Locale, Map<String, CharSequence>> translations = new HashMap<>();

    public TranslationLoader(Context context) {
        Restring.init(context);

        String deviceLanguage = AppPrefs.getDeviceLanguage(WAApplication.getAppContext());
        // An empty stored language counts as unchanged here, but the condition below still fetches
        // for it.
        boolean isLanguageChanged = (!deviceLanguage.isEmpty() && !deviceLanguage.equals(AppUtils.getLanguageCode()));

        // Fetch translations again when they expired or the device language changed.
        if(ConfigPrefs.isLanguageConfigsExpired(WAApplication.getAppInstance()) || deviceLanguage.isEmpty() || isLanguageChanged) {
            FetchTranslationsTask fetchTranslationsTask = new FetchTranslationsTask();
            fetchTranslationsTask.execute();
        }
    }

    private class FetchTranslationsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            Map<String, CharSequence> currentTranslations = new HashMap<>();
            ShotApiService apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);

            try {
                Call<Map<String, String>> callLocalizations = apiService.getLocalizationList();
                Response<Map<String, String>> localizations = callLocalizations.execute();
                Map<String, String> repo = localizations.body();
                if((repo != null) && !repo.isEmpty()) {
                    for(Map.Entry<String, String> e : repo.entrySet()) {
                        // Each literal backslash followed by n becomes a space plus a real
                        // newline, so a stored value Hello, backslash, n, World is shown as "Hello
                        // " and "World" on two lines.
                        String text = e.getValue().replace("\\n", " \n");
                        currentTranslations.put(e.getKey(), text);
                    }

                    // Runs only after a non-empty reply, so failures leave the expiry and stored
                    // language untouched and the next construction fetches again.
                    ConfigPrefs.clearLanguageConfigsExpiry(WAApplication.getAppInstance());
                    AppPrefs.setDeviceLanguage(WAApplication.getAppContext(), AppUtils.getLanguageCode());
                }
            } catch (Exception ex) {
                timber.log.Timber.e(ex);
            }

            // Runs even after a failure or empty reply, so Restring then receives an empty map, or
            // only the entries copied before an exception, for the system locale.
            translations.put(AppUtils.getSystemLocale(), currentTranslations);

            Restring.putStrings(AppUtils.getSystemLocale(), translations.get(AppUtils.getSystemLocale()));

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
