/*
 * Visibility levels, in order PRIVATE, FAMILY, FRIEND and PUBLIC, plus NONE.
 */
package app.model2;

public enum PrivacyLevel {
    PRIVATE,
    FAMILY,
    FRIEND,
    PUBLIC,
    NONE

}
