/*
 * Friendship states; implementing Serializable adds nothing, since Java enums are already
 * serializable.
 */
package app.model3;

import java.io.Serializable;

public enum FriendStatus implements Serializable {
    NONE, WAITING, FRIEND
}
