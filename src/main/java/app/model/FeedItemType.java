/*
 * The categories a feed entry can belong to, plus NONE.
 */
package app.model;

public enum FeedItemType {
    NONE,
    SHOTCOIN,
    LOGO,
    WARNING,
    SHOTPOINT,
    COMMENT,
    SHOT,
    POI,
    FRIENDSHIP,
    CHALLENGE,
    MESSAGE,
    TASK
}
