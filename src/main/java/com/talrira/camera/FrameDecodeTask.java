/*
 * Decodes one row band of a camera frame into the activity's current bitmap slot on a background
 * thread, then folds the band's sum into the frame average on the main thread. After a size
 * change, the first task only allocates a mutable bitmap of the new size and decodes nothing.
 * Later tasks call the native decoder with the activity's brightness scaled by 255 and the
 * controls' color mode. When the last task finishes, it averages the sum, passes the change from
 * the previous average to the controls' zoomIn, shows the bitmap, flips the slot and starts the
 * oldest waiting frame.
 */
package com.talrira.camera;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.AsyncTask;

class FrameDecodeTask extends AsyncTask<Void, Void, Void> {

	int offsetStart;
	int offsetEnd;
	int width;
	int height;
	byte[] frameData;
	final CameraActivity activity;
	int[] pixels = null;
	int frameSum = 0;

	FrameDecodeTask(CameraActivity activity, byte[] frameData, int[] pixels, int offsetStart, int offsetEnd, int width, int height) {
		this.activity = activity;
		this.pixels = pixels;
		this.frameData = frameData;
		this.width = width;
		this.height = height;
    	this.offsetStart = offsetStart;
    	this.offsetEnd = offsetEnd;
	}

	protected Void doInBackground(Void... unused) {
		try {
			if (activity.frameBitmaps[activity.bitmapIndex] == null || activity.frameBitmaps[activity.bitmapIndex].getWidth() != width || activity.frameBitmaps[activity.bitmapIndex].getHeight() != height) {
				if (activity.frameBitmaps[activity.bitmapIndex] != null) { 
					activity.frameBitmaps[activity.bitmapIndex].recycle();
					activity.frameBitmaps[activity.bitmapIndex] = null;
				}
				activity.reallocCount++;
				activity.frameBitmaps[activity.bitmapIndex] = Bitmap.createBitmap(pixels, width, height, Config.ARGB_8888).copy(Config.ARGB_8888, true);
			} else if (activity.frameBitmaps[activity.bitmapIndex] != null) { 
				frameSum = NativeYUVDecoder.decodeYUV(activity.frameBitmaps[activity.bitmapIndex], null, frameData, offsetStart, offsetEnd, width, height, (int)(255*activity.brightness), activity.controls.colorMode);
			}
			Runtime.getRuntime().gc();
		} catch (OutOfMemoryError memoryError) {
		}
		return null;
	}
	
	protected void onPostExecute(Void result) {			
		activity.averageValue += frameSum;
		// This task is still listed here, so a size of 1 means it is the last one left.
		if (activity.runningTasks.size() == 1) {
    		// For example, a 640x480 frame divides the sum by 76800.
    		activity.averageValue /= (height*width)/4;
    		int diff = Math.abs(activity.averageValue - activity.lastAverage);
    		activity.lastAverage = activity.averageValue;
    		activity.controls.zoomIn(diff);
    		// A bitmap that could not be recreated leaves the last picture on screen, and its slot
    		// is tried again with the next frame.
    		if (activity.frameBitmaps[activity.bitmapIndex] != null) {
    			activity.controls.setPreview(activity.frameBitmaps[activity.bitmapIndex]);
    			activity.bitmapIndex = (activity.bitmapIndex+1)%2;
    		}
    		if (activity.pendingFrames.size() > 0) {
    			byte[] nextFrame = activity.pendingFrames.get(0);
    			activity.processFrame(nextFrame);
    			activity.pendingFrames.remove(0);
    		}
	    	activity.controls.postInvalidate();
		}
		activity.runningTasks.remove(this);
	}
}
