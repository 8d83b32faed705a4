/*
 * Values for the Challenge status, which Gson matches by constant name.
 */
package app.challenge;

public enum ChallengeStatus {
    OPEN, COMPLETED, CLOSED_FOR_NEW_SHOTS, PENDING, CANCELLED;
}
