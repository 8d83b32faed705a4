// Stand-in for the Badges launcher-badge library: the host has no launcher badge, so it keeps the count.
package com.github.arturogutierrez;

import android.content.Context;

public final class Badges {
    static volatile int count;

    private Badges() {
    }

    public static void setBadge(Context context, int badgeCount) {
        count = badgeCount;
    }

    public static void removeBadge(Context context) {
        count = 0;
    }
}
