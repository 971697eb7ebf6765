package com.lanrilia.traffic.tools;

import android.content.res.Resources;

/**
 * dp and sp to pixels, from the system display metrics.
 */
public class DensityUtil {
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Like dpToPx, but rounds negative values away from zero too (shadow offsets).
     */
    public static int dip2pxRatio(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int sp2px(float sp) {
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
