/*
 * Turns message 0 into the one-time switch to the main screen and ad setup. It runs on the looper
 * of the thread that built the handler, which is FlashActivity's field initializer, and both
 * onCreate and InitTask post this message.
 */
package com.samsung.ui;

import android.os.Handler;
import android.os.Message;

class ActivityHandler extends Handler {

    final FlashActivity activity;

    ActivityHandler(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // adShown makes this run only once, since onCreate and InitTask can both send
                // message 0.
                if (!activity.adShown) {
                    // 进入主界面
                    UnlockPrompts.launchMainScreen(activity);
                    // 配置广告位
                    activity.setupAds();
                    activity.adShown = true;
                }
                break;
        }
    }
}
