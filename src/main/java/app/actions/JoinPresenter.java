/*
 * Drives a multi-step phone signup. submitPhone sends the number to the join endpoint, and each
 * ChallengeResponse reply goes through handleResponse. handleResponse either finishes the join,
 * stores the reply in PrefsStore and moves to the next step through goToStep, or shows its
 * message. Every later step builds a fresh SignupRequest with the saved phone number, referrer id
 * and location, and authenticates with the token from the stored join result. So submitPhone has
 * to succeed before any of them. The FIREBASE step goes through PhoneVerifier, and its callback
 * posts the token back to the server. A static joinStatus holds a separate device-eligibility
 * result.
 */
package app.actions;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model.auth.ChallengeResponse;
import app.model.auth.ChallengeType;
import app.model.auth.SignupRequest;
import app.model.invite.Inviter;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;
import app.util.DateUtils2;
import app.util.PrefsStore;
import app.util.prefs.ConfigPrefs;
import co.welmevia.analytics.Analytics;
import co.welmevia.app.JoinDialogActivity;
import co.welmevia.app.R;
import co.welmevia.app.deeplink.DeepLinkHandler;
import co.welmevia.application.WAApplication;

import com.github.ialokim.phonefield.PhoneInputLayout;
import com.google.android.material.textfield.TextInputLayout;

import retrofit2.Response;

public class JoinPresenter {
    private ShotApiService api;
    /**
     * Set only when submitPhone accepts a number, and null before that. Every later request copies
     * it.
     */
    private String phoneNumber;
    private JoinView view;
    private Navigator host;
    /**
     * Changed only by goToStep and by onCodeSent2. Views read it through getStep to know which
     * input is active.
     */
    private JoinStep step = JoinStep.REQUEST;
    /**
     * Filled only by sendPhoneNumber. goToStep reads its mobile number for the FIREBASE case. The
     * other submit methods use a local request of the same name instead.
     */
    private SignupRequest joinRequest = new SignupRequest();
    private BaseActivity activity;

    /**
     * Built in the constructor with the callback field. Field initializers run before the
     * constructor body, so the callback is already set when passed in.
     */
    private PhoneVerifier verifier;

    // last join status reported for this device
    private static JoinStatus joinStatus;

    /**
     * NONE is the reset value, and it stays in place when the device is logged in or the
     * eligibility call fails on the network.
     */
    public enum JoinStatus {
        NONE, JOINED_BEFORE, NOT_JOINED_BEFORE, FORBID_DEVICE;
    }

    /**
     * Mostly mirrors ChallengeType. REQUEST is the starting state, and FIREBASE_CODE is entered
     * only when the verifier reports the code was sent.
     */
    public enum JoinStep {
        REQUEST, CODE, FIREBASE_CODE, PIN, BIRTHDAY, LOCATION, CAPTCHA, PHOTO, SHOT, IN_REVIEW;
    }

    /**
     * Each method is called from a network or verifier callback, or from input validation, to
     * switch the visible screen or report a failure.
     */
    public interface JoinView {
        void showResponse(ChallengeResponse response);

        void showSmsCode();

        void showFirebaseCode();

        void showLocation();

        void showPin();

        void showBirthday();

        void showCaptcha();

        void showPhoto();

        void showShot();

        void showInReview();

        void showInviter(Inviter inviter);

        void showError(String errorMessage);
    }

    public JoinPresenter(Navigator host, JoinView view, BaseActivity activity) {
        this.host = host;
        this.view = view;
        api = RetrofitClient.getRetrofit().create(ShotApiService.class);
        this.activity = activity;
        verifier = new PhoneVerifier(activity, callback);
        // Runs last, because the invite lookup may call back into view.showInviter.
        loadSettings();
    }

