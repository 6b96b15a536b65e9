/*
 * Run on a new thread from each FlashActivity.onResume; it asks UnlockPrompts to check the trial
 * only after ActivityHandler has set adShown.
 */
package com.samsung.ui;

class ResumeCheckTask implements Runnable {

    final FlashActivity activity;

    ResumeCheckTask(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.adShown) {
            UnlockPrompts.checkExpiredTrial(activity);
        }
    }
}
