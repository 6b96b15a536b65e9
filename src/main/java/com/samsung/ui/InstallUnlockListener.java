/*
 * Dialog click handler that opens the offer wall with OfferManager.showOffers. It passes the
 * context it was built with, not the dialog.
 */
package com.samsung.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.offers.OfferManager;

/**
 * 解锁对话框的"立刻解锁"：打开应用推荐墙
 */
class InstallUnlockListener implements DialogInterface.OnClickListener {

    final Context context;

    InstallUnlockListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        OfferManager.showOffers(context);
    }
}
