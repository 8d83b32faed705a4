/*
 * Names a timeline kind. TimelineContainer passes it to the adapter and uses it to key cached
 * lists.
 */
package co.welmevia.customviews.timeline;

public enum TimelineType {
    OTHER, DISCOVER, FOLLOWING, SHOTMOD, DONATION, TAG, CHALLENGE, WOW, POI, SEARCHSHOT, USERSHOT
}