    /**
     * Fills the shared joinRequest field rather than a local one, so goToStep can later read the
     * number for Firebase verification.
     */
    private void sendPhoneNumber(String phoneNumber) {
        this.joinRequest.setMobileNumber(phoneNumber);
        joinRequest.setCoordinate(PrefsStore.getLocation(WAApplication.getAppContext()));
        this.joinRequest.setReferrerId(ConfigPrefs.getInviterId(host.getContext()));
        api.join(joinRequest).enqueue(new ResponseCallback<ChallengeResponse>(host) {
            @Override
            protected void showError(String code, String message) {
                super.showError(code, message);
                // A NOT_MOBILE_NUMBER code opens the confirm-number dialog, but only when hosted
                // by a JoinDialogActivity. view.showError runs in every case.
                if ("NOT_MOBILE_NUMBER".equals(code) && activity instanceof JoinDialogActivity) {
                    ((JoinDialogActivity) activity).showConfirmNumberDialog(true);
                }
                view.showError(message);
            }

            @Override
            protected void onSuccess(Response<ChallengeResponse> response) {
                super.onSuccess(response);
                ChallengeResponse challengeResponse = response.body();
                challengeResponse.setControlType(response.body().getControlType());
                // The step change happens first, so any toast appears over the next screen.
                handleResponse(challengeResponse);
                // Both branches show the server message as a long toast when it is non-empty, so
                // the message is shown whatever the control type is.
                if (challengeResponse.getControlType() == null || (!challengeResponse.getControlType().equals(ChallengeType.SMS)
                        && !challengeResponse.getControlType().equals(ChallengeType.FIREBASE))) {
                    if (challengeResponse.getMessage() != null && !challengeResponse.getMessage().isEmpty()) {
                        activity.getHelper().showLongToast(challengeResponse.getMessage());
                    }
                } else if (challengeResponse.getMessage() != null && !challengeResponse.getMessage().isEmpty()) {
                    activity.getHelper().showLongToast(challengeResponse.getMessage());
                }
            }

            @Override
            protected void handleNetworkError(Throwable e) {
                super.handleNetworkError(e);
                view.showError(e.getMessage());
            }
        });
    }

    private void submitBirthday(org.threeten.bp.OffsetDateTime birthday) {
        SignupRequest joinRequest = new SignupRequest();
        // The date part only is sent, for example 2001-03-09 for a 9 March 2001 birthday.
        joinRequest.setBirthday(DateUtils2.formatWithPattern(birthday, "yyyy-MM-dd"));
        joinRequest.setMobileNumber(this.phoneNumber);
        joinRequest.setReferrerId(ConfigPrefs.getInviterId(host.getContext()));
        joinRequest.setCoordinate(PrefsStore.getLocation(WAApplication.getAppContext()));
        // Uses the token saved by the previous handleResponse, so this must follow a stored join
        // result.
        ChallengeResponse challengeResponse = PrefsStore.getJoinResult(WAApplication.getAppContext());
        api.submitJoinBirthday(challengeResponse.getToken(), joinRequest).enqueue(new ResponseCallback<ChallengeResponse>(host) {
            @Override
            protected void showError(String code, String message) {
                super.showError(code, message);
                view.showError(message);
            }

            @Override
            protected void onSuccess(Response<ChallengeResponse> response) {
                super.onSuccess(response);
                handleResponse(response.body());
            }

            @Override
            protected void handleNetworkError(Throwable e) {
                super.handleNetworkError(e);
                view.showError(e.getMessage());
            }
        });
    }

    /**
     * The entered text is sent as the verification code to the join-code endpoint.
     */
    private void submitUsername(String username) {
        SignupRequest joinRequest = new SignupRequest();
        joinRequest.setVerificationCode(username);
        joinRequest.setMobileNumber(this.phoneNumber);
        joinRequest.setReferrerId(ConfigPrefs.getInviterId(host.getContext()));
        joinRequest.setCoordinate(PrefsStore.getLocation(WAApplication.getAppContext()));
        ChallengeResponse challengeResponse = PrefsStore.getJoinResult(WAApplication.getAppContext());
        api.submitJoinCode(challengeResponse.getToken(), joinRequest).enqueue(new ResponseCallback<ChallengeResponse>(host) {
            @Override
            protected void showError(String code, String message) {
                super.showError(code, message);
                view.showError(message);
            }

            @Override
            protected void onSuccess(Response<ChallengeResponse> response) {
                super.onSuccess(response);
                handleResponse(response.body());
            }

            @Override
            protected void handleNetworkError(Throwable e) {
                super.handleNetworkError(e);
                view.showError(e.getMessage());
            }
        });
    }

