/*
 * Holds six display flags in a Serializable value, so it can travel in a Bundle or Intent extra.
 * Each setter returns this, so settings chain in one expression. A fresh instance has hideBadge,
 * hideTitle, compact and selected false, and enabled and visible true.
 */
package co.welmevia.customviews;

import java.io.Serializable;

public class LayoutOptions implements Serializable {

    private boolean hideBadge = false;
    private boolean hideTitle = false;
    private boolean compact = false;
    private boolean selected = false;
    private boolean enabled = true;
    private boolean visible = true;

    public boolean getEnabled() {
        return enabled;
    }

    public boolean getVisible() {
        return visible;
    }

    public boolean getCompact() {
        return compact;
    }

    public boolean getHideBadge() {
        return hideBadge;
    }

    public boolean getHideTitle() {
        return hideTitle;
    }

    public boolean getSelected() {
        return selected;
    }

    /**
     * Example: new LayoutOptions().setCompact(true).setEnabled(false) gives compact true and
     * enabled false, and leaves the other four at their defaults.
     */
    public LayoutOptions setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public LayoutOptions setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public LayoutOptions setCompact(boolean compact) {
        this.compact = compact;
        return this;
    }

    public LayoutOptions setHideBadge(boolean hideBadge) {
        this.hideBadge = hideBadge;
        return this;
    }

    public LayoutOptions setHideTitle(boolean hideTitle) {
        this.hideTitle = hideTitle;
        return this;
    }

    public LayoutOptions setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

}
