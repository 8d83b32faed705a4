/*
 * The read state of a message, held in Message's status field.
 */
package app.model;

public enum ReadStatus {
    UNREAD,
    READ
}
