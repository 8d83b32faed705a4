package co.welmevia.customviews.interfaces;

import co.welmevia.customviews.HorizontalUserLayout2;

/**
 * The listener of a HorizontalUserLayout: onLoaded after each page, onVisibility with the list's
 * visibility.
 */
public interface HorizontalUserLayoutInterface extends HorizontalUserLayout2.HorizontalUserLayoutListener {
}
