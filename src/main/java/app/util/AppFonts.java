/*
 * Loads a fixed set of typefaces from the app's assets, using font paths held in string resources,
 * and keeps them in one lazily created, process-wide instance. Callers go through getInstance,
 * which builds the instance on the first call with whatever Context it receives and returns that
 * same object on every later call.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import co.welmevia.app.R;

import io.github.inflationx.calligraphy3.TypefaceUtils;

public class AppFonts {

    /**
     * Null until the first getInstance call, then reused for the life of the process.
     */
    private static AppFonts instance = null;

    /**
     * Set once in the constructor; they are public and mutable, so any caller can replace these
     * shared typefaces.
     */
    public Typeface sfMedium = null, sfBold = null, robotoMedium = null, robotoRegular = null;

    private AppFonts(Context context) {
        AssetManager assets = context.getResources().getAssets();

        sfMedium = TypefaceUtils.load(assets, context.getResources().getString(R.string.font_sfuitext_medium));

        Typeface sfLightItalic = TypefaceUtils.load(assets, context.getResources().getString(R.string.font_sfuitext_ligth_italic));
        Typeface sfMediumItalic = TypefaceUtils.load(assets, context.getResources().getString(R.string.font_sfuitext_semibold_italic));

        sfBold = TypefaceUtils.load(assets, context.getResources().getString(R.string.font_sfuitext_bold));

        Typeface sfRegular = TypefaceUtils.load(assets, context.getResources().getString(R.string.font_sfuitext_regular));

        Typeface robotoBold = TypefaceUtils.load(assets, context.getResources().getString(R.string.font_roboto_bold));
        robotoMedium = TypefaceUtils.load(assets, context.getResources().getString(R.string.font_roboto_medium));
        robotoRegular = TypefaceUtils.load(assets, context.getResources().getString(R.string.font_roboto_regular));
    }

    /**
     * The Context is used only on the first call, to reach resources and assets; later calls
     * return the cached instance and never touch their argument.
     */
    public static AppFonts getInstance(Context context) {
        if (instance == null) {
            instance = new AppFonts(context);
        }

        return instance;
    }
}
