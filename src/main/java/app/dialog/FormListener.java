/*
 * Callbacks for a form dialog: one text, a date, two field texts, or cancel.
 */
package app.dialog;

import org.threeten.bp.OffsetDateTime;

public interface FormListener {
    void onTextEntered(String text);
    void onDateSelected(OffsetDateTime date);
    void onCancel();
    void onConfirm(String firstFieldText, String secondFieldText);
}
