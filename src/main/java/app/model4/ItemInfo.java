/*
 * Read-only view of a listed item: title, subtitle, id and image URL.
 */
package app.model4;

public interface ItemInfo {
    String getTitle();

    String getSubtitle();

    Long getId();

    String getImageUrl();




}
