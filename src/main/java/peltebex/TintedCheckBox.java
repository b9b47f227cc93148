/*
 * A checkbox that can tint its button with a four-state color list derived from the current theme.
 * The constructor wraps the context in the Material theme overlay, applies any buttonTint
 * attribute and records the useMaterialThemeColors attribute without applying it. When the view is
 * attached, the theme tint is applied only if that flag is set and no button tint exists yet. The
 * theme color list is built once on first use and then reused.
 */
package peltebex;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class TintedCheckBox extends AppCompatCheckBox {
  private static final int DEF_STYLE_RES = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;

  /**
   * Each row pairs with the same index in the colors array built below: enabled and checked,
   * enabled and unchecked, disabled and checked, disabled and unchecked. ColorStateList returns
   * the color of the first row that matches the view's state.
   */
  private static final int[][] CHECKED_STATES = {{android.R.attr.state_enabled, android.R.attr.state_checked}, {android.R.attr.state_enabled, -android.R.attr.state_checked}, {-android.R.attr.state_enabled, android.R.attr.state_checked}, {-android.R.attr.state_enabled, -android.R.attr.state_checked}};

  /**
   * Cached on the first call to getMaterialThemeColorsTintList and never rebuilt, so later theme
   * changes do not reach it.
   */
  private ColorStateList tintList;
  private boolean useMaterialThemeColors;

  public TintedCheckBox(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.checkboxStyle);
  }

  /**
   * Checked and enabled uses the activated color at full opacity. Unchecked and enabled uses
   * colorOnSurface at 54% over colorSurface. Both disabled states use 38%.
   */
  private ColorStateList getMaterialThemeColorsTintList() {
    if (tintList == null) {
      int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
      int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
      int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
      int[] colors =
          new int[]{
            MaterialColors.layer(colorOnSurface, colorControlActivated, 1.0f),
            MaterialColors.layer(colorOnSurface, colorSurface, 0.54f),
            MaterialColors.layer(colorOnSurface, colorSurface, 0.38f),
            MaterialColors.layer(colorOnSurface, colorSurface, 0.38f)
          };
      tintList = new ColorStateList(CHECKED_STATES, colors);
    }
    return tintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The constructor only stores the flag, so the tint is applied here. It is skipped when a tint
    // already exists, so a buttonTint set from XML is kept.
    if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    // Passing false sets a null tint, which also removes a tint that came from buttonTint.
    CompoundButtonCompat.setButtonTintList(
        this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
  }

  public TintedCheckBox(
      Context context,
      AttributeSet attrs,
      int defStyleAttr) {
    // The context is wrapped before super runs, so getContext() returns the themed context used
    // below.
    super(
        MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, DEF_STYLE_RES), attrs, defStyleAttr);

    // Ensure we are using the correctly themed context rather than the context that was passed in.
    context = getContext();

    TypedArray a =
        ThemeEnforcement.obtainStyledAttributes(
            context, attrs, R.styleable.MaterialCheckBox, defStyleAttr, DEF_STYLE_RES);

    if (a.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
      CompoundButtonCompat.setButtonTintList(
          this, MaterialResources.getColorStateList(context, a, R.styleable.MaterialCheckBox_buttonTint));
    }

    // Defaults to false when the attribute is absent.
    useMaterialThemeColors = a.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);

    // Recycled only after every value has been read.
    a.recycle();
  }
}
