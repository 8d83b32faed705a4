/*
 * Chooses which shape a Geometry reads: CIRCLE its circle, BOUND its box.
 */
package app.model2;

public enum AreaType {
    CIRCLE, BOUND
}
