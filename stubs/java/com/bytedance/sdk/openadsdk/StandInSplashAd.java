// Stand-in for the splash-ad SDK: the ad every load returns, a plain dark placeholder view
// with a "跳过" (skip) label. Tapping it skips; attaching it to a window reports it shown.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

class StandInSplashAd implements TTSplashAd {
    private final Context context;
    private View splashView;
    private AdInteractionListener interactionListener;
    private boolean shown;
    private boolean skipped;

    StandInSplashAd(Context context) {
        this.context = context;
    }

    @Override
    public View getSplashView() {
        if (splashView == null) {
            splashView = createView();
        }
        return splashView;
    }

    @Override
    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.interactionListener = listener;
        // The app adds the view before setting the listener; if it is already attached, report now.
        if (splashView != null && splashView.isAttachedToWindow()) {
            show();
        }
    }

    @Override
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_BROWSER;
    }

    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
        // This ad has nothing to download.
    }

    private View createView() {
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(Color.rgb(0x21, 0x21, 0x21));

        TextView skip = new TextView(context);
        skip.setText("跳过");
        skip.setTextColor(Color.WHITE);
        skip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = dp(8);
        skip.setPadding(pad * 2, pad, pad * 2, pad);
        skip.setBackgroundColor(Color.argb(0x66, 0, 0, 0));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        lp.setMargins(0, dp(24), dp(16), 0);
        root.addView(skip, lp);

        View.OnClickListener onTap = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        };
        root.setOnClickListener(onTap);
        skip.setOnClickListener(onTap);

        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                show();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return root;
    }

    private void show() {
        // Reported once per ad.
        if (interactionListener != null && !shown) {
            shown = true;
            interactionListener.onAdShow(splashView, getInteractionType());
        }
    }

    private void skip() {
        // Reported once per ad, so repeated taps do not skip twice.
        if (interactionListener != null && !skipped) {
            skipped = true;
            interactionListener.onAdSkip();
        }
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
