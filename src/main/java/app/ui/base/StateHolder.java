/*
 * Mutable holder for a single ChatDraft, exposed as a public field.
 */
package app.ui.base;

import app.chat.ChatDraft;

public class StateHolder {
    public ChatDraft state;
}
