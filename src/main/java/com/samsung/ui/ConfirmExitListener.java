/*
 * Dialog click handler that calls finish on the activity it was given, which closes that screen.
 */
package com.samsung.ui;

import android.content.DialogInterface;

/**
 * 退出对话框的"确定"：退出应用
 */
class ConfirmExitListener implements DialogInterface.OnClickListener {

    final FlashActivity activity;

    ConfirmExitListener(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
