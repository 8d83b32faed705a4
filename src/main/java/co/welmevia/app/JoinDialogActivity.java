/*
 * Runs a multi-step phone sign-up and login flow inside a dialog-styled activity. JoinPresenter
 * keeps the current step, and submitCurrentStep sends the matching input to it. The presenter
 * answers through the JoinView callbacks set up in onCreate. Each callback either swaps which
 * input is visible (SMS code, PIN, birthday) or launches another screen (captcha page, photo
 * check, shot control). EventBus events from elsewhere can trigger a phone submit, deliver an API
 * result or close the dialog, and a local location broadcast resumes the flow while the step is
 * LOCATION. A static flag stops a second copy from opening until onDestroy clears it.
 */
package co.welmevia.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.events.Profile;
import co.welmevia.app.deeplink.DeepLinkHandler;
import co.welmevia.application.WAApplication;
import co.welmevia.helpers.LocationHelper;
import co.welmevia.service.location.LocationService;

import com.github.ialokim.phonefield.PhoneInputLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

import de.hdodenhof.circleimageview.CircleImageView;

import app.model.LoginResponse;
import app.actions.AppActions;
import app.actions.EventLogger;
import app.actions.JoinPresenter;
import app.model.auth.ChallengeResponse;
import app.model.invite.Inviter;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;
import app.dialog.ChoiceListener;
import app.dialog.DialogManager;
import app.dialog.FormListener;
import app.dialog.TwoFieldDialog;
import app.fileid.IntegrityPing;
import app.image.ImageHelper;
import app.util.DateUtils2;
import app.util.PermissionUtils;
import app.util.PrefsStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick handles every clickable view here by comparing view ids, and OTP completion feeds
 * the same submit path as the join button.
 */
public class JoinDialogActivity extends BaseActivity implements View.OnClickListener, OnOtpCompletionListener {

    private RelativeLayout joinBackground;
    private RelativeLayout inviterLayout;
    private TextView inviterMessageView;
    private TextView inviterTitleView;
    private CircleImageView inviterProfileImage;
    private Button joinButton;
    private TextView titleTextView;
    private TextView termsTextView;
    private PhoneInputLayout phoneInput;
    /**
     * Starts true, so the phone step can be submitted without touching the terms link; each tap on
     * that link flips it.
     */
    private boolean termsAccepted = true;
    /**
     * Stays null until the birthday picker returns a date, and is passed to onBirthdaySubmit as it
     * is.
     */
    private org.threeten.bp.OffsetDateTime birthday;

    private TextView didNotReceiveView;
    private TextView forgotView;
    TextView birthdayView;

    private TextInputLayout smsCodeLayout;
    private TextInputEditText smsCodeInput;
    private LinearLayout pinLayout;
    private OtpView otpView;
    private TextView pinHintView;

    /**
     * Created in onCreate; the EventBus handlers and the skip link check it for null before using
     * it.
     */
    private JoinPresenter joinPresenter;

    /**
     * Handled as a sticky event: the handler removes it and resubmits the current phone input.
     */
    public static class JoinRequestEvent {
    }

    public static class CloseJoinDialogPermanentEvent {
    }

    public static class CloseJoinDialogEvent {
    }

    /**
     * A null result is ignored by onHandleJoinApiResult.
     */
    public static class JoinApiResultEvent {
        public ChallengeResponse result;
    }

    // Guards against opening the dialog twice; reset in onDestroy
    private static boolean dialogShowing = false;

    /**
     * Opens the dialog only for a user who is not logged in and only if no copy is already flagged
     * as showing. The flag is set before navigating, so a second call made before the activity
     * starts is ignored.
     */
    public static void showJoinDialog(Navigator navigator) {
        if (navigator == null) return;
        if (!AppActions.isLoggedIn(navigator.getContext()) &&
                !JoinDialogActivity.dialogShowing) {
            dialogShowing = true;
            navigator.navigateForResultWithFlags(JoinDialogActivity.class, null,
                    PrefsStore.CODE_694,
                    true);
        }
    }

