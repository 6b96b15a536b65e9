/*
 * View click handler that opens the offer wall with OfferManager.showOffers, passing the activity
 * it was built with.
 */
package com.samsung.ui;

import android.view.View;

import com.offers.OfferManager;

/**
 * "更多"按钮：打开应用推荐墙
 */
class MoreButtonClickListener implements View.OnClickListener {

    final FlashActivity activity;

    MoreButtonClickListener(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        OfferManager.showOffers(activity);
    }
}
