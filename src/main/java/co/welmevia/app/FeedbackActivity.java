/*
 * Shows a form where the user writes feedback and sends it to the server, then closes the screen
 * on success. Each outcome, including leaving with the back button, is logged to analytics as
 * success, failure or cancel.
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
import app.model.FeedbackRequest;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;

import retrofit2.Response;

public class FeedbackActivity extends BaseActivity {

    private ImageView backButton;
    private EditText feedbackEdit;
    private Button sendButton;
    private TextView titleView;
    private TextView versionView;

    /**
     * Does nothing when the box is empty; otherwise it shows a loading dialog and sends the
     * trimmed text. On success the screen closes through onBackPressed, and on an error or network
     * failure the loading dialog is hidden before the error is shown.
     */
    private void sendFeedback() {
        if (feedbackEdit.getText().length() > 0) {
            getHelper().showLoading(getString(R.string.sending));
            RetrofitClient.getRetrofit().create(ShotApiService.class)
                .sendFeedback(new FeedbackRequest(feedbackEdit.getText().toString().trim()))
                .enqueue(new ResponseCallback<Void>(FeedbackActivity.this) {
                    @Override
                    protected void showError(String title, String message) {
                        Analytics.profileSendFeedback(Profile.State.Values.Failed);
                        getHelper().hideLoading();
                        super.showError(title, message);
                    }

                    @Override
                    public void onSuccess(Response<Void> response) {
                        getHelper().hideLoading();
                        Analytics.profileSendFeedback(Profile.State.Values.Success);
                        onBackPressed();
                    }

                    @Override
                    protected void handleNetworkError(Throwable error) {
                        Analytics.profileSendFeedback(Profile.State.Values.Failed);
                        getHelper().hideLoading();
                        super.handleNetworkError(error);
                    }
                });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewName(ViewName.Feedback);
        setContentView(R.layout.activity_feedback);
        titleView = ((TextView) findViewById(R.id.textViewTitleActionbar));
        titleView.setText(getResources().getString(R.string.feedback));
        feedbackEdit = ((EditText) findViewById(R.id.editTextFeedBack));
        feedbackEdit.setHint(getResources().getString(R.string.write_feedback));
        sendButton = ((Button) findViewById(R.id.buttonSendFeedback));
        sendButton.setText(getResources().getString(R.string.send_feedback));
        backButton = ((ImageView) findViewById(R.id.imageViewBack));

        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendFeedback();
            }
        });
        // Logs the feedback as cancelled before leaving, whether or not text was typed.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Analytics.profileSendFeedback(Profile.State.Values.Cancel);
                onBackPressed();
            }
        });

        // The version label is a fixed string set here in code.
        versionView = ((TextView) findViewById(R.id.tv_app_version));
        versionView.setText("v2.3");
    }

    public static void launch(final Navigator navigator) {
        navigator.navigateTo(FeedbackActivity.class);
    }
}
