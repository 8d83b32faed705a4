/*
 * Base for ad sources: holds an enabled flag and a timestamp, and leaves serving, emptiness checks
 * and load triggering to subclasses.
 */
package app.ads.cache;

import app.model2.Share;

public abstract class AdSource {

    private boolean enabled = true;
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Subclasses pick from a list that may be empty, so callers check isEmpty first.
     */
    public abstract Share getItem();

    public abstract boolean isEmpty();

    public abstract boolean needsRefresh();
}
