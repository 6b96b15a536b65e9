/*
 * Hides the ad bar by setting its container's height to 0 rather than removing it, then hides the
 * clicked close button; BannerAdListener.d checks for that 0 height.
 */
package com.samsung.ui;

import android.view.View;
import android.view.ViewGroup;

class CloseBannerClickListener implements View.OnClickListener {

    final FlashActivity activity;

    CloseBannerClickListener(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ViewGroup.LayoutParams lp = activity.adContainer.getLayoutParams();
        lp.height = 0;
        // The params must be set again so the new height is applied in a fresh layout pass.
        activity.adContainer.setLayoutParams(lp);
        v.setVisibility(View.GONE);
    }
}
