/*
 * Shared click handler for dialog buttons that sends a press to whichever listener and input views
 * its constructor was given. A view tagged "YES" confirms: a ChoiceListener gets onContinue, and a
 * FormListener gets the value read from its text field, phone field, date picker or pair of range
 * fields. An InputListener also gets both texts on confirm. Any other view, including one with no
 * tag, cancels every listener that is set. Each click first notifies the activity's helper, and
 * after either path a DismissListener, when one is set, is told to dismiss.
 */
package app.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.welmevia.app.R;
import co.welmevia.application.WAApplication;
import co.welmevia.helpers.CustomDatePicker;

import com.github.ialokim.phonefield.PhoneInputLayout;

import app.ui.base.BaseActivity;

import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneOffset;

public class DialogClickListener implements View.OnClickListener {

    private ChoiceListener choiceListener;
    private FormListener formListener;
    private DismissListener dismissListener;
    private InputListener inputListener;
    private BaseActivity activity;


    private EditText firstEdit;
    private PhoneInputLayout phoneInput;
    private CustomDatePicker datePicker;

    private TextView firstText;
    private EditText secondText;

    EditText rangeStart, rangeEnd;

    /**
     * Each constructor sets the activity and one listener with its views. Fields it leaves unset
     * stay null, and onClick uses that to choose what to read.
     */
    public DialogClickListener(BaseActivity activity, ChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
        this.activity = activity;
    }

    public DialogClickListener(BaseActivity activity, FormListener formListener, EditText editText) {
        this.formListener = formListener;
        this.firstEdit = editText;
        this.activity = activity;
    }

    public DialogClickListener(BaseActivity activity, FormListener formListener, PhoneInputLayout phoneEdit) {
        this.formListener = formListener;
        this.phoneInput = phoneEdit;
        this.activity = activity;
    }

    public DialogClickListener(BaseActivity activity, FormListener formListener, CustomDatePicker datePicker) {
        this.formListener = formListener;
        this.datePicker = datePicker;
        this.activity = activity;
    }

    public DialogClickListener(BaseActivity activity, InputListener inputListener, TextView firstText, EditText secondText) {
        this.inputListener = inputListener;
        this.firstText = firstText;
        this.secondText = secondText;
        this.activity = activity;
    }

    public DialogClickListener(BaseActivity activity, FormListener formListener, EditText rangeStart, EditText rangeEnd) {
        this.formListener = formListener;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.activity = activity;
    }

    public DialogClickListener(BaseActivity activity, DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        this.activity = activity;
    }

    public DismissListener getDismissListener() {
        return dismissListener;
    }

    public ChoiceListener getChoiceListener() {
        return choiceListener;
    }

    @Override
    public void onClick(View v) {
        // This runs before the tag check, so every click reaches the helper, whether it confirms
        // or cancels.
        activity.getHelper().onDialogButtonClick();

        // The confirm button is tagged "YES"; any other view counts as cancel.
        String tag = v.getTag() != null ? v.getTag().toString() : "NO";
        if (tag.equals("YES")) {
            if (choiceListener != null) {
                choiceListener.onContinue();
            }
            if (formListener != null) {
                // Only the first non-null input is read, in the order text field, phone field,
                // date picker, then range pair.
                if (firstEdit != null) {
                    formListener.onTextEntered(firstEdit.getText().toString());
                } else if (phoneInput != null) {
                    if (phoneInput.isValid()) {
                        phoneInput.setError(null);
                        String phoneNumber = phoneInput.getPhoneNumberE164();
                        formListener.onTextEntered(phoneNumber);
                    } else {
                        phoneInput.setError(WAApplication.getAppInstance().getString(R.string.invalid_phone_number));
                    }

                } else if (datePicker != null) {

                    // Builds midnight UTC on the picked day. OffsetDateTime.of takes months 1 to
                    // 12, so getMonth's value is used as that month number.
                    OffsetDateTime selectedDate = OffsetDateTime.of(datePicker.getYear(), datePicker.getMonth(), datePicker.getDay(),
                            0, 0, 0, 0,
                            ZoneOffset.UTC);
                    formListener.onDateSelected(selectedDate);
                } else if (rangeStart != null && rangeEnd != null) {
                    // A null Editable becomes "", so onConfirm always receives non-null strings.
                    String rangeStartText = rangeStart.getText() != null ? rangeStart.getText().toString() : "";
                    String rangeEndText = rangeEnd.getText() != null ? rangeEnd.getText().toString() : "";
                    formListener.onConfirm(rangeStartText, rangeEndText);
                }
            }
            if (inputListener != null) {
                inputListener.onConfirm(firstText.getText().toString(), secondText.getText().toString());
            }
        } else {
            if (choiceListener != null) {
                choiceListener.onCancel();
            }
            if (formListener != null) {
                formListener.onCancel();
            }
            if (inputListener != null) {
                inputListener.onCancel();
            }
        }
        // Reached on both the confirm and cancel paths, and after an invalid phone number too.
        if (dismissListener != null) {
            dismissListener.dismiss();
        }
    }
}
