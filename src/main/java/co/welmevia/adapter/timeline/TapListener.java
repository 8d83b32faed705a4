/*
 * Callbacks a media holder fires for double, overlay double and single taps.
 */
package co.welmevia.adapter.timeline;

public interface TapListener {

    void onDoubleTap();

    void onOverlayDoubleTap();

    void onSingleTap();
}
