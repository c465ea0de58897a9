/*
 * Stand-in for the Google Mobile Ads SDK (not served by the registry): only the members that the
 * kemcoadmob wrappers call. Plain: every load succeeds, show runs showed, (reward,) dismissed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private static final int ANCHORED_HEIGHT_DP = 50;

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Height is always 50 dp here; the SDK adapts it.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize(widthDp, ANCHORED_HEIGHT_DP);
    }

    public int getHeightInPixels(Context context) {
        return (int) (height * context.getResources().getDisplayMetrics().density);
    }
}