    private void submitFirebaseCode(String code) {
        // No server call here. The result arrives later through callback.onToken or
        // callback.onError.
        verifier.verifyCode(code);
    }

    private void submitShot(String shotCode) {
        SignupRequest joinRequest = new SignupRequest();
        joinRequest.setPin(shotCode);
        joinRequest.setMobileNumber(this.phoneNumber);
        joinRequest.setReferrerId(ConfigPrefs.getInviterId(host.getContext()));
        joinRequest.setCoordinate(PrefsStore.getLocation(WAApplication.getAppContext()));
        ChallengeResponse jonResult = PrefsStore.getJoinResult(WAApplication.getAppContext());
        // A stored result without a token ends the flow. When an activity exists, it is finished
        // and no request is sent.
        if (jonResult != null && jonResult.getToken() == null) {
            if (activity != null) {
                activity.finish();
                return;
            }
        }
        api.submitJoinPin(jonResult.getToken(), joinRequest).enqueue(new ResponseCallback<ChallengeResponse>(host) {
            @Override
            protected void showError(String code, String message) {
                super.showError(code, message);
                view.showError(message);
            }

            @Override
            protected void onSuccess(Response<ChallengeResponse> response) {
                super.onSuccess(response);
                handleResponse(response.body());
            }

            @Override
            protected void handleNetworkError(Throwable e) {
                super.handleNetworkError(e);
                view.showError(e.getMessage());
            }
        });
    }

    /**
     * Only logged-out devices are checked. A true body gives NOT_JOINED_BEFORE, a false or null
     * body gives JOINED_BEFORE, and a server error gives FORBID_DEVICE. Network failure and
     * logged-in devices leave NONE.
     */
    public static void checkDeviceEligibility() {
        joinStatus = JoinStatus.NONE;
        Boolean isLoggedIn = AppActions.isLoggedIn(WAApplication.getAppInstance());
        if (!isLoggedIn) {
            RetrofitClient.getRetrofit().create(ShotApiService.class)
                    .isFirstJoin().enqueue(new ResponseCallback<Boolean>(null) {
                @Override
                protected void showError(String code, String message) {
                    super.showError(code, message);
                    joinStatus = JoinStatus.FORBID_DEVICE;
                }

                @Override
                protected void onSuccess(Response<Boolean> response) {
                    super.onSuccess(response);
                    joinStatus = response.body() != null && response.body() ? JoinStatus.NOT_JOINED_BEFORE : JoinStatus.JOINED_BEFORE;
                }

                @Override
                protected void handleNetworkError(Throwable e) {
                    super.handleNetworkError(e);
                }
            });
        }
    }

    private void loadSettings() {
        String sessionKey = DeepLinkHandler.getSessionKey();
        // The invite lookup runs only when a deep link left a non-empty session key. Only success
        // is overridden, and it passes the body straight to the view.
        if (sessionKey != null && !sessionKey.isEmpty())
            api.createInvite(sessionKey).enqueue(new ResponseCallback<Inviter>(null) {
                @Override
                public void onSuccess(Response<Inviter> response) {
                    view.showInviter(response.body());
                }
            });
    }

