/*
 * A form that changes the account password. A tap on the change button first checks the three
 * fields locally, then disables the button and sends the old and new passwords through the API.
 * Every outcome of the request enables the button again and records an analytics result. Success
 * clears the fields, and dismissing the alert closes the screen. The confirmation field is
 * compared only on the device and is not sent.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.ViewName;
import co.welmevia.analytics.events.Profile;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.ui.base.BaseActivity;
import app.model3.ChangePasswordRequest;
import app.dialog.DismissListener;

import retrofit2.Response;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    EditText      oldPasswordField;
    EditText      newPasswordField;
    EditText      confirmPasswordField;
    Button        changeButton;
    ImageView backButton;
    TextView titleText;



    /**
     * Only the old and new passwords go into the request; the confirmation has already been
     * matched in validateInputs.
     */
    private void submitPasswordChange() {

        ChangePasswordRequest model = new ChangePasswordRequest(oldPasswordField.getText().toString(),

        newPasswordField.getText().toString());

        // A service is created from the shared Retrofit client on each submit.
        RetrofitClient.getRetrofit().create(ShotApiService.class).changePassword(model)
                .enqueue(new ResponseCallback<Void>(this) {

                    @Override
                    protected void showError(String title, String message) {
                        // Re-enabling the button on failure lets the user correct the fields and
                        // submit again.
                        changeButton.setEnabled(true);
                        super.showError(title, message);
                        Analytics.profileChangePassword(Profile.State.Values.Failed);
                    }


                    @Override
                    public void onSuccess(Response response) {
                        changeButton.setEnabled(true);
                        // Clearing the fields on success drops the entered passwords from the form
                        // while the alert is open.
                        oldPasswordField.setText("");
                        newPasswordField.setText("");
                        confirmPasswordField.setText("");

                        getHelper().showAlert(getString(R.string.success),
                                getString(R.string.password_changed),
                                getString(R.string.ok),
                                new DismissListener() {
                                    @Override
                                    public void dismiss() {
                                        // The screen closes only when the user dismisses the
                                        // success alert.
                                        finish();
                                    }
                                });

                        Analytics.profileChangePassword(Profile.State.Values.Success);
                    }


                    @Override
                    protected void handleNetworkError(Throwable t) {
                        changeButton.setEnabled(true);
                        super.handleNetworkError(t);
                        Analytics.profileChangePassword(Profile.State.Values.Failed);
                    }
                });
    }

    /**
     * Both passwords must be 8 to 40 characters inclusive, so 7 characters fail and 40 pass. The
     * confirmation must be non-empty and exactly equal to the new password. The checks run in
     * order old, new, confirm, and only the first failure is shown.
     */
    private boolean validateInputs() {

        String oldPassword = oldPasswordField.getText().toString();
        String newPassword = newPasswordField.getText().toString();
        String newPasswordNonVerbose = confirmPasswordField.getText().toString();

        if (oldPassword.isEmpty() || oldPassword.length() < 8 || oldPassword.length() > 40) {

            getHelper().showMessage(getString(R.string.invalid_password));

            return false;
        }
        if (newPassword.isEmpty() || newPassword.length() < 8 || newPassword.length() > 40) {

            getHelper().showMessage(getString(R.string.invalid_password));

            return false;
        }
        if (newPasswordNonVerbose.isEmpty() || !newPasswordNonVerbose.equals(newPassword)) {

            getHelper().showMessage(getString(R.string.invalid_repassword));

            return false;
        }

        return true;

    }

    @Override
    public void onClick(View v) {
        // Both the change button and the back arrow use this one listener, told apart by view id.
        switch (v.getId()) {
            case R.id.buttonChangePassword:
                if (validateInputs()) {
                    // Disabling before the request stops a second tap from sending a duplicate;
                    // each callback enables it again.
                    changeButton.setEnabled(false);
                    submitPasswordChange();
                }
                break;
            case R.id.imageViewBack:onBackPressed();

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setViewName(ViewName.ChangePassword);

        setContentView(R.layout.activity_change_password);

        this.titleText  = (TextView)findViewById(R.id.textViewTitleActionbar);
        this.titleText.setText(getResources().getString(R.string.change_pass));
        this.oldPasswordField  = (EditText)findViewById(R.id.editTextOldPassword);
        this.oldPasswordField.setHint(getResources().getString(R.string.old_pass));
        this.newPasswordField  = (EditText)findViewById(R.id.editTextNewPassword);
        this.newPasswordField.setHint(getResources().getString(R.string.new_pass));
        this.confirmPasswordField  = (EditText)findViewById(R.id.editTextNewPasswordAgain);
        this.confirmPasswordField.setHint(getResources().getString(R.string.new_pass_again));
        this.changeButton  = (Button)findViewById(R.id.buttonChangePassword);
        this.changeButton.setText(getResources().getString(R.string.change_password));
        this.changeButton.setOnClickListener(this);

        this.backButton = findViewById(R.id.imageViewBack);
        backButton.setOnClickListener(this);
    }


}
