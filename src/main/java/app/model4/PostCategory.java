/*
 * Eight post categories, matched by constant name when parsed from JSON.
 */
package app.model4;

public enum PostCategory {
    EARTHSHOT,
    FREESTUFF,
    LIFESHOT,
    LIVEEVENT,
    PRIVATE,
    REPORT,
    SELFIE,
    VLOG;


}
