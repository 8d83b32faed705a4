/*
 * Selects which RecyclerView layout manager TimelineContainer builds for the share list.
 */
package co.welmevia.customviews.timeline;

public enum LayoutType {
    LINEAR, GRID, STAGGERED_GRID
}
