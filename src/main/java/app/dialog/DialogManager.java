/*
 * Builds and shows an activity's dialogs from layout resources: one- and two-button alerts, forms
 * for codes, dates, phone numbers, payment addresses and gift messages, an indeterminate progress
 * dialog, and toasts. Each dialog kind lives in one slot (alertDialog, validationDialog or
 * progressDialog), and each show call for a slot first dismisses what that slot holds, so at most
 * one dialog of each kind is open. Buttons are told apart by a "YES" or "NO" tag and usually share
 * one DialogClickListener, which is handed the form views and the caller's listener. The forms
 * with a countdown share countDownTimer, which closes the validation slot after five minutes. Most
 * public methods near the end only forward to the methods above.
 */
package app.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import co.welmevia.app.R;
import co.welmevia.application.WAApplication;
import co.welmevia.helpers.CustomDatePicker;

import com.github.ialokim.phonefield.PhoneInputLayout;

import app.image.ImageHelper;
import app.ui.base.BaseActivity;
import app.util.AppUtils;
import app.util.prefs.ConfigPrefs;
import app.log.Logger;
import ui.notice.toast.styled.StyledToast;

import java.util.Calendar;
import java.util.Date;

public class DialogManager {

    private Dialog alertDialog;
    private Dialog validationDialog;
    private BaseActivity host;
    private ProgressDialog progressDialog;
    /**
     * Preference keys by dialog name. Nothing in this class reads them; they fit the key argument
     * of the switch and option alerts, which is passed on to ConfigPrefs.
     */
    public static String preDeleteShot = "PreDeleteShot";
    public static String cancelRequest = "CancelRequest";
    public static String deleteShot = "DeleteShot";
    public static String boostShot = "BoostShot";
    public static String deleteComment = "DeleteComment";
    public static String unBlockRequest = "UnBlockRequest";
    public static String rateApp = "RateApp";
    public static String enjoyApp = "EnjoyApp";
    public static String deleteChat = "DeleteChat";
    public static String deleteChatDetail = "DeleteChatDetail";
    public static String hideNotification = "HideNotification";
    public static String profileInfoRequired = "ProfileInfoRequired";
    public static String purchaseDialog = "PurchaseDialog";
    public static String pendingCancel = "PendingCancel";
    public static String saveGallery = "SaveGallery";
    public static String changeGallery = "ChangeGallery";
    public static String wowAction = "WowAction";
    public static String notifyFriends = "NotifyFriends";
    public static String logoutApp = "LogoutApp";
    public static String olderShots = "OlderShots";
    public static String expireShots = "ExpireShots";
    public static String isConfirmPhoneDialog = "IsConfirmPhoneDialog";

    /**
     * The one countdown for form dialogs. Only one runs at a time, because each new one is
     * preceded by cancelTimer and dismissValidation stops it.
     */
    private CountDownTimer countDownTimer;

    /**
     * host may be null; every show method then returns without building a dialog.
     */
    public DialogManager(BaseActivity host) {
        this.host = host;
    }

