package peltebex;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import res.PrefKeys;
import res.Styleable;
import res.Styles;
import colors.ColorMath;
import resources.ColorResources;
import themes.ThemeOverlays;

/**
 * Checkbox whose button tint can follow the theme colors, applied on attach when no tint is set.
 */
public class TintedCheckBox extends AppCompatCheckBox {
  private static final int DEF_STYLE_RES = Styles.CHECKBOX_DEF_STYLE_RES;

  /**
   * ColorStateList uses the first entry that matches, so rows must keep this order; each row pairs
   * with the color at the same index.
   */
  private static final int[][] CHECKED_STATES = {{android.R.attr.state_enabled, android.R.attr.state_checked}, {android.R.attr.state_enabled, -android.R.attr.state_checked}, {-android.R.attr.state_enabled, android.R.attr.state_checked}, {-android.R.attr.state_enabled, -android.R.attr.state_checked}};

  private ColorStateList tintList;
  private boolean useMaterialThemeColors;

  public TintedCheckBox(Context context, AttributeSet attrs) {
    this(context, attrs, PrefKeys.DEF_STYLE_ATTR);
  }

  /**
   * Built once and cached; later theme changes do not rebuild it.
   */
  private ColorStateList getMaterialThemeColorsTintList() {
    if (tintList == null) {
      int colorControlActivated = ColorMath.resolveColorAttr(this, PrefKeys.PRIMARY_COLOR_ATTR);
      int colorSurface = ColorMath.resolveColorAttr(this, PrefKeys.DISABLED_COLOR_ATTR);
      int colorOnSurface = ColorMath.resolveColorAttr(this, PrefKeys.ACTIVE_COLOR_ATTR);
      int[][] states = CHECKED_STATES;
      // The two disabled states share one color; enabled unchecked uses ratio 0.54 and disabled
      // 0.38 of the same pair.
      int[] colors =
          new int[]{
            ColorMath.blendColors(colorOnSurface, colorControlActivated, 1.0f),
            ColorMath.blendColors(colorOnSurface, colorSurface, 0.54f),
            ColorMath.blendColors(colorOnSurface, colorSurface, 0.38f),
            ColorMath.blendColors(colorOnSurface, colorSurface, 0.38f)
          };
      tintList = new ColorStateList(states, colors);
    }
    return tintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // An existing tint, such as one set from the tint attribute, is left alone.
    if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    CompoundButtonCompat.setButtonTintList(
        this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
  }

  public TintedCheckBox(
      Context context,
      AttributeSet attrs,
      int defStyleAttr) {
    // The context is wrapped before super so the superclass reads attributes through the themed
    // context.
    super(
        ThemeOverlays.wrap(context, attrs, defStyleAttr, DEF_STYLE_RES), attrs, defStyleAttr);

    // Ensure we are using the correctly themed context rather than the context that was passed in.
    context = getContext();

    TypedArray a =
        ThemeEnforcement.obtainStyledAttributes(
            context, attrs, Styleable.CHECKBOX_ATTRS, defStyleAttr, DEF_STYLE_RES);

    if (a.hasValue(Styleable.TINT_ATTR)) {
      CompoundButtonCompat.setButtonTintList(
          this, ColorResources.get(context, a, Styleable.TINT_ATTR));
    }

    // Only stored here; onAttachedToWindow applies it when no tint was set.
    useMaterialThemeColors = a.getBoolean(Styleable.USE_MATERIAL_THEME_ATTR, false);

    // The TypedArray goes back to the pool and must not be read after this.
    a.recycle();
  }
}
