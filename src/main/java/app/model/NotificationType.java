/*
 * The kinds of notification: general, wow, comment and message.
 */
package app.model;

public enum NotificationType {
    NOTIFICATION, WOW, COMMENT, MESSAGE;
}
