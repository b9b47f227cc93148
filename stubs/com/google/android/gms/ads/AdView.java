// Stand-in for the ad service's AdView: an empty view that keeps its size and loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Does nothing; the real AdView fetches and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
