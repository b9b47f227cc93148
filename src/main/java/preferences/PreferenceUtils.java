/*
 * Gives every caller the same private preferences file, so the dialog, ad-free and settings flags
 * written by one part are seen by all the others.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    public static final String AD_FREE_KEY = "KEY_AD_FREE";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
    }

    /**
     * The ad-free purchase flag. Nothing in the app sets it, so it reads false.
     */
    public static boolean isAdFree(Context context) {
        return getPreferences(context).getBoolean(AD_FREE_KEY, false);
    }
}
