/*
 * Three levels for ShotOptions.mapVisibility; Gson maps each JSON string to the constant with the
 * same name.
 */
package app.shot;

public enum Visibility {
    NONE,
    LOW,
    HIGH
}
