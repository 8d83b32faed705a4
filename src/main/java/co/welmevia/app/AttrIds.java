/*
 * Groups fixed attribute resource id arrays into static fields by the feature they name: tabs,
 * swipe, coin and wallet.
 */
package co.welmevia.app;

/**
 * Attribute resource id arrays.
 */
public final class AttrIds {
    public static final int[] tabAttrs = {2130772048, 2130772062, 2130772064, 2130772067, 2130772069, 2130772935, 2130772938,
            2130772962};

    public static final int[] swipeAttrs = {2130772269, 2130772270};

    public static final int[] coinAttrs = {2130772308, 2130772495};

    public static final int[] walletAttrs = {2130772076, 2130773111};
}
