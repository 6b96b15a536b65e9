/*
 * Dialog click handler that dismisses its dialog and nothing else, so the activity stays open.
 */
package com.samsung.ui;

import android.content.DialogInterface;

/**
 * 退出对话框的"取消"：关闭对话框，留在应用中
 */
class CancelExitListener implements DialogInterface.OnClickListener {

    final FlashActivity activity;

    CancelExitListener(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
