/*
 * Three follow-relationship states with no further data or behaviour.
 */
package app.model3;

public enum FollowStatus {
    NONE, WAITING, FOLLOWING
}
