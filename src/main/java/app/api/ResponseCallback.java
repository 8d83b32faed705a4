/*
 * Retrofit callback that first dismisses the view's progress indicator and then routes each
 * outcome. Successful responses go to onSuccess. Error responses are decoded into ErrorResponse
 * with the shared Retrofit converter and dispatched by error code to checkpoint screens, a profile
 * prompt, alerts or toasts. Transport failures reach handleNetworkError. Because onResponse and
 * onFailure are final, subclasses change behaviour by overriding onSuccess, showError and
 * handleNetworkError. Every UI call is skipped when the view is null.
 */
package app.api;

import co.welmevia.app.PhotoCheckpointActivity;
import co.welmevia.app.R;
import co.welmevia.app.WebViewActivity;
import co.welmevia.application.WAApplication;

import app.actions.AppActions;
import app.dialog.ChoiceListener;
import app.dialog.DialogManager;
import app.dialog.DismissListener;
import app.ui.base.Navigator;

import java.lang.annotation.Annotation;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Standard implementation of a Callback class.
 *
 * @param <T> Response type.
 */
public class ResponseCallback<T> implements Callback<T> {

    /** Current parent view. */
    private Navigator view;

    /**
     * Explicit parameterized constructor.
     *
     * @param view the current parent view.
     */
    public ResponseCallback(Navigator view) {
        // May be null; every use below checks for that before touching the UI.
        this.view = view;
    }

    /**
     * Called when response status is success.
     *
     * @param response The response.
     */
    protected void onSuccess(Response<T> response) {
        // <- Subclasses should handle.
    }

    /**
     * Evaluates the response error codes.
     *
     * @param errorCode    The error code.
     * @param errorMessage The error message.
     * @param redirectUrl  The provided redirection URL.
     */
    private void handleErrorCode(String errorCode, String errorMessage, String redirectUrl) {

        // Only reached with a non-null, non-empty code and message, because onResponse filters the
        // rest out first.
        switch (errorCode) {
            case "SMS_CHECKPOINT":
            case "EMAIL_CHECKPOINT":
            case "IN_REVIEW_CHECKPOINT":
            case "CAPTCHA_CHECKPOINT":
                if (view != null) {
                    // Without a redirect URL the checkpoint falls back to showError, whose default
                    // branch toasts the message: code SMS_CHECKPOINT with message "Verify your
                    // phone" shows that text as a long toast.
                    if (redirectUrl == null) {
                        showError(errorCode, errorMessage);
                    } else
                        WebViewActivity.openCheckPoint(view, redirectUrl);
                }
                break;
            case "PHOTO_CHECKPOINT":
                // Needs only the view, not its helper.
                if (view != null)
                    PhotoCheckpointActivity.startWithDescription(view, errorMessage);
                break;
            case "PROFILE_INFORMATION_MISSING":
                if (view != null && view.getHelper() != null) {
                    // Continue opens profile editing; cancel does nothing here.
                    view.getHelper().showOptionAlert(DialogManager.profileInfoRequired,
                                                     WAApplication.getAppInstance().getString(R.string.warning),
                                                     errorMessage,
                                                     WAApplication.getAppInstance() .getString(R.string.ok),
                                                     WAApplication.getAppInstance().getString(R.string.cancel),
                                                     false,
                                                     new ChoiceListener() {
                                                         @Override
                                                         public void onContinue() {
                                                             AppActions.openEditProfile(view);
                                                         }
                                                         @Override
                                                         public void onCancel() {}
                                                     });
                }
                break;
            // Every other code, including BLOCKED and ADMIN_BLOCKED, goes straight to showError.
            default:
                showError(errorCode, errorMessage);
                break;
        }
    }

    /**
     * Shows the appropriate error message to the user.
     *
     * @param errorCode    The error code.
     * @param errorMessage The error message.
     */
    protected void showError(String errorCode, String errorMessage) {
        switch (errorCode) {
            case "BLOCKED":
                if (view != null && view.getHelper() != null)
                    view.getHelper().showLongToast(errorMessage);
                break;
            case "ADMIN_BLOCKED":
                if (view != null && view.getHelper() != null) {
                    // Markers are refreshed before the alert appears, not when it is dismissed;
                    // the screen closes only from the dismiss callback.
                    AppActions.refreshMarkers();
                    view.getHelper().showAlertWithCallback(WAApplication.getAppInstance().getString(R.string.error), errorMessage,
                            WAApplication.getAppInstance().getString(R.string.ok), new DismissListener() {
                                @Override
                                public void dismiss() {
                                    AppActions.closeScreen(view);
                                }
                            });
                }
                break;
            default:
                if (view != null && view.getHelper() != null) {
                    // A message that merely repeats the code is suppressed, compared
                    // case-insensitively with a fixed US locale so the device language cannot
                    // change the result: code "RATE_LIMIT" with message "rate_limit" shows
                    // nothing, while "Too many requests" is toasted.
                    if (!errorMessage.toLowerCase(Locale.US).equals(errorCode.toLowerCase(Locale.US)))
                        view.getHelper().showLongToast(errorMessage);
                }
                break;
        }
    }

    /**
     * Shows a no-connection message when the request failed because of a network error.
     */
    protected void handleNetworkError(Throwable throwable) {
        // Only these two exception types give feedback; timeouts, HTTP errors and decoding
        // failures pass silently unless a subclass overrides this.
        if ((throwable instanceof UnknownHostException) || (throwable instanceof ConnectException)) {
            String noConnection = WAApplication.getAppContext().getString(R.string.no_connection);
            if (view != null && view.getHelper() != null)
                view.getHelper().showShortToast(noConnection);
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        timber.log.Timber.d("Request URL onFailure " + call.request().url().url().toString());
        if (view != null && view.getHelper() != null)
            view.getHelper().dismissProgress();
        timber.log.Timber.e(t);
        handleNetworkError(t);
    }

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        // Progress is dismissed before any branch, so it disappears on success and error alike.
        if (view != null && view.getHelper() != null)
            view.getHelper().dismissProgress();

        timber.log.Timber.d("Request URL " + response.raw().request().url().toString());

        if (response.isSuccessful()) {
            onSuccess(response);
        } else {
            timber.log.Timber.i("Response Code " + response.code());

            // The error body is decoded with the same Gson converter used for successful bodies,
            // taken from the shared Retrofit instance.
            Converter converter = RetrofitClient.getRetrofit().responseBodyConverter(ErrorResponse.class, new Annotation[0]);
            try {
                // Any decoding failure, or a null ErrorResponse reaching the getters below, ends
                // in the catch block.
                ErrorResponse errorResponse = (ErrorResponse) converter.convert(response.errorBody());
                String errorCode = errorResponse.getErrorCode();
                String errorMessage = errorResponse.getErrorMessage();

                timber.log.Timber.e("ErrorCode:"+errorCode);

                // Incomplete errors become an HttpException, which the default handleNetworkError
                // ignores, so the user sees nothing.
                if(errorCode == null || errorMessage == null || (errorCode.isEmpty() || errorMessage.isEmpty())) {
                    handleNetworkError(new HttpException(response));
                } else {
                    handleErrorCode(errorResponse.getErrorCode(), errorResponse.getErrorMessage(), errorResponse.getRedirectUrl());
                }
            } catch (Exception e) {
                timber.log.Timber.e(e);
                // Decoding errors are not connection errors either, so by default this shows
                // nothing.
                handleNetworkError(e);
            }
        }
    }
}
