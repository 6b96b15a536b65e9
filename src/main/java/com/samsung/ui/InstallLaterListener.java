/*
 * Dialog click handler that only dismisses the dialog; status and saved state are not changed.
 */
package com.samsung.ui;

import android.content.DialogInterface;

/**
 * 解锁对话框的"先玩玩看"：关闭对话框
 */
class InstallLaterListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
