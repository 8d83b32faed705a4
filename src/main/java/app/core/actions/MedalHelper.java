package app.core.actions;

import co.welmevia.app.R;

/**
 * The medal drawable shown next to a challenge shot for ranks 1 to 3.
 */
public class MedalHelper {

    public static int getMedalDrawable(Integer rank) {
        return rank <= 1 ? R.drawable.ic_medal_1 : rank == 2 ? R.drawable.ic_medal_2 : R.drawable.ic_medal_3;
    }
}
