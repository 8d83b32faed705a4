/*
 * Two-valued access result, BLOCKED or ALLOWED, matched by constant name.
 */
package app.model4;

public enum AccessStatus {
    BLOCKED,
    ALLOWED
}