    /**
     * Same preconditions and token handling as submitShot, but it carries no step data and asks
     * the server for the next challenge.
     */
    public void skipStep() {
        SignupRequest joinRequest = new SignupRequest();
        joinRequest.setMobileNumber(this.phoneNumber);
        joinRequest.setReferrerId(ConfigPrefs.getInviterId(host.getContext()));
        joinRequest.setCoordinate(PrefsStore.getLocation(WAApplication.getAppContext()));
        ChallengeResponse jonResult = PrefsStore.getJoinResult(WAApplication.getAppContext());
        if (jonResult != null && jonResult.getToken() == null) {
            if (activity != null) {
                activity.finish();
                return;
            }
        }
        api.submitJoinNext(jonResult.getToken(), joinRequest).enqueue(new ResponseCallback<ChallengeResponse>(host) {
            @Override
            protected void showError(String code, String message) {
                super.showError(code, message);
                view.showError(message);
            }

            @Override
            protected void onSuccess(Response<ChallengeResponse> response) {
                super.onSuccess(response);
                handleResponse(response.body());
            }

            @Override
            protected void handleNetworkError(Throwable e) {
                super.handleNetworkError(e);
                view.showError(e.getMessage());
            }
        });
    }

    /**
     * Maps a server challenge type to a step and a screen. FIREBASE leaves the step unchanged and
     * starts code sending. The step becomes FIREBASE_CODE only in onCodeSent2. Unknown types
     * change nothing.
     */
    public void goToStep(ChallengeType next) {
        switch (next) {
            case SMS:
                step = JoinStep.CODE;
                view.showSmsCode();
                break;
            case FIREBASE:
                // Reads the number from the joinRequest field, which only sendPhoneNumber fills.
                verifier.sendVerificationCode(joinRequest.getMobileNumber());
                break;
            case PIN:
                step = JoinStep.PIN;
                view.showPin();
                break;
            case BIRTHDAY:
                step = JoinStep.BIRTHDAY;
                view.showBirthday();
                break;
            case LOCATION:
                step = JoinStep.LOCATION;
                view.showLocation();
                break;
            case SHOT:
                step = JoinStep.SHOT;
                view.showShot();
                break;
            case PHOTO:
                step = JoinStep.PHOTO;
                view.showPhoto();
                break;
            case CAPTCHA:
                step = JoinStep.CAPTCHA;
                view.showCaptcha();
                break;
            case IN_REVIEW:
                step = JoinStep.IN_REVIEW;
                view.showInReview();
                break;
            default:
                break;
        }
    }

    /**
     * Receives PhoneVerifier results. onToken exchanges the Firebase token for the next challenge
     * through the same handleResponse path as the other steps.
     */
    private PhoneVerifier.VerifyCallback callback = new PhoneVerifier.VerifyCallback() {
        @Override
        public void onToken(String token) {
            SignupRequest joinRequest = new SignupRequest();
            joinRequest.setFbToken(token);
            joinRequest.setMobileNumber(JoinPresenter.this.phoneNumber);
            joinRequest.setReferrerId(ConfigPrefs.getInviterId(host.getContext()));
            joinRequest.setCoordinate(PrefsStore.getLocation(WAApplication.getAppContext()));
            ChallengeResponse challengeResponse = PrefsStore.getJoinResult(WAApplication.getAppContext());
            api.submitJoinFirebase(challengeResponse.getToken(), joinRequest).enqueue(new ResponseCallback<ChallengeResponse>(host) {
                @Override
                protected void showError(String code, String message) {
                    super.showError(code, message);
                    view.showError(message);
                }

                @Override
                protected void onSuccess(Response<ChallengeResponse> response) {
                    super.onSuccess(response);
                    handleResponse(response.body());
                }

                @Override
                protected void handleNetworkError(Throwable e) {
                    super.handleNetworkError(e);
                    view.showError(e.getMessage());
                }
            });
        }

        @Override
        public void onError(String err) {
            view.showError(err);
        }

        @Override
        public void onCodeSent2() {
            step = JoinStep.FIREBASE_CODE;
            view.showFirebaseCode();
        }
    };

