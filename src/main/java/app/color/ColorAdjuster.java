package app.color;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ColorAdjuster {
    private final int textColor;
    private final int targetColor;
    private final boolean enabled;
    private final float density;

    public ColorAdjuster(Context context) {
        enabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        targetColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        textColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Alpha is forced to 255 before comparing, so a translucent variant of the text color still
     * matches.
     */
    private boolean matchesText(int color) {
        return ColorUtils.setAlphaComponent(color, 255) == textColor;
    }

    /**
     * Grows with the log of day per density unit and is capped at 1. With density 2 and day 2, raw
     * = 2 + 4.5 * ln 2 ≈ 5.12, giving 0.051. A non-positive density or day gives 0.
     */
    public float computeFactor(float day) {
        if (density <= 0 || day <= 0) return 0f;
        float raw = 2f + 4.5f * (float) Math.log1p(day / density);
        return Math.min(raw / 100f, 1f);
    }

    /**
     * Only RGB is mixed; the original alpha is put back afterwards.
     */
    public int blend(int color, float day) {
        float factor = computeFactor(day);
        int alpha = Color.alpha(color);
        int base = ColorUtils.setAlphaComponent(color, 255);
        int mixed = MaterialColors.layer(base, targetColor, factor);
        return ColorUtils.setAlphaComponent(mixed, alpha);
    }

    public int adjust(int color, float day) {
        if (!enabled || !matchesText(color)) {
            return color;
        }
        return blend(color, day);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
