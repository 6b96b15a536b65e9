/*
 * Callback for OfferManager's trial check. It passes the period it receives, unchanged, to
 * UnlockPrompts.startTrial with its stored context.
 */
package com.samsung.ui;

import android.content.Context;

import com.offers.OfferManager;

/**
 * 试用检查的回调：按返回的期限开始试用
 */
class TrialCheckListener implements OfferManager.TrialCheckCallback {

    final Context context;

    TrialCheckListener(Context context) {
        this.context = context;
    }

    @Override
    public void onTrialChecked(long period) {
        UnlockPrompts.startTrial(context, period);
    }
}
