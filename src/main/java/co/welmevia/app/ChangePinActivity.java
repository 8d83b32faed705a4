/*
 * Walks the user through setting or changing a PIN in up to three steps on a single OTP input: the
 * current PIN, a new PIN and a confirmation. The current-PIN step is skipped when the stored
 * profile has no PIN. Each completed entry moves the static currentState forward after a short
 * delay, and showState redraws the input for that step. A matching confirmation sends all three
 * values through the API while submitting stops further redraws. Success marks the stored profile
 * as having a PIN, and failure restarts the flow at the first step.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.os.Handler;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.welmevia.analytics.ViewName;
import co.welmevia.application.WAApplication;

import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model4.PinChange;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;
import app.model3.UserProfile;
import app.dialog.DismissListener;
import app.util.PrefsStore;

import retrofit2.Response;

public class ChangePinActivity extends BaseActivity implements OnOtpCompletionListener {

    TextView titleText;
    TextView stateLabel;
    ImageView backButton;
    OtpView pinView;

    public static int stateCurrent = 1;
    public static int stateNew = 2;
    public static int stateConfirm = 3;

    /**
     * Static, so it is shared by every instance of this screen; onCreate resets it, and 0 matches
     * none of the steps.
     */
    public static int currentState = 0;

    /**
     * Entries are kept across steps; showState clears the entry for the step being shown and every
     * later one, so going back discards them.
     */
    String currentPin,newPin,confirmPin;

    UserProfile userSettings;

    /**
     * True from a matched confirmation until the request fails, and it stops onOtpCompleted from
     * redrawing the input meanwhile.
     */
    boolean submitting = false;

    /**
     * For stateNew it clears the new and confirmation entries but keeps the current PIN. A value
     * that matches no step only resets the input. The input is then emptied, limited to digits and
     * focused.
     */
    public void showState(int state){

        if(state == stateCurrent){
            stateLabel.setText(getResources().getString(R.string.enter_your_current_pin));
            currentPin = null;
            newPin = null;
            confirmPin = null;
        }
        else if(state == stateNew){
            stateLabel.setText(getResources().getString(R.string.enter_a_new_pin));
            newPin = null;
            confirmPin = null;
        }
        else if(state == stateConfirm){
            stateLabel.setText(getResources().getString(R.string.confirm_new_pin));
            confirmPin = null;
        }

        pinView.setVisibility(View.INVISIBLE);
        stateLabel.setVisibility(View.INVISIBLE);
        pinView.setText("");
        pinView.setVisibility(View.VISIBLE);
        stateLabel.setVisibility(View.VISIBLE);
        pinView.setKeyListener(new DigitsKeyListener());


        pinView.requestFocus();



    }

    /**
     * The delayed task reads the input's text when it runs, not the s argument.
     */
    @Override
    public void onOtpCompleted(String s) {

        // short delay so the last entered digit stays visible before the next step
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Skips the step change if the screen is already closing when the delay ends.
                if (!isFinishing()) {
                    if (currentState == stateCurrent) {
                        currentPin = pinView.getText().toString();
                        // The current PIN is not checked here; the API request decides whether it
                        // is correct.
                        currentState = stateNew;
                    }
                    else if (currentState == stateNew) {
                        newPin = pinView.getText().toString();

                        if (!newPin.isEmpty())
                            currentState = stateConfirm;
                        else
                            getHelper().showMessage(getString(R.string.please_enter_new_pin));
                    }
                    else if (currentState == stateConfirm) {
                        confirmPin = pinView.getText().toString();

                        if (!confirmPin.isEmpty()) {
                            // The state stays at confirm; validateConfirm either starts the
                            // request or sends the flow back to the new-PIN step.
                            currentState = stateConfirm;
                            validateConfirm();
                        }
                        else {
                            getHelper().showMessage(getString(R.string.please_enter_confirm_pin));
                        }

                    }
                    // While a request is running, the filled input is left on screen until the
                    // response arrives.
                    if(!submitting) {
                        showState(currentState);
                    }
                }
            }
        },800);


    }

    /**
     * A mismatch such as new 1234 and confirm 1243 shows a message and returns to the new-PIN
     * step, with the current PIN kept.
     */
    private boolean validateConfirm() {

        if (!confirmPin.equals(newPin)) {

            getHelper().showMessage(getString(R.string.pin_not_match));
            currentState = stateNew;
            showState(currentState);
            return false;
        }

        submitting = true;
        submitPin();

        return true;
    }



    /**
     * For a user with no PIN, currentPin is never assigned, so the old PIN goes out as null.
     */
    private void submitPin() {

        PinChange pinChanges = new PinChange();
        pinChanges.setOldPin(currentPin);
        pinChanges.setNewPin(newPin);
        pinChanges.setNewPin2(confirmPin);


        // Every callback hides this progress indicator before doing anything else visible.
        getHelper().showProgress(getString(R.string.please_wait));
        RetrofitClient.getRetrofit().create(ShotApiService.class).changePin(pinChanges)
                .enqueue(new ResponseCallback<Void>(this) {

                    @Override
                    protected void showError(String title, String message) {
                        super.showError(title, message);

                        getHelper().hideProgress();



                        getHelper().showAlert(getString(R.string.error),
                                message,
                                getString(R.string.ok),
                                new DismissListener() {
                                    @Override
                                    public void dismiss() {
                                        // After an error, the flow restarts from its first step
                                        // and accepts input again.
                                        currentState = userSettings.isHasPin() ? stateCurrent : stateNew;
                                        submitting = false;
                                        showState(currentState);

                                    }
                                });

                    }


                    @Override
                    public void onSuccess(Response response) {

                        getHelper().hideProgress();

                        // Saving hasPin means the next visit starts at the current-PIN step.
                        userSettings.setHasPin(true);
                        PrefsStore.saveUser(userSettings, WAApplication.getAppContext());

                        getHelper().showAlert(getString(R.string.success),
                                getString(R.string.pin_changed),
                                getString(R.string.ok),
                                new DismissListener() {
                                    @Override
                                    public void dismiss() {
                                        finish();
                                    }
                                });
                    }


                    @Override
                    protected void handleNetworkError(Throwable t) {
                        super.handleNetworkError(t);

                        getHelper().hideProgress();

                        // A network failure restarts the flow right away, without waiting for a
                        // dialog to be dismissed.
                        currentState = userSettings.isHasPin() ? stateCurrent : stateNew;
                        submitting = false;
                        showState(currentState);

                    }
                });
    }

    public static void start(Navigator navigator) {

        navigator.launchIntent(ChangePinActivity.class, null, null, true);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setViewName(ViewName.ChangePin);

        setContentView(R.layout.activity_change_pin);

        this.titleText  = (TextView)findViewById(R.id.textViewTitleActionbar);
        this.titleText.setText(getResources().getString(R.string.set_pin));

        this.stateLabel = (TextView)findViewById(R.id.textViewpinStateTitle);


        // Resets the static state that a previous instance may have left behind.
        currentState  = stateCurrent;



        this.pinView = findViewById(R.id.pinviewOtpView);

        pinView.setCursorVisible(true);
        pinView.setKeyListener(new DigitsKeyListener());

        pinView.setOtpCompletionListener(this);

        this.backButton = findViewById(R.id.imageViewBack);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The stored profile decides the first step here, and the request callbacks use it again
        // after a response.
        this.userSettings = PrefsStore.getUser(WAApplication.getAppContext());


        // without an existing PIN there is no current PIN to ask for
        if(!userSettings.isHasPin()) {

            currentState = stateNew;

        }
        showState(currentState);


    }


}
