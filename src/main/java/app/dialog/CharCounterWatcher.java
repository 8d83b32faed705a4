/*
 * Keeps a gift message field's remaining-character counter in step with its text, out of 100.
 * Whenever the field holds at most one character, it reopens the full suggestion list after a 200
 * ms delay posted on the field.
 */
package app.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

 class CharCounterWatcher implements TextWatcher {
    final AutoCompleteTextView messageEditText;
    final TextView char_counter;
    final ArrayAdapter<String> adapter;

    CharCounterWatcher(DialogManager dialogManager, AutoCompleteTextView messageEditText, TextView char_counter, ArrayAdapter<String> adapter) {
        this.messageEditText = messageEditText;
        this.char_counter = char_counter;
        this.adapter = adapter;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence str, int i, int i1, int i2) {
        // Example: 3 characters give 97. A num above 98 means the length is 0 or 1.
        int num = 100 - messageEditText.length();
        char_counter.setText("" + num);

        if(num > 98)
        {
            messageEditText.postDelayed(new DropDownRunnable(this), 200);
        }
    }

    @Override
    public void afterTextChanged(Editable etEnteredMSG) {
    }

}