    /**
     * Registered in onCreate for PrefsStore.LOCATION_UPDATE_ACTION and ignored unless the
     * presenter is waiting on the LOCATION step. It then resumes the flow from the join result
     * saved earlier.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (joinPresenter.getStep().equals(JoinPresenter.JoinStep.LOCATION)) {
                // Expects a saved join result here, because its control type is read without a
                // null check.
                ChallengeResponse response = PrefsStore.getJoinResult(WAApplication.getAppContext());
                // Moves the presenter to the step the server asked for, so the submitCurrentStep
                // call below dispatches on that new step rather than on LOCATION.
                joinPresenter.goToStep(response.getControlType());
                // The spinner that showLocation put up is dismissed only once a location has been
                // stored; otherwise it stays visible.
                if (PrefsStore.getLocation(WAApplication.getAppContext()) != null)
                    getHelper().dismissProgress();
                submitCurrentStep();

            }
        }
    };

    private void handleLoginSuccess(LoginResponse result) {
        AppActions.onLoginSuccess(JoinDialogActivity.this, result);
    }

    private void enableJoinButton() {
        joinButton.setEnabled(true);
    }


    private void disableJoinButton() {
        joinButton.setEnabled(false);
    }

    /**
     * Each input step's callback calls this first and then reveals its own input, so at most one
     * of SMS code, PIN and birthday is visible.
     */
    private void hideJoinInputs() {
        smsCodeLayout.setVisibility(View.GONE);
        birthdayView.setVisibility(View.GONE);
        pinLayout.setVisibility(View.GONE);
    }

    /**
     * Each presenter submit returns true when it has sent a request; only then is a progress
     * spinner shown and the button disabled. The JoinView callbacks undo both when the reply
     * comes. Example: on the PIN step with "1234" typed, onShotSubmit(this, "1234") returning true
     * shows "please wait" and disables the button until showError or the next step's callback
     * enables it again.
     */
    public void submitCurrentStep() {
        boolean shouldDisable;
        switch (joinPresenter.getStep()) {
            case REQUEST:
                if (termsAccepted) {
                    shouldDisable = joinPresenter.submitPhone(phoneInput);
                } else {
                    shouldDisable = false;
                    getHelper().showLongToast(getString(R.string.string_accept_terms_and_conditions_warning_message));
                }
                break;
            case FIREBASE_CODE:
                shouldDisable = joinPresenter.onInputSubmit(smsCodeLayout);
                break;
            case CODE:
                shouldDisable = joinPresenter.onUsernameSubmit(smsCodeLayout);
                break;
            case PIN:
                shouldDisable = joinPresenter.onShotSubmit(this, otpView.getText().toString());
                break;
            // PHOTO and SHOT resend the phone number rather than any step-specific input.
            case PHOTO:
                shouldDisable = joinPresenter.submitPhone(phoneInput);
                break;
            case SHOT:
                shouldDisable = joinPresenter.submitPhone(phoneInput);
                break;
            case BIRTHDAY:
                shouldDisable = joinPresenter.onBirthdaySubmit(birthday);
                break;
            // These steps submit nothing from here. LOCATION continues through locationReceiver,
            // and CAPTCHA and IN_REVIEW through the opened web page.
            case LOCATION:
                shouldDisable = false;
                break;
            case IN_REVIEW:
                shouldDisable = false;
                break;
            case CAPTCHA:
                shouldDisable = false;
                break;
            default:
                shouldDisable = false;
        }
        if (shouldDisable) {
            getHelper().showProgress(getString(R.string.please_wait));
            disableJoinButton();
        }
    }

