/*
 * Shows a screen of on/off preferences (notifications, timeline content, quick shot, media-detail
 * orientation). They are held in a string map keyed by SettingKey names, with "true"/"false"
 * values. On create the map comes from PrefsStore if one is stored; otherwise it is fetched from
 * the API and cached. applySettings then finds each switch, registers this activity as its
 * listener and sets its state from the map. Every toggle writes back into the same map through
 * onCheckedChanged, and saveSettings sends that map to the server, stores it locally whatever the
 * server answers, and closes the screen. The save button, the back arrow and the system back key
 * all lead to saveSettings.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import co.welmevia.adapter.StringSpinnerAdapter;
import co.welmevia.analytics.ViewName;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.ui.api.ApiService;
import app.settings.SettingKey;
import app.actions.AppActions;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;
import app.util.AppUtils;
import app.util.PrefsStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class SettingsActivity extends BaseActivity implements SwitchCompat.OnCheckedChangeListener {


    /**
     * Map of setting name to a "true"/"false" string. applySettings replaces it with the map it is
     * given, so later toggles change that same map object, and saveSettings sends and serializes
     * it.
     */
    private Map<String, String> settings = new HashMap<>();
    private ApiService apiService;
    private TextView commentsLabel, messagesLabel, tasksLabel, wowsLabel, mediaDetailLabel, timelineHeader, earthshotsLabel, lifeshotsLabel, selfieShotLabel, vlogsLabel, generalHeader, quickShotLabel, titleLabel, notificationsHeader;
    private SwitchCompat wowsSwitch;
    private SwitchCompat commentsSwitch;
    private SwitchCompat tasksSwitch;
    private SwitchCompat messagesSwitch;
    private SwitchCompat earthshotsSwitch;
    private SwitchCompat lifeshotsSwitch;
    private SwitchCompat selfieShotSwitch;
    private SwitchCompat vlogsSwitch;
    private SwitchCompat quickShotSwitch;
    private SwitchCompat mediaDetailSwitch;
    /**
     * Both arrays are filled in applySettings from string resources, three entries each.
     */
    private String[] privacyOptions = new String[3];
    private String[] friendRequestOptions = new String[3];


    /**
     * Listeners are attached before setChecked, so each setChecked that actually flips a switch
     * calls onCheckedChanged and writes the normalized value back into body. Boolean.valueOf
     * yields true only for "true" in any letter case; a missing key or "yes" gives false. Example:
     * if NOTIFICATION_WOWS is absent and the switch starts unchecked, no change event fires and
     * the key stays absent from the map, while "TRUE" flips the switch on and is rewritten as
     * "true". The switches are looked up only here, so onCheckedChanged cannot fire before this
     * method runs.
     */
    private void applySettings(Map<String, String> body) {
        this.settings = body;

        wowsSwitch = (SwitchCompat) findViewById(R.id.switchWows);
        wowsSwitch.setOnCheckedChangeListener(this);
        commentsSwitch = (SwitchCompat) findViewById(R.id.switchComments);
        commentsSwitch.setOnCheckedChangeListener(this);
        tasksSwitch = (SwitchCompat) findViewById(R.id.switchTasks);
        tasksSwitch.setOnCheckedChangeListener(this);
        messagesSwitch = (SwitchCompat) findViewById(R.id.switchMessages);
        messagesSwitch.setOnCheckedChangeListener(this);
        earthshotsSwitch = (SwitchCompat) findViewById(R.id.switchEarthshots);
        earthshotsSwitch.setOnCheckedChangeListener(this);
        lifeshotsSwitch = (SwitchCompat) findViewById(R.id.switchLifeshots);
        lifeshotsSwitch.setOnCheckedChangeListener(this);
        selfieShotSwitch = (SwitchCompat) findViewById(R.id.switchSelfieShot);
        selfieShotSwitch.setOnCheckedChangeListener(this);
        vlogsSwitch = (SwitchCompat) findViewById(R.id.switchVlogs);
        vlogsSwitch.setOnCheckedChangeListener(this);

        privacyOptions[0] = getResources().getString(R.string.privacy_public_string1);
        privacyOptions[1] = getResources().getString(R.string.privacy_friend_string2);
        privacyOptions[2] = getResources().getString(R.string.privacy_onlyme_string3);

        new StringSpinnerAdapter(getApplicationContext(), Arrays.asList(privacyOptions));

        friendRequestOptions[0] = getResources().getString(R.string.who_can_send_friend_request_string1);
        friendRequestOptions[1] = getResources().getString(R.string.who_can_send_friend_request_string2);
        friendRequestOptions[2] = getResources().getString(R.string.who_can_send_friend_request_string3);
        quickShotSwitch = (SwitchCompat) findViewById(R.id.sw_quick_shot);
        quickShotSwitch.setOnCheckedChangeListener(this);
        mediaDetailSwitch = (SwitchCompat) findViewById(R.id.sw_media_detail);
        mediaDetailSwitch.setOnCheckedChangeListener(this);

        wowsSwitch.setChecked(Boolean.valueOf(body.get(SettingKey.NOTIFICATION_WOWS.name())));
        commentsSwitch.setChecked(Boolean.valueOf(body.get(SettingKey.NOTIFICATION_COMMENTS.name())));
        tasksSwitch.setChecked(Boolean.valueOf(body.get(SettingKey.NOTIFICATION_TASKS.name())));
        messagesSwitch.setChecked(Boolean.valueOf(body.get(SettingKey.NOTIFICATION_MESSAGES.name())));
        earthshotsSwitch.setChecked(Boolean.valueOf(body.get(SettingKey.TIMELINE_EARTHSHOTS.name())));
        lifeshotsSwitch.setChecked(Boolean.valueOf(body.get(SettingKey.TIMELINE_LIFESHOTS.name())));
        selfieShotSwitch.setChecked(Boolean.valueOf(body.get(SettingKey.TIMELINE_SELFIE_SHOTS.name())));
        vlogsSwitch.setChecked(Boolean.valueOf(body.get(SettingKey.TIMELINE_VLOGS.name())));
        quickShotSwitch.setChecked(Boolean.valueOf(body.get(SettingKey.QUICKSHOT.name())));
        mediaDetailSwitch.setChecked(Boolean.valueOf(body.get(SettingKey.MEDIADETAIL_AUTO_ORIENTATION.name())));

    }

    /**
     * Fetches the map asynchronously. The response body is cached as JSON in PrefsStore before
     * applySettings runs, so the next visit takes the local path in onCreate. Only onSuccess is
     * overridden here; other outcomes go through ResponseCallback's own handling.
     */
    private void loadSettings() {
        Call<Map<String, String>> call = apiService.getSettings();
        call.enqueue(new ResponseCallback<Map<String, String>>(this) {

            @Override
            public void onSuccess(Response<Map<String, String>> response) {
                PrefsStore.saveSettings(AppUtils.createGson().toJson(response.body()), SettingsActivity.this);
                applySettings(response.body());
            }
        });
    }

    /**
     * Starts the screen only when AppActions.requireLogin returns true for this navigator;
     * otherwise nothing is launched here.
     */
    public static void launch(Navigator navigator) {
        if (AppActions.requireLogin(navigator)) {
            navigator.launchIntent(SettingsActivity.class, null, null, true);
        }
    }

    /**
     * Sends the whole current map, not only the changed keys. Both the success and the error
     * callback write the map to PrefsStore and finish, so the local copy reflects the toggles even
     * when the server rejects the update.
     */
    private void saveSettings() {
        getHelper().showProgress(getString(R.string.settings_updating));
        Call<Void> call = apiService.updateSettings(settings);
        call.enqueue(new ResponseCallback<Void>(this) {
            @Override
            public void onSuccess(Response<Void> response) {
                PrefsStore.saveSettings(AppUtils.createGson().toJson(settings), SettingsActivity.this);
                finish();
            }

            @Override
            protected void showError(String reason, String message) {
                PrefsStore.saveSettings(AppUtils.createGson().toJson(settings), SettingsActivity.this);
                finish();
            }
        });
    }

    /**
     * Sets the static label texts from resources. It runs at the end of onCreate, possibly after
     * the settings were already applied, and touches only TextViews, never the switches.
     */
    public void bindViews(){

        titleLabel = (TextView) findViewById(R.id.textViewTitleActionbar);
        titleLabel.setText(getResources().getString(R.string.action_settings));

        notificationsHeader = (TextView) findViewById(R.id.textviewNotificationsHeader);
        notificationsHeader.setText(getResources().getString(R.string.notifications));

        wowsLabel = (TextView) findViewById(R.id.textViewWows);
        wowsLabel.setText(getResources().getString(R.string.wows));

        commentsLabel = (TextView) findViewById(R.id.textViewComments);
        commentsLabel.setText(getResources().getString(R.string.comments));

        tasksLabel = (TextView) findViewById(R.id.textViewTasks);
        tasksLabel.setText(getResources().getString(R.string.tasks));

        messagesLabel = (TextView) findViewById(R.id.textViewMessages);
        messagesLabel.setText(getResources().getString(R.string.messages));

        mediaDetailLabel = (TextView)findViewById(R.id.textviewMediaDetailAuto);
        mediaDetailLabel.setText(getResources().getString(R.string.media_detail_auto_orientation));

        timelineHeader = (TextView)findViewById(R.id.textviewTimelineSettingsHeader);
        timelineHeader.setText(getResources().getString(R.string.timeline_settings));

        earthshotsLabel = (TextView)findViewById(R.id.textViewEarthshots);
        earthshotsLabel.setText(getResources().getString(R.string.earthshots));

        lifeshotsLabel = (TextView)findViewById(R.id.textViewLifeshots);
        lifeshotsLabel.setText(getResources().getString(R.string.lifeshots));

        selfieShotLabel = (TextView)findViewById(R.id.textViewSelfieShot);
        selfieShotLabel.setText(getResources().getString(R.string.selfie_shots));

        vlogsLabel = (TextView)findViewById(R.id.textViewVlogs);
        vlogsLabel.setText(getResources().getString(R.string.vlogs));

        generalHeader = (TextView)findViewById(R.id.textviewGeneralSettingHeader);
        generalHeader.setText(getResources().getString(R.string.general_settings));

        quickShotLabel = (TextView)findViewById(R.id.textviewQuickShot);
        quickShotLabel.setText(getResources().getString(R.string.quick_shot));


    }

    /**
     * Back does not finish directly; it starts a save, and finish happens in the save callback, so
     * leaving this way always sends the map first.
     */
    @Override
    public void onBackPressed() {
        saveSettings();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each branch stores the switch's current state as "true" or "false" (a boolean
        // concatenated with "") under its SettingKey name; ids without a case are ignored. The
        // value is read from the field switch, which is the same view as buttonView for each
        // matched id.
        switch (buttonView.getId()) {
            case R.id.switchWows:
                settings.put(SettingKey.NOTIFICATION_WOWS.name(), wowsSwitch.isChecked() + "");
                break;
            case R.id.switchComments:
                settings.put(SettingKey.NOTIFICATION_COMMENTS.name(), commentsSwitch.isChecked() + "");
                break;
            case R.id.switchTasks:
                settings.put(SettingKey.NOTIFICATION_TASKS.name(), tasksSwitch.isChecked() + "");
                break;
            case R.id.switchMessages:
                settings.put(SettingKey.NOTIFICATION_MESSAGES.name(), messagesSwitch.isChecked() + "");
                break;
            case R.id.switchEarthshots:
                settings.put(SettingKey.TIMELINE_EARTHSHOTS.name(), earthshotsSwitch.isChecked() + "");
                break;
            case R.id.switchLifeshots:
                settings.put(SettingKey.TIMELINE_LIFESHOTS.name(), lifeshotsSwitch.isChecked() + "");
                break;
            case R.id.switchVlogs:
                settings.put(SettingKey.TIMELINE_VLOGS.name(), vlogsSwitch.isChecked() + "");
                break;
            case R.id.switchSelfieShot:
                settings.put(SettingKey.TIMELINE_SELFIE_SHOTS.name(), selfieShotSwitch.isChecked() + "");
                break;
            case R.id.sw_quick_shot:
                settings.put(SettingKey.QUICKSHOT.name(), quickShotSwitch.isChecked() + "");
                break;
            case R.id.sw_media_detail:
                settings.put(SettingKey.MEDIADETAIL_AUTO_ORIENTATION.name(), mediaDetailSwitch.isChecked() + "");
                break;

        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewName(ViewName.Settings);
        setContentView(R.layout.activity_settings);

        // The ApiService must exist before loadSettings or saveSettings can run; it is built here,
        // before either is reachable.
        apiService = RetrofitClient.getRetrofit().create(ApiService.class);

        Button saveButton = (Button) findViewById(R.id.btn_save_setting);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                saveSettings();

            }
        });
        saveButton.setText(getResources().getString(R.string.save));

        findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A null or empty stored map triggers a network load, and applySettings then runs later
        // from the callback, after bindViews. Otherwise the cached map is applied right away.
        if (PrefsStore.getSettings(this) == null || PrefsStore.getSettings(this).isEmpty()) {
            loadSettings();
        }
        else {
            Map<String,String> currentSettings = PrefsStore.getSettings(this);
            applySettings(currentSettings);
        }

        bindViews();
    }
}
