/*
 * Three feed actions: none, favorite and hide.
 */
package app.model2;

public enum FeedAction {
    NONE,
    FAVORITE,
    HIDE
}
