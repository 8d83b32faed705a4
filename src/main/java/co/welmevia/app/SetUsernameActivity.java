/*
 * Edits the signed-in user's username in two server steps. The save button sends the trimmed text
 * to checkUsername. If the server accepts it, saveUsername sends an update, writes the name into
 * the stored user and profile summary on success, and closes the screen. finishWithResult returns
 * the new name only after a successful save, and both the back button and the back arrow go
 * through it. Each failure hides the progress dialog and enables the save button again.
 */
package co.welmevia.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.welmevia.analytics.ViewName;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;
import app.model3.UserProfile;
import app.model3.UserSummary;
import app.util.AppUtils;
import app.util.PrefsStore;

import retrofit2.Response;

public class SetUsernameActivity extends BaseActivity implements View.OnClickListener {
    EditText usernameInput;
    Button saveButton;
    TextView titleView;
    /**
     * Set only by a successful update. finishWithResult checks it to decide whether to return
     * RESULT_OK with the new name.
     */
    private boolean saved = false;

    /**
     * Opens the screen for a result under the caller's request id. start below opens it without a
     * request id.
     */
    public static void startForResult(Navigator context, String currentUsername, int requestId) {
        Bundle data = new Bundle();
        data.putString("username", currentUsername);
        context.navigateForResultWithExtras(SetUsernameActivity.class, data, requestId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_username);
        setViewName(ViewName.SetUsername);
        titleView = findViewById(R.id.textViewTitleActionbar);
        titleView.setText(getResources().getString(R.string.edit_username));
        usernameInput = findViewById(R.id.editTextUserName);
        usernameInput.setHint(getResources().getString(R.string.username));
        String username = getIntent().getStringExtra("username");
        if (username != null && !username.isEmpty()) {
            usernameInput.setText(username);
            // The cursor is placed after the prefilled name.
            usernameInput.setSelection(usernameInput.getText().length());
            usernameInput.requestFocus();
        }
        saveButton = findViewById(R.id.buttonSave);
        saveButton.setText(getResources().getString(R.string.save));
        saveButton.setOnClickListener(this);
        findViewById(R.id.imageViewBack).setOnClickListener(this);
    }

    /**
     * Called only after checkUsername succeeds. The update body is a new UserProfile that carries
     * only the username.
     */
    private void saveUsername(final String username) {
        UserProfile userProfile = new UserProfile();
        userProfile.setUsername(username);
        RetrofitClient.getRetrofit().create(ShotApiService.class).updateUsername(userProfile)
                .enqueue(new ResponseCallback<Void>(this) {
                    @Override
                    public void onSuccess(Response<Void> response) {
                        UserProfile user = PrefsStore.getUser(SetUsernameActivity.this);
                        UserSummary userSummary = PrefsStore.getUserProfile(SetUsernameActivity.this);
                        // The stored copies are rewritten only when a profile summary exists. If
                        // no stored user exists, a new one is created, and the summary is saved as
                        // JSON holding the updated user.
                        if (userSummary != null) {
                            if (user == null) user = new UserProfile();
                            user.setUsername(username);
                            PrefsStore.saveUser(user, SetUsernameActivity.this);
                            userSummary.setUser(user);
                            PrefsStore.saveUserProfile(AppUtils.createGson().toJson(userSummary), SetUsernameActivity.this);
                        }
                        // saved must be true before finishWithResult runs, or no result is set.
                        saved = true;
                        getHelper().hideProgress();
                        saveButton.setEnabled(true);
                        finishWithResult();
                    }

                    @Override
                    protected void handleNetworkError(Throwable e) {
                        super.handleNetworkError(e);
                        getHelper().hideProgress();
                        saveButton.setEnabled(true);
                    }

                    @Override
                    protected void showError(String title, String msg) {
                        super.showError(title, msg);
                        getHelper().hideProgress();
                        saveButton.setEnabled(true);
                    }
                });
    }

    private void checkUsername() {
        String oldUsername = getIntent().getStringExtra("username");
        // The untrimmed field is compared with the original name. Original "bob" and field "bob "
        // differ, so the check runs and sends "bob". An unchanged name does nothing and the screen
        // stays open.
        if (oldUsername != null && oldUsername.equals(usernameInput.getText().toString()))
            // no change on username
            return;
        // The button stays disabled until a failure callback or the successful save turns it back
        // on.
        saveButton.setEnabled(false);
        final String username = usernameInput.getText().toString().trim();
        getHelper().showProgress(getString(R.string.set_username_checking));
        RetrofitClient.getRetrofit().create(ShotApiService.class).checkUsername(username)
                .enqueue(new ResponseCallback<Void>(this) {
                    @Override
                    public void onSuccess(Response<Void> response) {
                        saveUsername(username);
                    }

                    @Override
                    protected void handleNetworkError(Throwable e) {
                        super.handleNetworkError(e);
                        getHelper().hideProgress();
                        saveButton.setEnabled(true);
                    }

                    @Override
                    protected void showError(String title, String msg) {
                        super.showError(title, msg);
                        getHelper().hideProgress();
                        saveButton.setEnabled(true);
                    }
                });

    }

    private void finishWithResult() {
        // Without a save no result is set, so the caller gets Android's default RESULT_CANCELED.
        if (saved) {
            Intent data =new Intent();
            // This is the field text, trimmed, matching the value that was sent.
            data.putExtra(PrefsStore.USERNAME_KEY, usernameInput.getText().toString().trim());
            setResult(RESULT_OK, data);
        }
        finish();
    }

    public static void start(Navigator context, String currentUsername) {
        Bundle data = new Bundle();
        data.putString("username", currentUsername);
        context.navigateWithExtras(SetUsernameActivity.class, data);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity.
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewBack:
                finishWithResult();
                break;
            case R.id.buttonSave:
                // A non-empty field goes to checkUsername, which trims it. An empty one only shows
                // the error message.
                if (usernameInput.getText().length() > 0) {
                    checkUsername();
                } else
                    getHelper().showMessage(getString(R.string.err_empty_username));
                break;
        }

    }
}
