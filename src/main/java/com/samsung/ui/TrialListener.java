/*
 * When a trial ends, sets status back to 1 and saves it at once, so later starts read 1.
 */
package com.samsung.ui;

import android.content.Context;

import com.offers.OfferManager;

/**
 * 试用结束的回调：恢复为未解锁状态并保存
 */
class TrialListener implements OfferManager.TrialCallback {

    @Override
    public void onTrialEnded(Context context) {
        AppConfig.status = 1;
        AppConfig.saveState(context);
    }
}
