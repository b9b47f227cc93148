/*
 * Checks that TintedCheckBox follows the theme's activated color unless it is given its own
 * buttonTint, and that ColorAdjuster layers the elevation overlay onto the surface color only in a
 * theme with the overlay on, keeping alpha and leaving other colors alone.
 */
package peltebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.ContextThemeWrapper;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.color.MaterialColors;
import com.rennenia.f1.calendar.R;
import com.rennenia.f1calendar.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.color.ColorAdjuster;

@RunWith(RobolectricTestRunner.class)
public class ThemeColorsTest {
    /**
     * The enabled and checked state, in which the tint's active color shows.
     */
    private static final int[] CHECKED = {android.R.attr.state_enabled, android.R.attr.state_checked};

    @Test
    public void checkBoxTakesTheThemeTintUnlessItHasOne() {
        // Creating MainActivity shows the power-saver dialog here, and that dialog's check box is
        // the themed one.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TintedCheckBox themed = ShadowDialog.getLatestDialog().findViewById(R.id.checkBox);
        assertEquals(MaterialColors.getColor(themed, R.attr.colorControlActivated),
                CompoundButtonCompat.getButtonTintList(themed).getColorForState(CHECKED, 0));

        // An explicit green buttonTint alongside useMaterialThemeColors true must take precedence
        // over the theme.
        TintedCheckBox tinted = new TintedCheckBox(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.buttonTint, "#ff00ff00").addAttribute(R.attr.useMaterialThemeColors, "true").build());
        activity.addContentView(tinted, new android.view.ViewGroup.LayoutParams(-2, -2));
        // Idling lets the view attach, so the check also covers the tint after attachment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tinted.isAttachedToWindow());
        assertEquals(Color.GREEN, CompoundButtonCompat.getButtonTintList(tinted).getColorForState(CHECKED, 0));
    }

    @Test
    public void adjusterBlendsTheSurfaceColorOnlyWithTheOverlayOn() {
        Context dark = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents);
        ColorAdjuster adjuster = new ColorAdjuster(dark);
        int surface = MaterialColors.getColor(dark, R.attr.colorSurface, 0);
        int overlay = MaterialColors.getColor(dark, R.attr.elevationOverlayColor, 0);
        int blended = adjuster.adjust(surface, 4f);
        assertNotEquals(surface, blended);
        // The blend must equal MaterialColors.layer using the adjuster's own factor for elevation
        // 4.
        assertEquals(MaterialColors.layer(surface, overlay, adjuster.computeFactor(4f)), blended);
        // A half-transparent surface color keeps its 0x80 alpha after adjusting.
        assertEquals(0x80, Color.alpha(adjuster.adjust(ColorUtils.setAlphaComponent(surface, 0x80), 4f)));
        // Red is not the surface color, so it comes back unchanged.
        assertEquals(Color.RED, adjuster.adjust(Color.RED, 4f));

        Context light = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light);
        int lightSurface = MaterialColors.getColor(light, R.attr.colorSurface, 0);
        // In the light theme, even the surface color comes back unchanged.
        assertEquals(lightSurface, new ColorAdjuster(light).adjust(lightSurface, 4f));
    }
}