    /**
     * Setting the field to null after cancel lets later calls skip the cancel and marks that no
     * countdown is pending.
     */
    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Shared builder for all alerts. The layout must hold every view id looked up below, since
     * each is used without a null check. When checkbox is true and ConfigPrefs.isDialogShown
     * returns false for key, no dialog appears. Instead the ChoiceListener gets onContinue and the
     * DismissListener gets dismiss directly.
     */
    private void showAlert(final String key, final int layout, String title, String message, String btnOk,
                           String btnCancel, String iconUrl, boolean checkbox, final boolean cancelable,
                           final DialogClickListener yesNoOption) {
        // Reads the flag through the application instance, while the switch below writes it
        // through host, both under the same key. The alert-only wrappers pass a null key but
        // always with checkbox false, so a null key never reaches ConfigPrefs.
        if (checkbox && !ConfigPrefs.isDialogShown(WAApplication.getAppInstance(), key)) {
            if (yesNoOption != null && yesNoOption.getChoiceListener() != null) {
                // Each callback is preceded by dismissAlert, so an alert still open from an
                // earlier call is closed before it runs. With both listeners set, onContinue runs
                // first.
                dismissAlert();
                yesNoOption.getChoiceListener().onContinue();
            }
            if (yesNoOption != null && yesNoOption.getDismissListener() != null) {
                dismissAlert();
                yesNoOption.getDismissListener().dismiss();
            }
            return;
        }
        // This check comes after the preference shortcut, so the listeners above still fire even
        // when the activity is finishing.
        if (host == null || host.isFinishing()) return;
        dismissAlert();
        alertDialog = new Dialog(host);
        alertDialog.setContentView(layout);
        // If getWindow() returns null, nothing is configured and the dialog is never shown, though
        // it stays in the slot.
        if (alertDialog != null && alertDialog.getWindow() != null) {
            if (host == null) return;
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            alertDialog.setCancelable(cancelable);
            TextView title_header = ((TextView) alertDialog.findViewById(R.id.tv_title_alert_warn));
            TextView description = ((TextView) alertDialog.findViewById(R.id.tv_desc_alert_warn));
            TextView tv_cancel_alert_warn = ((TextView) alertDialog.findViewById(R.id.textViewCancelAlertWarn));
            TextView tv_done_alert_warn = ((TextView) alertDialog.findViewById(R.id.textViewDoneAlertWarn));
            TextView tv_alert_warn_one_button = ((TextView) alertDialog.findViewById(R.id.textViewDoneAlertWarnOneButton));
            ImageView notifyIcon = ((ImageView) alertDialog.findViewById(R.id.roundedImageviewIcon));
            LinearLayout twoButon = ((LinearLayout) alertDialog.findViewById(R.id.linearLayoutWithTwoButtons));
            LinearLayout oneButton = ((LinearLayout) alertDialog.findViewById(R.id.linearLayoutWithOneButtons));

            // A null btnCancel picks the one-button row, as every single-button wrapper passes. A
            // non-null one shows the two-button row, as in showOptionAlert and showRateAppDialog.
            if (btnCancel != null) {
                twoButon.setVisibility(View.VISIBLE);
                oneButton.setVisibility(View.GONE);
            } else {
                twoButon.setVisibility(View.GONE);
                oneButton.setVisibility(View.VISIBLE);
            }

            // Only a non-empty URL makes the icon visible and loads it. Otherwise the icon keeps
            // whatever visibility the layout gives it.
            if (iconUrl != null && !iconUrl.isEmpty()) {
                notifyIcon.setVisibility(View.VISIBLE);
                ImageHelper.loadUrl(iconUrl, notifyIcon);
            }

            title_header.setText(title);
            // A null or empty message hides the description view, so the title stands alone.
            if (message != null && !message.isEmpty()) {
                description.setVisibility(View.VISIBLE);
                description.setText(message);
            } else {
                description.setVisibility(View.GONE);
            }
            // Both OK views get the same text and tag because only one of the two rows is visible.
            // The tags are what set the buttons apart, since all three share one listener.
            tv_done_alert_warn.setText(btnOk);
            tv_done_alert_warn.setTag("YES");
            tv_alert_warn_one_button.setText(btnOk);
            tv_alert_warn_one_button.setTag("YES");

            // Set even when btnCancel is null; that row is hidden in that case.
            tv_cancel_alert_warn.setText(btnCancel);
            tv_cancel_alert_warn.setTag("NO");

            // Used when no DialogClickListener is given: every button just closes the alert.
            View.OnClickListener defaultOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAlert();
                }
            };

            tv_done_alert_warn.setOnClickListener(yesNoOption != null ? yesNoOption : defaultOnClickListener);
            tv_alert_warn_one_button.setOnClickListener(yesNoOption != null ? yesNoOption : defaultOnClickListener);
            tv_cancel_alert_warn.setOnClickListener(yesNoOption != null ? yesNoOption : defaultOnClickListener);

