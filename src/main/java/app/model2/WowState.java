/*
 * Two states stored in Share's wow field, which may also be null.
 */
package app.model2;

public enum WowState {
    NONE,
    WOW
}
