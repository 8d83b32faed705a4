// Stand-in for ML Kit's Face: one face found (the app only counts them).
package com.google.mlkit.vision.face;

public class Face {
    Face() {
    }
}