    /**
     * Builds the question from the phone field's current text below the chosen prompt. askIfMobile
     * picks the "is this a mobile number" wording, and false picks the "do you own it" wording,
     * which is what the did-not-receive link uses. Yes leads on to the carrier form, and cancel
     * does nothing.
     */
    public void showConfirmNumberDialog(boolean askIfMobile) {
        final String message;
        if (askIfMobile) {
            message = getResources().getString(R.string.confirm_number_is_mobile) + "\n\n" + phoneInput.getTextInputLayout().getEditText().getText();
        } else {
            message = getResources().getString(R.string.confirm_number_you_own) + "\n\n" + phoneInput.getTextInputLayout().getEditText().getText();
        }
        String title = getResources().getString(R.string.confirm_number);
        final String yesText = getResources().getString(R.string.yes);
        final String cancelText = getResources().getString(R.string.cancel);
        getHelper().showOptionAlert(DialogManager.isConfirmPhoneDialog,
                title,
                message,
                yesText,
                cancelText,
                false,
                new ChoiceListener() {
                    @Override
                    public void onContinue() {
                        showCarrierInfoDialog();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Asks for the carrier name and for how long the number has been used. Cancel dismisses the
     * form and records a cancel in analytics.
     */
    public void showCarrierInfoDialog() {
        TwoFieldDialog dialog = new TwoFieldDialog(this);
        dialog.showDialog(getResources().getString(R.string.confirm_share_title),
                getResources().getString(R.string.cancel),
                getResources().getString(R.string.send),
                getResources().getString(R.string.carrier_name),
                getResources().getString(R.string.how_long_using_number),
                new FormListener() {

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                        Analytics.profileSetValidationCode(Profile.State.Values.Cancel);
                    }

                    @Override
                    public void onConfirm(String data1, String data2) {
                        // Both fields are required: if either is null or empty, a toast is shown
                        // and the form stays open. Only a complete pair is logged, and only then
                        // is the form dismissed.
                        if (data1 == null || (data1 != null && data1.isEmpty()) || data2 == null || (data2 != null && data2.isEmpty())) {
                            JoinDialogActivity.this.
                                    getHelper().showLongToast(getResources().getString(R.string.empty_info_message));
                        } else {
                            EventLogger.logPhoneConfirm(data1, data2);
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onDateSelected(org.threeten.bp.OffsetDateTime date) {

                    }

                    @Override
                    public void onTextEntered(String text) {
                        //doNothing
                    }

                });
    }

    /**
     * Called when the OTP view is full. The PIN branch of submitCurrentStep reads the OTP text
     * itself, so nothing needs to be passed on.
     */
    @Override
    public void onOtpCompleted(String otp) {
        otpView.getText().toString();
        submitCurrentStep();
    }

    /**
     * Being sticky, an event posted before this activity subscribes is still delivered. It is
     * removed at once so it is handled only once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCallJoinApi(JoinRequestEvent event) {
        EventBus.getDefault().removeStickyEvent(JoinRequestEvent.class);
        if (joinPresenter != null && phoneInput != null)
            joinPresenter.submitPhone(phoneInput);
    }

    /**
     * Tapping the background closes the dialog, and the join button submits the current step. The
     * terms link opens the terms page and flips acceptance. The did-not-receive link starts the
     * ownership question, and the "forgot" link asks the presenter to skip the step.
     */
    @Override
    public void onClick(View v) {
        int control = v.getId();
        if (control == R.id.joinBackground) {
            finish();
        } else if (control == R.id.buttonJoin)
            submitCurrentStep();
        else if (control == R.id.tvTermsAndConditions) {
            AppActions.openWebView(JoinDialogActivity.this, getString(R.string.terms_url), getString(R.string.string_terms_and_conditions_header));
            // Each tap flips acceptance along with its check icon: true becomes false with the
            // unchecked image on the first tap, and true again with the checked image on the
            // second.
            if (termsAccepted) {
                termsAccepted = false;
                termsTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.login_accept_terms_and_condions_uncheck_image, 0);
            } else {
                termsAccepted = true;
                termsTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.login_accept_terms_and_condions_check_image, 0);
            }
        } else if (control == R.id.textViewDidnotReceive)
            showConfirmNumberDialog(false);
        else if (control == R.id.textViewJoinNext && joinPresenter != null)
            joinPresenter.skipStep();
    }

    /**
     * Not sticky: closes the dialog whatever the login state is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseJoinDialog(CloseJoinDialogEvent event) {
        finish();
    }

    /**
     * The sticky event is removed whether or not it acts, and it closes the dialog only when a
     * login is already stored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCloseJoinDialogPermanent(CloseJoinDialogPermanentEvent event) {
        EventBus.getDefault().removeStickyEvent(CloseJoinDialogPermanentEvent.class);
        if (AppActions.isLoggedIn(WAApplication.getAppContext()))
            finish();
    }

    /**
     * Binds the views in the phone-entry state: the phone field is shown, and the SMS code, PIN
     * and birthday inputs start hidden. The presenter is created after all views exist because its
     * callbacks use them, and the location receiver is registered last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_dialog);
        joinBackground = findViewById(R.id.joinBackground);
        joinBackground.setOnClickListener(this);

        titleTextView = findViewById(R.id.tvJoinTitle);
        titleTextView.setText(R.string.enter_your_mobile_number);

        phoneInput = findViewById(R.id.phone_input);
        phoneInput.setAutoFill(true);
        phoneInput.setAutoFormat(true);
        phoneInput.setHint(R.string.phone_number);

        joinButton = findViewById(R.id.buttonJoin);
        joinButton.setText(R.string.join_button_text);
        joinButton.setOnClickListener(this);

        termsTextView = findViewById(R.id.tvTermsAndConditions);
        termsTextView.setText(R.string.string_accept_terms_and_conditions);
        termsTextView.setOnClickListener(this);

        didNotReceiveView = findViewById(R.id.textViewDidnotReceive);
        didNotReceiveView.setText(R.string.not_receive_sms);
        didNotReceiveView.setOnClickListener(this);

        forgotView = (TextView) findViewById(R.id.textViewJoinNext);
        // The text is set again with the missing item filled in when the PIN or birthday step
        // shows the link.
        forgotView.setText(R.string.i_forgot_my);
        forgotView.setOnClickListener(this);

        smsCodeLayout = findViewById(R.id.inputLayoutSmsCode);
        smsCodeLayout.setVisibility(View.GONE);
        smsCodeInput = findViewById(R.id.editTextSMSCode);
        smsCodeInput.setVisibility(View.GONE);

        inviterLayout = findViewById(R.id.inviterLayout);
        inviterMessageView = findViewById(R.id.inviterMessage);
        inviterTitleView = findViewById(R.id.inviterTitle);
        inviterProfileImage = findViewById(R.id.inviterProfile);
        pinLayout = findViewById(R.id.linearLayoutJoinPin);
        pinLayout.setVisibility(View.GONE);
        otpView = findViewById(R.id.pinviewOtpView);
        otpView.setOtpCompletionListener(this);
        pinHintView = findViewById(R.id.tvPinHint);

        birthdayView = (TextView) findViewById(R.id.textviewBirthday);
        birthdayView.setHint(getString(R.string.enter_birthday));
        birthdayView.setVisibility(View.GONE);
        // Opens the birthday picker on ACTION_DOWN. Returning true consumes every touch event, so
        // the TextView never handles them itself. A picked date is stored in birthday and shown as
        // yyyy/MM/dd.
        birthdayView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    getHelper().showBirthdayPicker(getString(R.string.birthday), null, new FormListener() {
                        @Override
                        public void onCancel() {
                            getHelper().dismissValidation();
                        }

                        @Override
                        public void onDateSelected(org.threeten.bp.OffsetDateTime date) {
                            birthday = date;
                            birthdayView.setText(DateUtils2.formatWithPattern(date, "yyyy/MM/dd"));
                            getHelper().dismissValidation();
                        }

                        @Override
                        public void onConfirm(String data1, String data2) {
                        }

                        @Override
                        public void onTextEntered(String text) {
                            //doNothing
                        }
                    });
                }
                return true;
            }
        });

        // The presenter calls these for each server reply. Most of them dismiss the spinner and
        // re-enable the button that submitCurrentStep disabled, then log the step with the phone
        // number.
        joinPresenter = new JoinPresenter(this, new JoinPresenter.JoinView() {

            @Override
            public void showError(String errorMessage) {
                enableJoinButton();
                getHelper().dismissProgress();
                getHelper().showLongToast(errorMessage);
                Analytics.joinFail(joinPresenter.getPhoneNumber(), errorMessage);
            }

            @Override
            public void showFirebaseCode() {
                getHelper().dismissProgress();
                enableJoinButton();
                hideJoinInputs();
                titleTextView.setText(getString(R.string.enter_sms_code));
                smsCodeLayout.setVisibility(View.VISIBLE);
                smsCodeInput.setVisibility(View.VISIBLE);
                smsCodeInput.setHint(R.string.sms_code);
                smsCodeInput.requestFocus();
                didNotReceiveView.setVisibility(View.VISIBLE);
                forgotView.setVisibility(View.GONE);
                Analytics.joinType(JoinPresenter.JoinStep.FIREBASE_CODE, joinPresenter.getPhoneNumber());
            }

            @Override
            public void showCaptcha() {
                getHelper().dismissProgress();
                EventBus.getDefault().postSticky(new WelmeVia.LocationRequestEvent());
                if (PermissionUtils.hasLocationPermission() && LocationHelper.isGpsEnabled()) {
                    LocationService.startBalancedAccuracy();
                }
                ChallengeResponse loginResult = PrefsStore.getJoinResult(WAApplication.getAppContext());
                WebViewActivity.openCaptcha(JoinDialogActivity.this, loginResult.getUrl());

                enableJoinButton();
                didNotReceiveView.setVisibility(View.GONE);
                forgotView.setVisibility(View.GONE);
                Analytics.joinType(JoinPresenter.JoinStep.CAPTCHA, joinPresenter.getPhoneNumber());
            }

            @Override
            public void showInReview() {
                ChallengeResponse challengeResponse = PrefsStore.getJoinResult(WAApplication.getAppContext());
                WebViewActivity.openCaptcha(JoinDialogActivity.this, challengeResponse.getUrl());

                enableJoinButton();
                didNotReceiveView.setVisibility(View.GONE);
                forgotView.setVisibility(View.GONE);
                Analytics.joinType(JoinPresenter.JoinStep.IN_REVIEW, joinPresenter.getPhoneNumber());
            }

            @Override
            public void showPhoto() {
                getHelper().dismissProgress();
                ChallengeResponse challengeResponse = PrefsStore.getJoinResult(WAApplication.getAppContext());
                PhotoCheckpointActivity.startFromJoin(JoinDialogActivity.this, challengeResponse.getMessage(), true);
                enableJoinButton();
                Analytics.joinType(JoinPresenter.JoinStep.PHOTO, joinPresenter.getPhoneNumber());
            }

            @Override
            public void showSmsCode() {
                getHelper().dismissProgress();
                enableJoinButton();
                hideJoinInputs();
                titleTextView.setText(getString(R.string.enter_sms_code));
                smsCodeLayout.setVisibility(View.VISIBLE);
                smsCodeInput.setVisibility(View.VISIBLE);
                smsCodeInput.setHint(R.string.sms_code);
                smsCodeInput.requestFocus();
                didNotReceiveView.setVisibility(View.VISIBLE);
                forgotView.setVisibility(View.GONE);
                Analytics.joinType(JoinPresenter.JoinStep.CODE, joinPresenter.getPhoneNumber());
            }

            @Override
            public void showInviter(Inviter inviter) {
                inviterLayout.setVisibility(View.VISIBLE);
                inviterTitleView.setText(getString(R.string.inviter_title, inviter.getInviterName()));
                String text = inviter.getInviterText();
                inviterMessageView.setText(text == null || text.isEmpty() ? getString(R.string.string_default_invitation_text) : text);
                ImageHelper.loadProfile(inviter, inviterProfileImage);
            }

            @Override
            public void showShot() {
                getHelper().dismissProgress();
                ChallengeResponse challengeResponse = PrefsStore.getJoinResult(WAApplication.getAppContext());
                JoinShotControlActivity.start(JoinDialogActivity.this, challengeResponse.getMessage(), phoneInput.getPhoneNumberE164());
                enableJoinButton();
                Analytics.joinType(JoinPresenter.JoinStep.SHOT, joinPresenter.getPhoneNumber());
            }

            @Override
            public void showLocation() {
                getHelper().dismissProgress();
                EventBus.getDefault().postSticky(new WelmeVia.LocationRequestEvent());
                if (PermissionUtils.hasLocationPermission() && LocationHelper.isGpsEnabled()) {
                    LocationService.startBalancedAccuracy();
                    getHelper().showProgress(getResources().getString(R.string.trying_location));
                }
                enableJoinButton();
                didNotReceiveView.setVisibility(View.GONE);
                forgotView.setVisibility(View.GONE);
                Analytics.joinType(JoinPresenter.JoinStep.LOCATION, joinPresenter.getPhoneNumber());
            }

            @Override
            public void showPin() {
                getHelper().dismissProgress();
                enableJoinButton();
                hideJoinInputs();
                titleTextView.setText(getString(R.string.enter_your_pin));
                pinLayout.setVisibility(View.VISIBLE);
                pinHintView.setText(getString(R.string.pin_palceholder));
                otpView.setCursorVisible(true);
                otpView.setKeyListener(new DigitsKeyListener());
                otpView.requestFocus();
                didNotReceiveView.setVisibility(View.GONE);
                forgotView.setVisibility(View.VISIBLE);
                // The "forgot" link is reused for the PIN and, in showBirthday, for the
                // birthday, with the missing item filled into the same string.
                forgotView.setText(getResources().getString(R.string.i_forgot_my, getResources().getString(R.string.pin)));
                Analytics.joinType(JoinPresenter.JoinStep.PIN, joinPresenter.getPhoneNumber());
            }

            @Override
            public void showBirthday() {
                getHelper().dismissProgress();
                enableJoinButton();
                hideJoinInputs();
                titleTextView.setText(getString(R.string.enter_birthday));
                birthdayView.setText(getString(R.string.enter_birthday));
                birthdayView.setVisibility(View.VISIBLE);
                didNotReceiveView.setVisibility(View.GONE);
                forgotView.setVisibility(View.VISIBLE);
                forgotView.setText(getResources().getString(R.string.i_forgot_my, getResources().getString(R.string.birthday)));
                Analytics.joinType(JoinPresenter.JoinStep.BIRTHDAY, joinPresenter.getPhoneNumber());
            }

            @Override
            public void showResponse(ChallengeResponse challengeResponse) {
                getHelper().dismissProgress();
                enableJoinButton();
                handleLoginSuccess(challengeResponse.getLoginInfo());
                DeepLinkHandler.initPreferences();
                IntegrityPing.send();
                setResult(RESULT_OK);
                Analytics.joinSuccess(joinPresenter.getPhoneNumber(),
                        challengeResponse.getLoginInfo().getUser().getId(), challengeResponse.getLoginInfo().getUser().getUsername());
                finish();
            }
        }, this);

        // Local broadcasts reach only receivers in this process; the receiver is unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter(PrefsStore.LOCATION_UPDATE_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        JoinDialogActivity.dialogShowing = false;
    }

    /**
     * Sticky, so a result posted while the dialog was not subscribed is still handled, once, after
     * which it is removed. The presenter then routes it to the matching JoinView callback.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHandleJoinApiResult(JoinApiResultEvent event) {
        EventBus.getDefault().removeStickyEvent(JoinApiResultEvent.class);
        ChallengeResponse result = event.result;
        if (result != null && joinPresenter != null)
            joinPresenter.handleResponse(result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PermissionUtils.hasLocationPermission() && LocationHelper.isGpsEnabled()) {
            LocationService.startBalancedAccuracy();
        }
    }
}
