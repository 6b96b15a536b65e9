/*
 * Loops while running, locking the surface's canvas and posting it straight back unchanged
 * whenever one is available.
 */
package com.talrira.camera;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class RenderThread extends Thread {
	private SurfaceHolder surfaceHolder;
	private boolean running;

	@Override
	public void run() {
		Canvas c;
		while (running) {
			c = surfaceHolder.lockCanvas();
			if (c != null) {
				surfaceHolder.unlockCanvasAndPost(c);
			}
		}
	}
}