    public JoinStep getStep() {
        return step;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Has three outcomes. Login info means the join is complete, so the reply is stored and shown.
     * A control type means another step, so the reply is stored and the flow navigates. Otherwise
     * only a message is shown, and only if the message and an activity exist.
     */
    public void handleResponse(ChallengeResponse response) {
        if (response.getLoginInfo() != null) {
            PrefsStore.saveJoinResult(response, WAApplication.getAppContext());
            view.showResponse(response);
        } else if (response.getControlType() != null) {
            // Navigation uses the new LOCATION type first. The saved record then takes the new
            // reply with the previously stored control type. For example, a stored PIN result plus
            // a LOCATION reply with token T saves token T with type PIN.
            if (response.getControlType().equals(ChallengeType.LOCATION)) {
                ChallengeResponse storedResponse = PrefsStore.getJoinResult(WAApplication.getAppContext());
                goToStep(response.getControlType());
                storedResponse.setToken(response.getToken());
                response.setControlType(storedResponse.getControlType());
                PrefsStore.saveJoinResult(response, WAApplication.getAppContext());
            } else {
                // Saving before navigating means the FIREBASE path and later submits already see
                // the new token.
                PrefsStore.saveJoinResult(response, WAApplication.getAppContext());
                goToStep(response.getControlType());
            }
        } else {
            if (activity != null && response.getMessage() != null) {
                activity.getHelper().showLongToast(response.getMessage());
                view.showError(response.getMessage());
            }
        }
    }

    /**
     * Returns true only when a request was sent. Analytics.joinClick is called on every path, even
     * with a null field, passing whatever phoneNumber currently holds.
     */
    public boolean submitPhone(PhoneInputLayout number) {
        boolean hasPhoneNumber = false;
        if (number != null) {
            // numbers starting with +1555 are accepted even if the field reports them invalid
            if (number.isValid() || (number.getPhoneNumberE164() != null && number.getPhoneNumberE164().startsWith("+1555"))) {
                number.setError(null);
                // E.164 form, for example "+15551234567", which is stored and sent as-is.
                phoneNumber = number.getPhoneNumberE164();
                hasPhoneNumber = true;
                sendPhoneNumber(phoneNumber);
            } else {
                String errorMsg = WAApplication.getAppInstance().getString(R.string.invalid_phone_number);
                timber.log.Timber.e("Invalid Phone Number " + number.getPhoneNumberE164());
                view.showError(errorMsg);
                number.setError(errorMsg);
            }
        }
        Analytics.joinClick(phoneNumber, hasPhoneNumber);
        return hasPhoneNumber;
    }

    public boolean onBirthdaySubmit(org.threeten.bp.OffsetDateTime date) {
        // Only the year is compared. With a current year of N, a birth year of N−5 passes and N−4
        // is rejected, whatever the month. A null date is rejected.
        if ((date != null) && date.getYear() < org.threeten.bp.OffsetDateTime.now().getYear() - 4) {
            submitBirthday(date);
            return true;
        } else {
            String errMsg = host.getContext().getString(R.string.valid_birthday);
            host.getHelper().showLongToast(errMsg);
            view.showError(errMsg);
            return false;
        }
    }

    public boolean onUsernameSubmit(TextInputLayout input) {
        String username = input.getEditText().getText().toString();
        // Only an empty string is rejected; whitespace-only input is sent.
        if (!username.isEmpty()) {
            submitUsername(username);
            return true;
        } else {
            String errMsg = host.getContext().getString(R.string.err_empty_field);
            input.setError(errMsg);
            view.showError(errMsg);
            return false;
        }
    }

    public boolean onInputSubmit(TextInputLayout input) {
        String code = input.getEditText().getText().toString();
        if (!code.isEmpty()) {
            // The code goes to the Firebase verifier, not to the server.
            submitFirebaseCode(code);
            return true;
        } else {
            String errMsg = host.getContext().getString(R.string.err_empty_field);
            input.setError(errMsg);
            view.showError(errMsg);
            return false;
        }
    }

    /**
     * The host parameter shadows the field. The toast uses the parameter, while the error string
     * comes from the field's context.
     */
    public boolean onShotSubmit(Navigator host, String shotCode) {
        if (!shotCode.isEmpty()) {
            submitShot(shotCode);
            return true;
        } else {
            String errMsg = this.host.getContext().getString(R.string.err_empty_field);
            host.getHelper().showLongToast(errMsg);
            view.showError(errMsg);
            return false;
        }
    }
}
