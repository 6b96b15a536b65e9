/*
 * Dialog click handler that only dismisses the dialog; the status stays as it was.
 */
package com.samsung.ui;

import android.content.DialogInterface;

/**
 * 好评对话框的"先玩玩看"：关闭对话框
 */
class RatingLaterListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
