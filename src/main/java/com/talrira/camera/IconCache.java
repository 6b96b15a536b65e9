/*
 * Decodes the app's toolbar and promotional icons from drawable resources into static bitmaps when
 * constructed, so other classes can draw them without loading them again. Each construction
 * decodes every icon afresh and replaces the previous bitmaps.
 */
package com.talrira.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

import org.whats.thermalimagingcamera.R;

public class IconCache {
	static Bitmap flashOnIcon;
	static Bitmap flashOffIcon;
	static Bitmap galleryIcon;
	static Bitmap saveIcon;
	static Bitmap switchIcon;
	static Bitmap zoomInIcon;
	static Bitmap zoomOutIcon;
	static Bitmap tempMoreIcon;
	static Bitmap tempLessIcon;
	static Bitmap tempPresetIcon;
	static Bitmap moreAppsIcon;
	static Bitmap adFreeIcon;
	static Bitmap shareAppIcon;
	
	IconCache(Context context) {
		// All icons decode as ARGB_8888; with inScaled false, the first ten keep their stored
		// pixel size whatever the screen density.
		BitmapFactory.Options options = new Options();
		options.inPreferredConfig = Config.ARGB_8888;
		options.inScaled = false;
		
		flashOnIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_flash_on, options);
		flashOffIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_flash_off, options);
		galleryIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_gallery, options);
		saveIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_save, options);
		switchIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_switch_camera, options);
		zoomInIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.zoom_in, options);
		zoomOutIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.zoom_out, options);
		tempMoreIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.temp_more, options);
		tempLessIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.temp_less, options);
		tempPresetIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_temp_preset, options);

		// The last three icons reuse the same options object but are scaled to the screen density.
		options.inScaled = true;
		moreAppsIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.moreapps, options);
		adFreeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.adfree, options);
		shareAppIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.shareapp, options);
	}
}
