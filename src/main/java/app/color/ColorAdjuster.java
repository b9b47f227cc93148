package app.color;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ColorAdjuster {
    private final int surfaceColor;
    private final int overlayColor;
    private final boolean enabled;
    private final float density;

    public ColorAdjuster(Context context) {
        enabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Alpha is forced to 255 before comparing, so a translucent variant of the surface color
     * still matches.
     */
    private boolean isSurfaceColor(int color) {
        return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
    }

    /**
     * Grows with the log of elevation per density unit and is capped at 1. With density 2 and
     * elevation 2, raw = 2 + 4.5 * ln 2 ≈ 5.12, giving 0.051. A non-positive density or elevation
     * gives 0.
     */
    public float computeFactor(float elevation) {
        if (density <= 0 || elevation <= 0) return 0f;
        float raw = 2f + 4.5f * (float) Math.log1p(elevation / density);
        return Math.min(raw / 100f, 1f);
    }

    /**
     * Only RGB is mixed; the original alpha is put back afterwards.
     */
    public int blend(int color, float elevation) {
        float factor = computeFactor(elevation);
        int alpha = Color.alpha(color);
        int base = ColorUtils.setAlphaComponent(color, 255);
        int mixed = MaterialColors.layer(base, overlayColor, factor);
        return ColorUtils.setAlphaComponent(mixed, alpha);
    }

    public int adjust(int color, float elevation) {
        if (!enabled || !isSurfaceColor(color)) {
            return color;
        }
        return blend(color, elevation);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
