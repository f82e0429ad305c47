package zenvito.vo2max.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

/**
 * Loads each font of the assets once and keeps it, so screens that set the same font share one
 * Typeface.
 */
public class Typefaces {

    /**
     * Fonts are kept for the life of the process.
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(Context context, String assetPath) {
        // Makes the check and the load one step, so two threads never load the same font twice.
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), assetPath);
                    cache.put(assetPath, t);
                } catch (Exception e) {
                    Log.v("Typefaces", assetPath + " " + e.toString());
                    // A failed font is not stored, so the next call tries to load it again.
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}
