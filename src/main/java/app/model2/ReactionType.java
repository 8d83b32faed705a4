/*
 * Kinds of reaction an Interaction carries, with NONE for no reaction.
 */
package app.model2;

public enum ReactionType {
    NONE,
    LIKE,
    LOVE,
    HAHA,
    WOW,
    SAD,
    ANGRY,
    DISLIKE,
    BOOKMARK,
    FAVORITE,
    COMMENTS
}
