package co.welmevia.app;

/**
 * Attribute resource id arrays.
 */
public final class AttrIds {
    /**
     * Each array is kept in ascending numeric order.
     */
    public static final int[] tabAttrs = {2130968656, 2130968670, 2130968672, 2130968675, 2130968677, 2130969543, 2130969546,
            2130969570};

    public static final int[] swipeAttrs = {2130968877, 2130968878};

    public static final int[] coinAttrs = {2130968916, 2130969103};

    public static final int[] walletAttrs = {2130968684, 2130969719};
}
