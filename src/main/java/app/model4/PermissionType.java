/*
 * Permission kinds, NONE plus six device capabilities, matched by constant name.
 */
package app.model4;

public enum PermissionType {
    NONE,
    LOCATION,
    CAMERA,
    MICROPHONE,
    NOTIFICATION,
    GALLERY,
    CONTACTS

}