            // The layout must include this switch; it is shown only for checkbox alerts.
            final Switch alertDialogSwitch = (Switch) alertDialog.findViewById(R.id.switch_alert_warn);
            if (checkbox) {
                alertDialogSwitch.setVisibility(View.VISIBLE);
                alertDialogSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Every toggle writes the current state under key, so the position when
                        // the alert closes is what stays stored.
                        ConfigPrefs.setDialogDismissed(isChecked, host, key);
                    }
                });
            }
            else {
                alertDialogSwitch.setVisibility(View.GONE);
            }

            // Checks the activity once more right before show(), so a window is never attached to
            // a finishing activity.
            if (host == null || host.isFinishing()) return;
            alertDialog.show();
        }

    }

    /**
     * Generic single-field form in the validation slot. It sets the title, hint and input type,
     * optionally runs the five-minute countdown, and routes both buttons to one
     * DialogClickListener given the input field. The dialog is not cancelable, so the back key
     * does not close it; dismissValidation does, whether called directly or when the countdown
     * ends.
     */
    private void showValidationDialog(String titleText, String hint, int inputType, boolean timer, FormListener listener) {
        if(host == null || host.isFinishing()) return;
        dismissValidation();
        validationDialog = new Dialog(host);
        validationDialog.setContentView(R.layout.dialog_validate_phone);
        // Assumes the window exists. The transparent background lets the layout's own shape show.
        validationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        validationDialog.setCancelable(false);

        TextView title = ((TextView)validationDialog.findViewById(R.id.textViewDialogTitle));
        title.setText(titleText);
        final EditText validationCodeEditText = (EditText)validationDialog.findViewById(R.id.editTextValidationCode);
        validationCodeEditText.setHint(hint);
        validationCodeEditText.setInputType(inputType);
        final TextView timerTextView = (TextView)validationDialog.findViewById(R.id.textViewValidatePhoneTimer);
        if (timer) {
            timerTextView.setVisibility(View.VISIBLE);
            // Ensures no earlier countdown is still running, since its onFinish would call
            // dismissValidation and close this new dialog.
            cancelTimer();
            // 300000 ms is five minutes, ticking every 1000 ms.
            countDownTimer = new CountDownTimer(300000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Example: 125400 ms left gives minutes = 2 and seconds = (125400 % 60000) /
                    // 1000 = 5, shown as 02:05. The cast applies to the remainder, then integer
                    // division drops the leftover milliseconds.
                    long minutes = millisUntilFinished/60000;
                    int seconds = (int)(millisUntilFinished%60000)/1000;
                    String minutesString = String.format(AppUtils.getAppLocale(), "%02d", minutes);
                    String secondsString = String.format(AppUtils.getAppLocale(), "%02d", seconds);
                    String time = String.format(AppUtils.getAppLocale(), "%s:%s", minutesString, secondsString);
                    timerTextView.setText(time);
                }

                @Override
                public void onFinish() {
                    // When time runs out the form closes, and dismissValidation notifies no
                    // listener.
                    dismissValidation();
                }
            }.start();
        } else {
            timerTextView.setVisibility(View.GONE);
        }

        // The listener is handed the input field along with the FormListener, and is set on both
        // buttons below.
        DialogClickListener row = new DialogClickListener(host, listener, validationCodeEditText);
        TextView done = (TextView)validationDialog.findViewById(R.id.textViewDoneButton);
        done.setTag("YES");
        done.setOnClickListener(row);
        TextView cancel = (TextView)validationDialog.findViewById(R.id.textViewCancelAlertWarn);
        cancel.setTag("NO");
        cancel.setOnClickListener(row);
        if(host == null || host.isFinishing()) return;
        validationDialog.show();
    }

    /**
     * One-button alert that the back key cannot close. The DismissListener is wrapped in a
     * DialogClickListener attached to the OK button.
     */
    public void showAlertWithCallback(String title, String message, String positiveButton, DismissListener dismissListener) {
        showAlert(null, R.layout.dialog_alert_layout, title, message, positiveButton, null, null, false, false, new DialogClickListener(host, dismissListener));
    }

    /**
     * Alert with the opt-out switch under key. With no listener, the default one only closes the
     * alert.
     */
    public void showAlertWithSwitch(String key, String title, String message, String positiveButton) {
        showAlert(key, R.layout.dialog_alert_layout, title, message, positiveButton, null, null, true, false, null);
    }

    /**
     * Same as showAlertWithSwitch but with a DismissListener, which also runs directly when the
     * preference check skips the dialog.
     */
    public void showAlertWithSwitchAndCallback(String key, String title, String message, String positiveButton, DismissListener dismissListener) {
        showAlert(key, R.layout.dialog_alert_layout, title, message, positiveButton, null, null, true, false, new DialogClickListener(host, dismissListener));
    }

    /**
     * Does nothing while the activity is finishing, which leaves alertDialog set. Otherwise
     * cancel() closes a visible alert, and the slot is cleared either way so isAlertShowing then
     * returns false.
     */
    public void dismissAlert() {
        if (host == null || host.isFinishing()) { return;}
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.cancel();
            }
            alertDialog = null;
        }
    }

    /**
     * Stops the countdown first, so its onFinish cannot fire after the form is gone. Unlike the
     * other dismiss methods it has no activity check, so it runs even while the host is finishing.
     */
    public void dismissValidation() {
        cancelTimer();
        if (validationDialog != null) {
            if (validationDialog.isShowing()) {
                validationDialog.dismiss();
            }
            validationDialog = null;
        }
    }

    /**
     * Same pattern as dismissAlert: skipped while the host finishes, otherwise it closes and
     * clears the slot.
     */
    public void dismissProgress() {
        if(host == null || host.isFinishing()) return;
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * True only when an alert exists and is on screen. An alert closed with the back key leaves
     * the field set but reports false.
     */
    public boolean isAlertShowing() {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test for the progress slot.
     */
    public boolean isProgressShowing() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * One-button alert the back key can close, with the default close-only listener.
     */
    public void showCancelableAlert(String title, String message, String positiveButton) {
        showAlert(null, R.layout.dialog_alert_layout, title, message, positiveButton, null, null, false, true, null);
    }

    /**
     * Cancelable one-button alert whose button runs the DismissListener.
     */
    public void showCancelableAlertWithCallback(String title, String message, String ok, DismissListener dismissListener) {
        showAlert(null, R.layout.dialog_alert_layout, title, message, ok, null, null, false, true, new DialogClickListener(host, dismissListener));
    }

    /**
     * cancelable is unboxed when passed on, so it must not be null.
     */
    public void showAlertWithCancelable(String title, String message, String positiveButton,
                                        DismissListener dismissListener, Boolean cancelable) {
        DialogClickListener dialogClickListener = new DialogClickListener(host, dismissListener);
        showAlert(null, R.layout.dialog_alert_layout, title, message, positiveButton, null, null, false, cancelable, dialogClickListener);
    }

    /**
     * Cancelable one-button alert with an icon loaded from iconUrl through ImageHelper.
     */
    public void showAlertWithIcon(String title, String message, String positiveButton, String iconUrl) {
        showAlert(null, R.layout.dialog_alert_layout, title, message, positiveButton, null, iconUrl, false, true, null);
    }

    /**
     * Date form in the validation slot, so it replaces any open form and stops that form's
     * countdown. The picker cannot go past today, and it starts at birthday when one is given, or
     * at eighteen years before today.
     */
    public void showBirthdayPicker(String message, org.threeten.bp.OffsetDateTime birthday, FormListener listener) {
        if (host == null || host.isFinishing()) return;
        dismissValidation();
        validationDialog = new Dialog(host);

        validationDialog.setContentView(R.layout.dialog_birthday);
        validationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        validationDialog.setCancelable(false);

        TextView textViewMessage = ((TextView)validationDialog.findViewById(R.id.tvTitle));
        CustomDatePicker datePicker = ((CustomDatePicker)validationDialog.findViewById(R.id.datePicker));
        if (message != null)
            textViewMessage.setText(message);

        textViewMessage = ((TextView)validationDialog.findViewById(R.id.birthDay));
        textViewMessage.setText(host.getResources().getString(R.string.year));

        textViewMessage = ((TextView)validationDialog.findViewById(R.id.birthMonth));
        textViewMessage.setText(host.getResources().getString(R.string.month));

        textViewMessage = ((TextView)validationDialog.findViewById(R.id.birthDay));
        textViewMessage.setText(host.getResources().getString(R.string.day));

        // Today as the upper bound rules out a future date.
        datePicker.setMaxDate(System.currentTimeMillis());

        datePicker.setShowCurtainBorder(true);
        datePicker.setCurtainBorderColor(host.getResources().getColor(R.color.textTimelineTagColors));

        // Uses only the birthday's year, month (1-12) and day, ignoring its time and offset.
        if (birthday != null) {
            org.threeten.bp.OffsetDateTime dateNow = birthday;
            datePicker.setDate(dateNow.getYear(), dateNow.getMonthValue(), dateNow.getDayOfMonth());
        } else {
            // default to eighteen years before today
            Calendar now = Calendar.getInstance();
            now.setTime(new Date());
            // Calendar.MONTH is zero-based (January is 0); setDate takes 1-12 like getMonthValue.
            datePicker.setDate(now.get(Calendar.YEAR) - 18, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        }

        // The listener is handed the picker along with the FormListener.
        DialogClickListener dcl = new DialogClickListener(host, listener, datePicker);
        TextView tvOK = ((TextView)validationDialog.findViewById(R.id.textViewDoneAlertWarn));
        tvOK.setText(host.getResources().getString(R.string.string_done));
        tvOK.setTag("YES");

        TextView tvCancel = ((TextView)validationDialog.findViewById(R.id.textViewCancelAlertWarn));
        tvCancel.setText(host.getResources().getString(R.string.cancel));
        tvCancel.setTag("NO");

        tvOK.setOnClickListener(dcl);
        tvCancel.setOnClickListener(dcl);

        if(host == null || host.isFinishing()) return;
        validationDialog.show();

    }

    /**
     * Payment form in the validation slot with an address view, a paste link, a code field and a
     * countdown that always runs. Both buttons go to one DialogClickListener, given the
     * InputListener and both views.
     */
    public void showCryptoPurchase(String message, InputListener listener) {
        if(host == null || host.isFinishing()) return;
        dismissValidation();
        validationDialog = new Dialog(host);
        validationDialog.setContentView(R.layout.dialog_crypto_purchase);
        validationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        validationDialog.setCancelable(false);

        TextView title = ((TextView)validationDialog.findViewById(R.id.textViewDialogTitle));
        title.setText(message);
        final TextView cryptoAddressTextView = (TextView)validationDialog.findViewById(R.id.textViewCryptoAddress);
        cryptoAddressTextView.setHint(host.getResources().getString(R.string.hint_ethereum_address));
        final TextView pasteTextView = ((TextView)validationDialog.findViewById(R.id.textViewPasteCryptoAddress));
        pasteTextView.setText(host.getResources().getString(R.string.paste_wallet_address));
        // Copies the first clipboard item's text into the address view. Any exception, such as the
        // one raised when the clipboard is empty and getPrimaryClip returns null, is logged and
        // leaves the view unchanged.
        pasteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    cryptoAddressTextView.setText(item.getText());
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        });
        final EditText validationCodeEditText = ((EditText)validationDialog.findViewById(R.id.editTextValidationCode));
        final TextView timerTextView = (TextView)validationDialog.findViewById(R.id.textViewValidatePhoneTimer);
        timerTextView.setVisibility(View.VISIBLE);
        // The countdown here is unconditional. When it ends, the form closes with no callback.
        cancelTimer();
        countDownTimer = new CountDownTimer(300000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long minutes = millisUntilFinished/60000;
                int seconds = (int)(millisUntilFinished%60000)/1000;
                String minutesString = String.format(AppUtils.getAppLocale(), "%02d", minutes);
                String secondsString = String.format(AppUtils.getAppLocale(), "%02d", seconds);
                String time = String.format(AppUtils.getAppLocale(), "%s:%s", minutesString, secondsString);
                timerTextView.setText(time);
            }

            @Override
            public void onFinish() {
                dismissValidation();
            }
        }.start();

        // Passes the address view before the code field, the same order the PayPal form uses.
        DialogClickListener dcl = new DialogClickListener(host, listener, cryptoAddressTextView, validationCodeEditText);
        TextView tvOK = ((TextView)validationDialog.findViewById(R.id.textViewDoneButton));
        tvOK.setTag("YES");
        tvOK.setOnClickListener(dcl);
        // The OK label is set to the buy text in code, replacing the layout's own label.
        tvOK.setText(host.getResources().getString(R.string.buy));
        TextView tvCancel = ((TextView)validationDialog.findViewById(R.id.textViewCancelAlertWarn));
        tvCancel.setTag("NO");
        tvCancel.setOnClickListener(dcl);
        if(host == null || host.isFinishing()) return;
        validationDialog.show();
    }

    /**
     * Two-button, non-cancelable choice alert. With checkbox true it carries the opt-out switch
     * under key, and a skipped dialog calls onContinue directly.
     */
    public void showOptionAlert(String key, String title, String message, String yesOption, String noOption, boolean checkbox, ChoiceListener listener) {
        showAlert(key, R.layout.dialog_alert_layout, title, message, yesOption, noOption, null, checkbox, false, new DialogClickListener(host, listener));
    }

    /**
     * No button, so only dismissProgress or a later show removes it.
     */
    public void showProgress(String message) {
        showProgressWithButton(message, null, null);
    }

    /**
     * Indeterminate progress dialog. A negative button is added only when label is non-null and
     * non-empty, and is wired to listener as given.
     */
    public void showProgressWithButton(String message, String label, DialogInterface.OnClickListener listener) {
        if (host == null || host.isFinishing()) return;
        dismissProgress();
        progressDialog = new ProgressDialog(host);
        progressDialog.setIndeterminate(true);
        // Non-cancelable, so the back key never closes it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);

        if (label != null && !label.isEmpty()) {
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, label, listener);
        }

        if(host == null || host.isFinishing()) return;
        progressDialog.show();
    }

    /**
     * Numeric code entry with the five-minute countdown and a caller-supplied title and hint.
     */
    public void showValidationCodeDialog(String title, String hint, FormListener listener) {
        showValidationDialog(title, hint, InputType.TYPE_CLASS_NUMBER, true, listener);
    }

    /**
     * Same flow as showCryptoPurchase, but the address view is an editable field and the listener
     * is a FormListener.
     */
    public void showPaypalPurchase(String message, FormListener listener) {
        if(host == null || host.isFinishing()) return;
        dismissValidation();
        validationDialog = new Dialog(host);
        validationDialog.setContentView(R.layout.dialog_paypal_purchase);
        validationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        validationDialog.setCancelable(false);

        TextView title = ((TextView)validationDialog.findViewById(R.id.textViewDialogTitle));
        title.setText(message);
        final EditText paypalAddressEditText = (EditText)validationDialog.findViewById(R.id.editTextPaypalAddress);
        paypalAddressEditText.setHint(host.getResources().getString(R.string.hint_paypal_address));
        final TextView pasteTextView = ((TextView)validationDialog.findViewById(R.id.textViewPastePaypalAddress));
        pasteTextView.setText(host.getResources().getString(R.string.paste_paypal_address));
        // Pastes the first clipboard item into the address field; failures are logged and the
        // field is left as it was.
        pasteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    paypalAddressEditText.setText(item.getText());
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        });
        final EditText validationCodeEditText = ((EditText)validationDialog.findViewById(R.id.editTextValidationCode));
        final TextView timerTextView = (TextView)validationDialog.findViewById(R.id.textViewValidatePhoneTimer);
        timerTextView.setVisibility(View.VISIBLE);
        cancelTimer();
        // Five-minute countdown shown as mm:ss, closing the form at zero.
        countDownTimer = new CountDownTimer(300000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long minutes = millisUntilFinished/60000;
                int seconds = (int)(millisUntilFinished%60000)/1000;
                String minutesString = String.format(AppUtils.getAppLocale(), "%02d", minutes);
                String secondsString = String.format(AppUtils.getAppLocale(), "%02d", seconds);
                String time = String.format(AppUtils.getAppLocale(), "%s:%s", minutesString, secondsString);
                timerTextView.setText(time);
            }

            @Override
            public void onFinish() {
                dismissValidation();
            }
        }.start();

        DialogClickListener dcl = new DialogClickListener(host, listener, paypalAddressEditText, validationCodeEditText);
        TextView tvOK = ((TextView)validationDialog.findViewById(R.id.textViewDoneButton));
        tvOK.setTag("YES");
        tvOK.setOnClickListener(dcl);
        tvOK.setText(host.getResources().getString(R.string.buy));
        TextView tvCancel = ((TextView)validationDialog.findViewById(R.id.textViewCancelAlertWarn));
        tvCancel.setTag("NO");
        tvCancel.setOnClickListener(dcl);
        if(host == null || host.isFinishing()) return;
        validationDialog.show();
    }

    /**
     * Phone form in the validation slot. The dialog never closes on the back key; cancelable only
     * decides whether the cancel button can be used.
     */
    public void showPhoneNumberDialog(String message, FormListener listener, boolean cancelable) {
        if(host == null || host.isFinishing()) return;
        dismissValidation();
        validationDialog = new Dialog(host);

        validationDialog.setContentView(R.layout.dialog_phone_number);
        validationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        validationDialog.setCancelable(false);

        TextView textViewMessage = ((TextView)validationDialog.findViewById(R.id.tvTitle));
        if (message != null) {
            textViewMessage.setText(message);
        }

        PhoneInputLayout phone_input = (PhoneInputLayout) validationDialog.findViewById(R.id.phone_input);
        phone_input.setAutoFill(true);
        phone_input.setAutoFormat(true);
        DialogClickListener dcl = new DialogClickListener(host, listener, phone_input);
        Button tvOK = ((Button)validationDialog.findViewById(R.id.btn_submit_cc));
        tvOK.setTag("YES");
        tvOK.setOnClickListener(dcl);
        Button tvCancel = ((Button)validationDialog.findViewById(R.id.btn_cancel_cc));
        tvCancel.setTag("NO");
        // When not cancelable, the cancel button gets no listener. It is hidden with INVISIBLE, so
        // it keeps its space in the layout.
        if (cancelable) {
            tvCancel.setOnClickListener(dcl);
        } else {
            tvCancel.setVisibility(View.INVISIBLE);
        }
        // The enabled state mirrors cancelable, so a visible cancel button can always be tapped.
        tvCancel.setEnabled(cancelable);
        if(host == null || host.isFinishing()) return;
        validationDialog.show();
    }

    /**
     * Option alert on the rate-app layout, which must carry the same view ids as the standard
     * alert layout.
     */
    public void showRateAppDialog(String key, String title, String message, String yesOption, String noOption, boolean checkbox, ChoiceListener listener) {
        showAlert(key, R.layout.dialog_rate_app_layout, title, message, yesOption, noOption, null, checkbox, false, new DialogClickListener(host, listener));
    }

    /**
     * Gift message form in the validation slot. Unlike the other forms it can be closed with the
     * back key and has no countdown. Opening it still stops any earlier countdown through
     * dismissValidation.
     */
    public void showSendGiftDialog(String message, FormListener listener) {
        if(host == null || host.isFinishing()) return;
        dismissValidation();
        validationDialog = new Dialog(host);
        validationDialog.setContentView(R.layout.dialog_send_gift);
        validationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        validationDialog.setCancelable(true);

        TextView title = ((TextView)validationDialog.findViewById(R.id.textViewDialogTitle));
        title.setText(message);

        TextView tvGiftLabel = (TextView) validationDialog.findViewById(R.id.textViewGift);
        tvGiftLabel.setText(host.getResources().getString(R.string.gift));

        TextView tvFeeLabel = (TextView) validationDialog.findViewById(R.id.textViewFee);
        tvFeeLabel.setText(host.getResources().getString(R.string.fee));

        TextView tvTotalLabel = (TextView) validationDialog.findViewById(R.id.textViewTotal);
        tvTotalLabel.setText(host.getResources().getString(R.string.Total));

        // CharCounterWatcher updates this counter view on each edit.
        final TextView char_counter = (TextView) validationDialog.findViewById(R.id.tv_count_com);
        final AutoCompleteTextView messageEditText = (AutoCompleteTextView)validationDialog.findViewById(R.id.editTextMessage);
        messageEditText.setHint(host.getResources().getString(R.string.gift_message_placeholder));
        messageEditText.setThreshold(1); //will start working from first character
        // Three predefined messages from resources are offered as completions.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(host,
                android.R.layout.simple_list_item_1, new String[]{
                host.getResources().getString(R.string.gift_predefined_message_1),
                host.getResources().getString(R.string.gift_predefined_message_2),
                host.getResources().getString(R.string.gift_predefined_message_3)
        });
        messageEditText.setAdapter(adapter);

        // Gaining focus opens the suggestion list before anything is typed, which the threshold
        // alone would not do.
        messageEditText.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            messageEditText.showDropDown();
                        }
                    }
                }
        );

        // Refreshes the remaining count on each change and reopens the full list once the field is
        // down to one character or none.
        messageEditText.addTextChangedListener(new CharCounterWatcher(this, messageEditText, char_counter, adapter));

        // The listener receives the message field, not the counter.
        DialogClickListener dcl = new DialogClickListener(host, listener, messageEditText);
        TextView tvOK = ((TextView)validationDialog.findViewById(R.id.textViewDoneButton));
        tvOK.setTag("YES");
        tvOK.setOnClickListener(dcl);
        tvOK.setText(host.getResources().getString(R.string.send));
        TextView tvCancel = ((TextView)validationDialog.findViewById(R.id.textViewCancelAlertWarn));
        tvCancel.setTag("NO");
        tvCancel.setOnClickListener(dcl);
        if(host == null || host.isFinishing()) return;
        validationDialog.show();
    }

    /**
     * Passes 1 as the duration, the value of Toast.LENGTH_LONG. Nothing is shown while the host is
     * finishing.
     */
    public void showLongToast(String message) {
        if(host == null || host.isFinishing()) return;
        StyledToast.makeText(host, message, 1).show();
    }

    /**
     * 0 matches Toast.LENGTH_SHORT.
     */
    public void showShortToast(String message) {
        if(host == null || host.isFinishing()) return;
        StyledToast.makeText(host, message, 0).show();
    }

    /**
     * Code entry whose title and hint come from the application's resources rather than the
     * host's, with numeric input and the countdown.
     */
    public void showValidateCodeDialog(FormListener listener) {
        showValidationDialog(WAApplication.getAppInstance().getString(R.string.string_validate), WAApplication.getAppInstance().getString(R.string.string_validation_code),
                InputType.TYPE_CLASS_NUMBER, true, listener);
    }

    /**
     * Called by DialogClickListener before any button callback: a tap on an alert button closes
     * the alert. Validation dialogs stay open; their listeners close them.
     */
    public void onDialogButtonClick() {
        dismissAlert();
    }

    // The names the screens use for the dialogs above.

    public void dismiss() {
        // Closes only the alert slot. Forms use dismissDialog and progress uses hideProgress.
        dismissAlert();
    }

    public void dismissDialog() {
        dismissValidation();
    }

    public void hideProgress() {
        dismissProgress();
    }

    public void hideLoading() {
        dismissProgress();
    }

    public void hideProgressDialog() {
        dismissProgress();
    }

    /**
     * Reports only the progress slot.
     */
    public boolean isLoading() {
        return isProgressShowing();
    }

    /**
     * Reports only the alert slot; an open form dialog does not count.
     */
    public boolean isShowing() {
        return isAlertShowing();
    }

    /**
     * showLoading and showProgressDialog both give the button-less progress dialog.
     */
    public void showLoading(String message) {
        showProgress(message);
    }

    public void showProgressDialog(String message) {
        showProgress(message);
    }

    /**
     * Progress dialog with an optional negative button.
     */
    public void showCancellableLoading(String message, String label, DialogInterface.OnClickListener listener) {
        showProgressWithButton(message, label, listener);
    }

    /**
     * The three-argument showAlert, showDialog, showMessageDialog, showMessage and showWarning
     * give a cancelable alert. Their forms with a DismissListener and no cancelable flag give a
     * non-cancelable one.
     */
    public void showAlert(String title, String message, String positiveButton) {
        showCancelableAlert(title, message, positiveButton);
    }

    public void showAlert(String title, String message, String positiveButton, DismissListener dismissListener) {
        showAlertWithCallback(title, message, positiveButton, dismissListener);
    }

    public void showDialog(String title, String message, String positiveButton) {
        showCancelableAlert(title, message, positiveButton);
    }

    public void showDialog(String title, String message, String positiveButton, DismissListener dismissListener) {
        showAlertWithCallback(title, message, positiveButton, dismissListener);
    }

    public void showMessageDialog(String title, String message, String positiveButton) {
        showCancelableAlert(title, message, positiveButton);
    }

    public void showMessageDialog(String title, String message, String positiveButton, DismissListener dismissListener) {
        showAlertWithCallback(title, message, positiveButton, dismissListener);
    }

    public void showMessage(String title, String message, String positiveButton) {
        showCancelableAlert(title, message, positiveButton);
    }

    /**
     * Here the caller chooses cancelable, and it must not be null.
     */
    public void showMessage(String title, String message, String positiveButton, DismissListener dismissListener, Boolean cancelable) {
        showAlertWithCancelable(title, message, positiveButton, dismissListener, cancelable);
    }

    public void showWarning(String title, String message, String positiveButton) {
        showCancelableAlert(title, message, positiveButton);
    }

    public void showWarning(String title, String message, String positiveButton, DismissListener dismissListener) {
        showAlertWithCallback(title, message, positiveButton, dismissListener);
    }

    /**
     * Same alert as showAlertWithCallback; nothing marks it as an error.
     */
    public void showError(String title, String message, String positiveButton, DismissListener dismissListener) {
        showAlertWithCallback(title, message, positiveButton, dismissListener);
    }

    public void showAlertDialog(String title, String message, String positiveButton, DismissListener dismissListener) {
        showAlertWithCallback(title, message, positiveButton, dismissListener);
    }

    public void showAlertDialog(String title, String message, String positiveButton, DismissListener dismissListener, Boolean cancelable) {
        showAlertWithCancelable(title, message, positiveButton, dismissListener, cancelable);
    }

    /**
     * Cancelable alert with an icon.
     */
    public void showInfoDialog(String title, String message, String positiveButton, String iconUrl) {
        showAlertWithIcon(title, message, positiveButton, iconUrl);
    }

    /**
     * Two-button choice alert, optionally with the opt-out switch.
     */
    public void showConfirmDialog(String key, String title, String message, String yesOption, String noOption, boolean checkbox, ChoiceListener listener) {
        showOptionAlert(key, title, message, yesOption, noOption, checkbox, listener);
    }

    /**
     * Forwards to the birthday picker, so the same today limit and eighteen-year default apply.
     */
    public void showDatePicker(String message, org.threeten.bp.OffsetDateTime date, FormListener listener) {
        showBirthdayPicker(message, date, listener);
    }

    /**
     * Numeric code entry with the countdown.
     */
    public void showCodeEntry(FormListener listener) {
        showValidateCodeDialog(listener);
    }

    /**
     * Opens the phone number form, not a free-text field.
     */
    public void showTextEntry(String message, FormListener listener, boolean cancelable) {
        showPhoneNumberDialog(message, listener, cancelable);
    }

    /**
     * The one-argument showMessage, showError and showWarning show a long toast, not a dialog.
     */
    public void showMessage(String message) {
        showLongToast(message);
    }

    public void showError(String message) {
        showLongToast(message);
    }

    public void showWarning(String message) {
        showLongToast(message);
    }

    /**
     * Short toast.
     */
    public void showToast(String message) {
        showShortToast(message);
    }
}
