/*
 * Control view variant that gates touches behind prompts. When AppConfig's prompt mode is 1 or 3,
 * every touch is consumed and shows an unlock dialog (mode 1) or a rating dialog (mode 3), built
 * once and then reused. In other modes touches get the normal CameraView handling.
 */
package com.talrira.camera;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.ui.AppConfig;
import com.samsung.ui.UnlockPrompts;

public class DialogControls extends CameraView {
	AlertDialog dialog = null;
	public DialogControls(CameraActivity context) {
		super(context);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = true;
		if (AppConfig.getPromptMode() == 1 || AppConfig.getPromptMode() == 3) {
			if (dialog == null) {
				if (AppConfig.getPromptMode() == 1) {
					dialog = UnlockPrompts.showUnlockDialog(activity);
				} else {
					dialog = UnlockPrompts.showRatingDialog(activity);
				}
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} else {
			result = super.onTouch(v, event);
		}
		return result;
	}
}
