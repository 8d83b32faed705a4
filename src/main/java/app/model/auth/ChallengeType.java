/*
 * Lists the verification steps that a ChallengeResponse can ask for.
 */
package app.model.auth;

public enum  ChallengeType {
    CAPTCHA,
    SMS,
    FIREBASE,
    PIN,
    BIRTHDAY,
    LOCATION,
    SHOT,
    PHOTO,
    IN_REVIEW
}
