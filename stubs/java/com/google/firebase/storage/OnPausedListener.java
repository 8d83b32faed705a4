// Stand-in for Firebase Storage's OnPausedListener (the stand-in upload never pauses).
package com.google.firebase.storage;

public interface OnPausedListener<T> {
    void onPaused(T snapshot);
}
