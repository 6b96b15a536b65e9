/*
 * Handles events from the cn.boomp ads p instance that FlashActivity.setupAds creates. Only d does
 * anything: it reveals the close button. a() returns the activity as the Context.
 */
package com.samsung.ui;

import android.content.Context;
import android.view.View;

class BannerAdListener implements cn.boomp.android.ads.l {

    final FlashActivity activity;

    BannerAdListener(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(cn.boomp.android.ads.p bannerView) {

    }

    @Override
    public void a(cn.boomp.android.ads.p bannerView, cn.boomp.android.ads.o code) {

    }

    @Override
    public void b(cn.boomp.android.ads.p bannerView) {

    }

    @Override
    public void c(cn.boomp.android.ads.p bannerView) {

    }

    @Override
    public void d(cn.boomp.android.ads.p bannerView) {
        // 仅在广告条未被关闭时显示关闭按钮
        if (activity.adContainer.getLayoutParams().height != 0) {
            activity.closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void e(cn.boomp.android.ads.p bannerView) {

    }

    @Override
    public Context a() {
        return activity;
    }


}
