/*
 * Runs onLayoutReady once after the first layout and fills races_advert_layout with a banner only
 * when a subclass enables shouldShowAds and the ad-free flag is off; each configuration change
 * repeats the load.
 */
package w1;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.rennenia.f1.calendar.R;

import preferences.PreferenceUtils;

/**
 * Base of the screens that show a banner in their races_advert_layout.
 */
public abstract class AdBaseActivity extends AppCompatActivity {

    protected void onCreateWithFlags(Bundle savedInstanceState, int flags) {
        super.onCreate(savedInstanceState);
        // This already calls super.onCreate, so a subclass uses it instead of its own super call,
        // not in addition to it.
        getWindow().addFlags(flags);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        final View content = findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed before the hook runs, so later layout passes never call
                // the hook again.
                content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onLayoutReady();
            }
        });
    }

    protected boolean shouldShowAds() {
        return false;
    }

    /**
     * Called once, after the content view is first laid out.
     */
    protected void onLayoutReady() {
    }

    protected void loadAds() {
        ViewGroup advert = findViewById(R.id.races_advert_layout);
        // An early return leaves whatever the slot already holds.
        if (advert == null || !shouldShowAds() || PreferenceUtils.isAdFree(this)) {
            return;
        }
        // Clearing first means a reload swaps the banner instead of adding a second one.
        advert.removeAllViews();
        AdView adView = new AdView(this);
        adView.setAdSize(getAdSize());
        advert.addView(adView);
        adView.loadAd(createAdRequest());
    }

    protected AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Asked on every load, so a size derived from the current width follows rotations.
     */
    protected abstract AdSize getAdSize();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateAdLayout();
    }

    /**
     * The screen width changed: a new banner of getAdSize() replaces the old one.
     */
    protected void updateAdLayout() {
        loadAds();
    }
}
