package co.welmevia.app;

/**
 * Posted by SelectionAdapter when the chat selection changes; ConversationListFragment shows or
 * hides its delete button on it.
 */
public class ConversationsChangedEvent {
}
