/*
 * Lets the user choose a new password and submit it. onCreate rebuilds a ResetPasswordRequest from
 * JSON in the "resetpass" intent extra. The reset button runs validateForm and calls resetPassword
 * only when it passes. resetPassword copies the typed password into that same request and enqueues
 * the API call. On success it shows a dialog whose dismissal closes the screen, so the request
 * must already be built in onCreate before any click.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.dialog.DismissListener;
import app.model3.ResetPasswordRequest;
import app.ui.base.BaseActivity;
import app.util.AppUtils;

import co.welmevia.analytics.ViewName;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Response;

public class ForgotPasswordActivity extends BaseActivity {

    TextView titleView;
    ImageView backButton;
    Button resetButton;
    EditText passwordInput;
    EditText repasswordInput;
    /**
     * Built from the "resetpass" extra in onCreate; resetPassword only overwrites the new
     * password, so any other fields the extra carried are sent unchanged.
     */
    private ResetPasswordRequest request;

    private void resetPassword() {
        // Reads the field at send time, which is the value validateForm has just checked in the
        // same click.
        request.setNewPassword(passwordInput.getText().toString());
        ShotApiService service = RetrofitClient.getRetrofit().create(ShotApiService.class);

        Call<Void> resetPasswordCall = service.resetPassword(request);
        resetPasswordCall.enqueue(new ResponseCallback<Void>(this) {
            @Override
            public void onSuccess(Response<Void> response) {
                // Only the success path is overridden here; the screen stays open until this
                // dialog is dismissed.
                getHelper().showMessageDialog(getString(R.string.success),
                        getString(R.string.updated_password),
                        getString(R.string.ok),
                        new DismissListener() {
                            @Override
                            public void dismiss() {
                                // Closing on dismiss returns the user to whatever launched this
                                // screen.
                                finish();
                            }
                        });
            }
        });
    }

    /**
     * Stops at the first failing field, so at most one error shows at a time. For example, "abc"
     * fails the length check and the confirmation is never compared.
     */
    private boolean validateForm() {
        String newPassword = passwordInput.getText().toString();
        String confirmPassword = repasswordInput.getText().toString();

        // Accepts 8 to 40 characters inclusive: 8 passes, 7 and 41 fail.
        if (newPassword.isEmpty() || newPassword.length() < 8 || newPassword.length() > 40) {
            passwordInput.setError(getString(R.string.invalid_password));
            return false;
        }

        // The comparison is exact and case-sensitive, so "Secret12" vs "secret12" is rejected.
        if (confirmPassword.isEmpty() || !confirmPassword.equals(newPassword)) {
            repasswordInput.setError(getString(R.string.invalid_repassword));
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewName(ViewName.ForgotPassword);
        setContentView(R.layout.activity_forgot_password);
        titleView = (TextView) findViewById(R.id.textViewTitleActionbar);
        titleView.setText(getResources().getString(R.string.reset_password));
        passwordInput = (EditText) findViewById(R.id.et_password_fp);
        passwordInput.setHint(getResources().getString(R.string.new_pass));

        repasswordInput = (EditText) findViewById(R.id.et_repassword_fp);
        repasswordInput.setHint(getResources().getString(R.string.new_pass_again));

        resetButton = (Button) findViewById(R.id.buttonResetPasswordFP);
        resetButton.setText(getResources().getString(R.string.reset_password));

        //deserialize request body
        String json = getIntent().getStringExtra("resetpass");
        // The anonymous subclass keeps the generic type available at runtime so Gson knows which
        // class to build.
        Type type = new TypeToken<ResetPasswordRequest>() {
        }.getType();
        request = AppUtils.createGson().fromJson(json, type);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateForm()) {
                    resetPassword();
                }
            }
        });

        backButton = (ImageView) findViewById(R.id.imageViewBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
