/*
 * Shows a cancelable dialog with a title, two hinted text fields, and cancel and done buttons.
 * Pressing done passes both fields' texts to a FormListener. The two buttons share one
 * DialogClickListener built with both fields, which calls onConfirm or onCancel depending on the
 * button's tag. Each showDialog call replaces any earlier dialog. Both methods do nothing while
 * the activity is null or finishing.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.TextView;

import co.welmevia.app.R;

import app.ui.base.BaseActivity;

public class TwoFieldDialog {
    private Dialog dialog;
    private TextView cancelButton, doneButton;
    private TextView titleView;
    EditText firstField, secondField;
    private BaseActivity activity;

    public TwoFieldDialog(BaseActivity activity) {
        this.activity = activity;
    }

    public void showDialog(String title, String cancelButtonText, String doneButtonText,
                           String textFieldHint1, String textFieldHint2, FormListener formListener) {
        if (this.activity == null || this.activity.isFinishing()) {
            return;
        }
        this.dismiss();
        this.dialog = new Dialog(this.activity);
        this.dialog.setContentView(R.layout.dialog_with_two_edittext);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses or touches outside close it without calling the FormListener.
        this.dialog.setCancelable(true);

        this.titleView = this.dialog.findViewById(R.id.textViewDialogTitle);

        this.titleView.setText(title);
        this.cancelButton = this.dialog.findViewById(R.id.textViewCancel);
        // DialogClickListener reads these tags: "YES" confirms and any other tag cancels.
        this.cancelButton.setTag("NO");
        this.cancelButton.setText(cancelButtonText);
        this.doneButton = this.dialog.findViewById(R.id.textViewDoneButton);
        this.doneButton.setTag("YES");
        this.doneButton.setText(doneButtonText);

        this.firstField = this.dialog.findViewById(R.id.editTextFirst);
        this.firstField.setHint(textFieldHint1);
        this.secondField = this.dialog.findViewById(R.id.editTextSecond);
        this.secondField.setHint(textFieldHint2);

        // No DismissListener is passed here, so a button press calls the FormListener but leaves
        // the dialog open. Closing it is left to the caller's dismiss.
        DialogClickListener dialogClickListener = new DialogClickListener(this.activity, formListener,
                this.firstField, this.secondField);
        this.doneButton.setOnClickListener(dialogClickListener);
        this.cancelButton.setOnClickListener(dialogClickListener);
        if (this.activity != null && !this.activity.isFinishing()) {
            this.dialog.show();
        }
    }

    public void dismiss() {
        // Returns early while the activity is finishing, so the dialog field keeps its reference.
        if (this.activity == null || this.activity.isFinishing()) {
            return;
        }
        if (this.dialog != null) {
            if (this.dialog.isShowing()) {
                this.dialog.cancel();
            }
            // Cleared so the next showDialog call starts without an old dialog to close.
            this.dialog = null;
        }
    }
}
