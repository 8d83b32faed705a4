/*
 * The screen shows how many contacts will be invited and the message text. On confirm, it converts
 * every phone number of every contact to E.164 digits, drops duplicates and sends them all in one
 * API call. Success finishes the activity at once, while API and network errors show an alert and
 * finish when it is dismissed.
 */
package co.welmevia.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.welmevia.customviews.header.WAToolbarHeader;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import app.api.ResponseCallback;
import app.model4.IdList;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;
import app.dialog.DismissListener;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class SmsInviteActivity extends BaseActivity {

    private ArrayList<com.wafflecopter.multicontactpicker.ContactResult> contacts;
    private String textMessage;

    // UI references.
    private Button nextButton;
    private TextView message1Text;
    private TextView message2Text;
    private TextView notChargeText;
    private WAToolbarHeader toolbarHeader;

    public static void startWithContacts(Navigator navigator, ArrayList<com.wafflecopter.multicontactpicker.ContactResult> contacts, String message){
        Bundle b = new Bundle();
        b.putSerializable("contacts", contacts);
        b.putString("textMessage", message);
        // The screen is started for a result with request code 789.
        navigator.navigateForResultWithFlags(SmsInviteActivity.class, b, 789, true);
    }

    private void sendInvites(ArrayList<com.wafflecopter.multicontactpicker.ContactResult> contacts) {
        getHelper().showProgress(getString(R.string.please_wait));
        List<Long> phones = new ArrayList<>();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        for (com.wafflecopter.multicontactpicker.ContactResult contact : contacts) {
            for (com.wafflecopter.multicontactpicker.RxContacts.PhoneNumber phone : contact.getPhoneNumbers()) {
                try {
                    // Each number is parsed with the app's country code as the default region,
                    // formatted as E.164, and stripped of "+". For example "+15551234567" becomes
                    // 15551234567. A number that fails to parse is logged and skipped.
                    Long formatedNumberLong = Long.parseLong(phoneUtil.format(phoneUtil.parse(phone.getNumber(), AppUtils.getCountryCode()), PhoneNumberUtil.PhoneNumberFormat.E164).replace("+", ""));
                    // Numbers are deduplicated by a linear List.contains check, so two contacts
                    // sharing a number send it once.
                    if(!phones.contains(formatedNumberLong)) {
                        phones.add(formatedNumberLong);
                    }
                } catch (Exception e) {
                    timber.log.Timber.e("NumberParseException was thrown: " + e.toString());
                }
            }
        }
        // The request is sent even when no number parsed, in which case the list is empty.
        api.sendSmsInvite(new IdList(phones))
                .enqueue(new ResponseCallback<Void>(this) {

                    @Override
                    protected void showError(String errorCode, String message) {
                        getHelper().showCancelableAlertWithCallback(getString(R.string.warning), message, getString(R.string.close), new DismissListener() {
                            @Override
                            public void dismiss() {
                                SmsInviteActivity.this.finish();
                            }
                        });
                    }

                    @Override
                    protected void onSuccess(Response response) {
                        super.onSuccess(response);
                        SmsInviteActivity.this.finish();
                    }

                    @Override
                    protected void handleNetworkError(Throwable t) {
                        getHelper().showCancelableAlertWithCallback(getString(R.string.warning), getString(R.string.no_connection), getString(R.string.close), new DismissListener() {
                            @Override
                            public void dismiss() {
                                SmsInviteActivity.this.finish();
                            }
                        });
                    }
                });
    }

    private void updateMessages(){
        // The count shown is the number of contacts, not the number of phone numbers sent.
        fadeInText(message1Text, getString(R.string.invite_message_will_be_sent_count, ""+contacts.size()));
        fadeInText(message2Text, textMessage);

        nextButton.setText(getString(R.string.confirm));
        notChargeText.setText(R.string.invite_message_will_not_charge);
    }

    private void fadeInText(final TextView tv, final String txt){
        // The text fades out over 500 ms, is swapped when that animation ends, then fades back in
        // over 500 ms.
        tv.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                tv.setText(txt);
                tv.animate().alpha(1).setDuration(500).setListener(null); // else this end listener runs again, endlessly
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_invite);

        // The cast is unchecked; the extra must be the ArrayList put in by startWithContacts.
        contacts = (ArrayList<com.wafflecopter.multicontactpicker.ContactResult>) getIntent().getSerializableExtra("contacts");
        textMessage = getIntent().getStringExtra("textMessage");

        nextButton = (Button) findViewById(R.id.btnNext);
        message1Text = (TextView) findViewById(R.id.tvMessage1);
        message2Text = (TextView) findViewById(R.id.tvMessage2);
        notChargeText = (TextView) findViewById(R.id.tvNotCharge);
        toolbarHeader = (WAToolbarHeader) findViewById(R.id.waToolbarHeader);

        updateMessages();

        toolbarHeader.setOnBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { sendInvites(contacts); }
        });
    }
}
