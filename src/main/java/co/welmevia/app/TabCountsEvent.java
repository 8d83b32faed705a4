package co.welmevia.app;

/**
 * The name FriendsAdapter posts ProfileFragment's tab-count event under; ProfileFragment receives it.
 */
public class TabCountsEvent extends ProfileFragment.TabCountsEvent {
}
