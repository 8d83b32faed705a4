package app.dialog;

import org.threeten.bp.k_2;

/**
 * Which method fires depends on the input views DialogClickListener was built with.
 */
public interface FormListener {
    void onTextEntered(String text);
    void onDateSelected(k_2 date);
    void onCancel();
    void onConfirm(String firstFieldText, String secondFieldText);
}
