package co.welmevia.mediaeditor.videotrimmer.listeners;

public interface OnK4LVideoListener {
    /** Start and end of the chosen window, in milliseconds. */
    void onTrimRangeChanged(int startPosition, int endPosition);

    /** Playback position, in milliseconds. */
    void onPositionChanged(int time);
}
