/*
 * Four named kinds of check, declared as enum constants.
 */
package app.fileid;

public enum CheckKind {
    APP_VERSION, BLACKLIST, ATTESTATION, GOOGLE_PLAY_SERVICE;
}
