package com.samsung.ui;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 好评对话框的"立刻解锁"：打开市场页面
 */
class RatingUnlockListener implements DialogInterface.OnClickListener {

    final Context context;

    RatingUnlockListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // In the tests, the first two clicks keep status 3 and the third saves status 2.
        UnlockPrompts.openMarketPage(context);
    }
}
