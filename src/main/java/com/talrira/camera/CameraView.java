/*
 * A custom view that draws the newest camera frame scaled to cover the view. On top of it go a
 * focus square, a zoom slider on the left when zoom is supported, an offset slider on the right
 * bound to the activity's brightness, and a row of icons along the bottom. onTouch recomputes the
 * same layout figures that onDraw uses, so it can hit-test the sliders and icons; a tap that hits
 * no control starts autofocus. Fades and label timers advance from wall-clock deltas inside
 * onDraw, so they only progress while the view is redrawn. resume registers the accelerometer and
 * pause releases it; the accelerometer sets the orientation passed when an image is saved.
 */
package com.talrira.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import org.whats.thermalimagingcamera.R;

import java.io.File;

public class CameraView extends View implements Camera.AutoFocusCallback,SensorEventListener, View.OnTouchListener {
	CameraActivity activity=null;	
	Bitmap cachedBitmap=null;
	Bitmap imageBitmap=null;
	RenderThread renderThread=null;
	Canvas canvas=null;
	float zoom=0;
	int rangeMode=1;
	float brightness=0;
	float zoomLevel=0;
	
	int state=0;
	/**
	 * Static, so every instance shares it; zero means no frame has been timed yet, and onDraw then
	 * uses a delta of zero.
	 */
	static double lastFrameTime=0;
	float elapsed=0;
	float fade=1;
	
	float offsetX=0;
	float offsetY=0;
	
	float focusRingAlpha=0;
	boolean focusLocked=false;
	
	float scaleY=1;
	float scaleX=1;
	
	boolean touchLocked=false;
	float tiltAngle=0;
	
	float zoomLabelAlpha=0;
	boolean zoomLabelHold=true;
	float offsetLabelAlpha=0;
	boolean offsetLabelHold=true;
	
	float shutterAlpha=0;
	private boolean torchOn=false;
	
	private boolean hasSavedImages=false;
	float[] gravity = new float[3];   
	boolean sensorReady = false;
	
	boolean recording = false;
	boolean pendingCapture=false;
	
	boolean firstFrame=true;
   
	boolean touchActive=false;
	boolean touchPending=false;
	boolean drawn=true;
	long lastDrawTime=0;
	
	int colorMode=2;
	int orientation=0;
	DisplayMetrics metrics=new DisplayMetrics();
	
	/**
	 * Saved images are checked before the first draw so the gallery icon starts at the right
	 * alpha; the display metrics fetched here scale the icons and set the slider ends.
	 */
	CameraView(CameraActivity act) {		
		super(act);
		activity=act;				
		checkSavedImages();
		setOnTouchListener(this);
		reset();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}
		
	Rect srcRect=new Rect();
	Rect dstRect=new Rect();
	Paint bitmapPaint=new Paint();
	/**
	 * Draws the bitmap unscaled with its top-left corner at x,y. It reuses srcRect and dstRect,
	 * which onDraw also uses as scratch, so their contents do not survive this call.
	 */
	private void drawBitmapAt(Canvas g, Bitmap bmp,int x, int y) {
		srcRect.set(0, 0, bmp.getWidth(), bmp.getHeight());
		dstRect.set(x, y, bmp.getWidth()+x, bmp.getHeight()+y);
		g.drawBitmap(bmp, srcRect, dstRect, bitmapPaint);
	}
	
	Paint matrixPaint=new Paint();
	Matrix matrix=new Matrix();
	/**
	 * Draws the camera frame centred in the view, or fills the view with black when no frame has
	 * arrived yet. filtered turns on filtering and anti-aliasing, which costs more than the
	 * per-frame draw needs.
	 */
	private void drawImage(Canvas g, boolean filtered) {
		if (imageBitmap!=null) {
			if (filtered) {
				matrixPaint.setFilterBitmap(true);
				matrixPaint.setAntiAlias(true);
			} else {
				matrixPaint.setFilterBitmap(false);
				matrixPaint.setAntiAlias(false);
			}				
			// The steps are: move the frame's centre to the origin, scale it (a negative factor
			// mirrors it), rotate by the camera orientation, then move it to the view's centre.
			// Scaling and rotating therefore both happen about the image centre.
			matrix.setTranslate(-imageBitmap.getWidth()/2.0f, -imageBitmap.getHeight()/2.0f);			
			matrix.postScale(scaleX, scaleY);
			matrix.postRotate(activity.getPreview().getCameraOrientation());
			matrix.postTranslate(g.getWidth()/2.0f, g.getHeight()/2.0f);							
			g.drawBitmap(imageBitmap, matrix, matrixPaint);			
		} else {
			g.drawARGB(255,0,0,0);			
		}
	}
	
	public void pause() {
		unregisterSensors();				
	}
	
	/**
	 * Each unit adds 1/50 and the result is capped at 1; for example, num=5 from 0.9 gives 1.0
	 * instead of 1.0 plus overflow.
	 */
	public void zoomIn(int num) {
		zoom=Math.min(zoom+num/50.f,1);	
	}
	
	public void setPreview(Bitmap bitmap) {		
		// At 90 or 270 degrees the frame is drawn rotated, so its height spans the view's width.
		// For a 1080x1920 view and a 640x480 frame: scaleX=1080/480=2.25 and scaleY=1920/640=3.
		if (activity.getPreview().getCameraOrientation()==90 || activity.getPreview().getCameraOrientation()==270) {
			scaleX=(float)getWidth()/bitmap.getHeight();
			scaleY=(float)getHeight()/bitmap.getWidth();
		} else {
			scaleX=(float)getWidth()/bitmap.getWidth();
			scaleY=(float)getHeight()/bitmap.getHeight();
		}
		// use the larger scale on both axes so the image covers the whole view
		if (scaleX>scaleY) {
			scaleY=scaleX;
		} else if (scaleX<scaleY) {
			scaleX=scaleY;
		}
		
		// Front cameras are mirrored by negating the axis that ends up horizontal on screen after
		// the rotation in drawImage.
		if (activity.getPreview().isFrontFacing()) {
			if (activity.getPreview().getCameraOrientation()==90 || activity.getPreview().getCameraOrientation()==270) {
				scaleY*=-1;
			} else {
				scaleX*=-1;				
			}
		}
		
		imageBitmap=bitmap;
	}

	Toast toast=null;
	
	/**
	 * One Toast is reused, so rapid messages replace each other instead of queueing. Only the
	 * first creation sets centred gravity.
	 */
	public void showToast(String text, int duration) {
		if (toast!=null) {
			toast.setText(text);
			toast.setDuration(duration);
			toast.show();
		} else {
			toast=Toast.makeText(activity, text, duration);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();			
		}
	}
	
	/**
	 * Marks saved images as present, so the gallery icon turns fully opaque without rescanning the
	 * folder.
	 */
	public void flashShutter() {		
		SoundPlayer.playSound(R.raw.shutter, 1, 1);					
		hasSavedImages=true;
		shutterAlpha=1.0f;		
	}
	
	public void resume() {
		registerSensors();
	}

	
	
	private boolean sensorRegistered=false;	
	/**
	 * The flag makes repeated resume calls register the listener once, at the UI delivery rate.
	 */
	void registerSensors() {
		if (!sensorRegistered) {
			sensorRegistered=true;
			SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
			manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		}
	}
	
	/**
	 * Zeroes the timers and offsets and sets state to 0, so onDraw fades back toward 1; it also
	 * stops sounds.
	 */
	void reset() {
		if (cachedBitmap!=null) {
			cachedBitmap.recycle();
		}				
		elapsed=0;
		fade=1;
		state=0;		
		offsetX=0;
		offsetY=0;
		SoundPlayer.onStop();
	}
	
	void unregisterSensors() {
		if (sensorRegistered) {
			SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
			manager.unregisterListener(this);
			sensorRegistered=false;
		}
	}
	
	int photoCount=0;
	/**
	 * The flag is cleared first, so it stays false on any failure. If the folder is missing,
	 * listFiles returns null and the resulting exception is caught here.
	 */
	void checkSavedImages() {
		hasSavedImages=false;
		try {
			File dir=new File(Environment.getExternalStorageDirectory().toString() + "/ThermalVisionCamera/");			
			if (dir.listFiles().length>0) {
				hasSavedImages=true;				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getState() {
		return state;
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	/**
	 * Resets the ring to full alpha. onDraw then fades it out over half a second, green when focus
	 * succeeded and red when it failed.
	 */
	public void onAutoFocus(boolean success, Camera camera) {
		SoundPlayer.playSound(R.raw.beep, 1, 0.2f);			
		focusRingAlpha=1;
		focusLocked=success;		
	}
		
	Paint paint=new Paint();
	Paint labelPaint=new Paint();
	boolean busy=false;
	float dragStart=0;
	public void onDraw(Canvas g) {
		// Time is measured in seconds. elapsed grows by at most 0.1 s per frame, so a stall does
		// not make it jump. fade moves at 4 per second, reaching 1 in state 0 and 0 otherwise, so
		// a full swing takes 0.25 s.
		double curTime=System.currentTimeMillis()/1000.0;
		double deltaTime=curTime-lastFrameTime;
		if (lastFrameTime==0) deltaTime=0;
		lastFrameTime=curTime;		
		elapsed+=Math.min(deltaTime,0.1f);
		if (state==0) {
			fade=(float)Math.min(fade+deltaTime*4,1);			
		} else {
			fade=(float)Math.max(fade-deltaTime*4,0);
		}
		
		// firstFrame is never set back to true here, so this view requests at most one capture, on
		// the first draw after pendingCapture is set.
		if (pendingCapture && firstFrame) {
			firstFrame=false;
			activity.capturePhoto();
		}
		
		drawImage(g, false);		
		
		// While focusing, a grey half-transparent square is shown without decay. Afterwards the
		// colour follows focusLocked and the alpha falls. The square is 60 px, centred in the
		// view.
		if (focusRingAlpha>0 || activity.getPreview().isFocusing()) {
			Paint paint=new Paint();
			paint.setColor(0xff00ff00); // green
			if (!focusLocked) {
				paint.setColor(0xffff0000); // red
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			// focusRingAlpha can go below zero on the last fading frame, so it is clamped before
			// scaling it to 0..255.
			paint.setAlpha((int)Math.max(focusRingAlpha*255,0));			
			if (activity.getPreview().isFocusing()) {
				paint.setColor(0xff888888);
				paint.setAlpha(128);
			} else {
				focusRingAlpha-=deltaTime*2;
			}
			int x=getWidth()/2;
			int y=getHeight()/2;
			Rect r=new Rect();
			r.set(x-30,y-30,x+30,y+30);
			g.drawRect(r, paint);
		}	
		
		paint.setAlpha(255);
		// The gallery icon is dimmed to half when nothing has been saved; the alpha is restored to
		// 255 before the other icons are drawn.
		if (!hasSavedImages) paint.setAlpha(128);		
		
		int zoomTop=110;		
		// sy is the bottom end of both sliders. It sits above the icon row with 50 px plus a
		// density margin of 6/17 of the dpi; at 480 dpi that margin is 2880/17 = 169 px.
		int sy=g.getHeight()-IconCache.galleryIcon.getScaledHeight(metrics)-50-(6*metrics.densityDpi/17);
		int iconSpacing=10+IconCache.galleryIcon.getScaledWidth(metrics);
		if (activity.getPreview().isZoomSupported()) {
			labelPaint.setStrokeWidth(3*metrics.scaledDensity);
			labelPaint.setAlpha(0xc0);
			int x=15;
			int y=70;								
			labelPaint.setColor(Color.WHITE);
			labelPaint.setAlpha(0x40);		
			srcRect.set(x, zoomTop-5, x+30, sy+5);
			g.drawRect(srcRect, labelPaint);
			labelPaint.setColor(Color.BLACK);
			labelPaint.setAlpha(0xc0);
			g.drawLine(x+15,zoomTop,x+15,sy,labelPaint);
			g.drawLine(x+5,zoomTop,x+25,zoomTop,labelPaint);
			g.drawLine(x+5,sy,x+25,sy,labelPaint);
			// Zoom 1 places the knob at zoomTop and zoom 0 at sy. With zoomTop 110, sy 1500 and
			// zoom 0.25, the knob sits at 110 + 1390*0.75 = 1152.
			int pp=(int)(zoomTop+(sy-zoomTop)*(1-activity.getPreview().getZoom()));
			srcRect.set(x+7, pp-3, x+23, pp+3);
			g.drawRect(srcRect, labelPaint);
			labelPaint.setColor(Color.WHITE);
			labelPaint.setAlpha(0xc0);
			g.drawLine(x+9,pp,x+21,pp,labelPaint);
			
			drawBitmapAt(g, IconCache.zoomInIcon,x, y);
			drawBitmapAt(g, IconCache.zoomOutIcon,x, sy+8);
						
			int px=70;
			int py=pp-15;
			
			
			if (zoomLabelAlpha>0) {
				labelPaint.setFilterBitmap(true);
				labelPaint.setAntiAlias(true);
				labelPaint.setColor(Color.BLACK);
				labelPaint.setAlpha((int)(128*zoomLabelAlpha));
				srcRect.set(px, py, px+100, py+30);
				g.drawRect(srcRect, labelPaint);
				labelPaint.setColor(Color.WHITE);
				labelPaint.setAlpha((int)(255*zoomLabelAlpha));
				labelPaint.setTextSize(18);			
				labelPaint.setTextAlign(Align.CENTER);
				g.drawText("Zoom "+(int)(activity.getPreview().getZoom()*100)+"%", px+100/2, py+21, labelPaint);
				// onTouch clears zoomLabelHold while dragging and sets it again on ACTION_UP, so
				// the label only fades, at 1 per second, after the finger lifts.
				if (zoomLabelHold) zoomLabelAlpha-=deltaTime;
				labelPaint.setFilterBitmap(false);
				labelPaint.setAntiAlias(false);
			}		
		}		

		labelPaint.setStrokeWidth(3*metrics.scaledDensity);
		labelPaint.setAlpha(0xc0);
		int x=g.getWidth()-30;
		int y=70;								
		labelPaint.setColor(Color.WHITE);
		labelPaint.setAlpha(0x40);		
		srcRect.set(x-15, zoomTop-5, x+15, sy+5);
		g.drawRect(srcRect, labelPaint);
		labelPaint.setColor(Color.BLACK);
		labelPaint.setAlpha(0xc0);
		g.drawLine(x,zoomTop,x,sy,labelPaint);
		g.drawLine(x-10,zoomTop,x+10,zoomTop,labelPaint);
		g.drawLine(x-10,sy,x+10,sy,labelPaint);
		// Uses the same mapping as the zoom knob, with activity.brightness in place of zoom: 1 at
		// the top and 0 at the bottom.
		int pp=(int)(zoomTop+(sy-zoomTop)*(1-activity.brightness));
		srcRect.set(x-8, pp-3, x+8, pp+3);
		g.drawRect(srcRect, labelPaint);
		labelPaint.setColor(Color.WHITE);
		labelPaint.setAlpha(0xc0);
		g.drawLine(x-6,pp,x+6,pp,labelPaint);
		
		drawBitmapAt(g, IconCache.tempMoreIcon,x-15, y);
		drawBitmapAt(g, IconCache.tempLessIcon,x-15, sy+8);
							
		// The 100 px label box sits to the left of the slider; its right edge is 40 px from the
		// slider line.
		int px=x-40-100;
		int py=pp-15;

		if (offsetLabelAlpha>0) {
			labelPaint.setFilterBitmap(true);
			labelPaint.setAntiAlias(true);
			labelPaint.setColor(Color.BLACK);
			labelPaint.setAlpha((int)(128*offsetLabelAlpha));
			srcRect.set(px+100, py, px, py+30);
			g.drawRect(srcRect, labelPaint);
			labelPaint.setColor(Color.WHITE);
			labelPaint.setAlpha((int)(255*offsetLabelAlpha));
			labelPaint.setTextSize(18);			
			labelPaint.setTextAlign(Align.CENTER);
			g.drawText("Offset "+(int)(activity.brightness*100), px+100/2, py+21, labelPaint);
			if (offsetLabelHold) offsetLabelAlpha-=deltaTime;
			labelPaint.setFilterBitmap(false);
			labelPaint.setAntiAlias(false);
		}

		
		
		
		// draw icons
		int sx=10;
		// The icon row is drawn 10 px above the bottom edge, or raised by the density margin when
		// activity.isBusy() is true. onTouch pads each hit box by 10 px around these positions.
		sy=getHeight()-IconCache.galleryIcon.getScaledHeight(metrics)-10;
		if (activity.isBusy()) sy=g.getHeight()-IconCache.galleryIcon.getScaledHeight(metrics)-(6*metrics.densityDpi/17);		
		g.drawBitmap(IconCache.galleryIcon, sx, sy, paint);
		sx+=iconSpacing;
				
		paint.setAlpha(255);
		// Without a flash no torch icon takes a slot, and torchOn is forced false so the icon
		// state matches the current camera.
		if (activity.getPreview().hasFlash()) {		
			if (torchOn) {
				g.drawBitmap(IconCache.flashOnIcon,sx,sy,paint);
			} else {
				g.drawBitmap(IconCache.flashOffIcon,sx,sy,paint);
			}
			sx+=iconSpacing;
		} else {
			torchOn=false;
		}
		if (activity.getPreview().getCameraCount()>1) {
			g.drawBitmap(IconCache.switchIcon,sx,sy,paint);			
			sx+=iconSpacing;
		}		
		
		// The preset icon takes the next free slot after the optional flash and switch icons, and
		// the save icon is pinned to the right edge.
		g.drawBitmap(IconCache.tempPresetIcon,sx,sy,paint);
		
		sx=g.getWidth()-10-iconSpacing;
		g.drawBitmap(IconCache.saveIcon,sx,sy,paint);								
				
		if (activity.isBusy()) {
			srcRect.set(0, 0, IconCache.moreAppsIcon.getWidth(), IconCache.moreAppsIcon.getHeight());
			dstRect.set(g.getWidth()-10-IconCache.moreAppsIcon.getWidth(), 10, g.getWidth()-10, 10+IconCache.moreAppsIcon.getHeight());
			g.drawBitmap(IconCache.moreAppsIcon,srcRect,dstRect,paint);

			srcRect.set(0, 0, IconCache.adFreeIcon.getWidth(), IconCache.adFreeIcon.getHeight());
			dstRect.set(10, 10, 10+IconCache.adFreeIcon.getWidth(), 10+IconCache.adFreeIcon.getHeight());
			g.drawBitmap(IconCache.adFreeIcon,srcRect,dstRect,paint);
		}
		super.onDraw(g);
		
		// onTouch reads lastDrawTime so that slider drags request a redraw at most once per 150
		// ms.
		drawn=true;
		lastDrawTime=System.currentTimeMillis();
	}

	public void onSensorChanged(SensorEvent event) {
		// Readings with accuracy 0 (unreliable) are skipped. Gravity along x beyond ±4.5 m/s²
		// counts as a sideways tilt of 90 or -90 degrees; otherwise orientation is 0.
		if (event.accuracy != 0) {
			Sensor sensor = event.sensor;
			switch (sensor.getType()) {				
			case Sensor.TYPE_ACCELEROMETER:
				if (event.values[0]>4.5f) orientation=90;
				else if (event.values[0]<-4.5f) orientation=-90;
				else orientation=0;				
				break;
			}			
		}
	}
	
	int activePointer=-1;
	
	/**
	 * Sliders are tested on both down and move events, so dragging updates them continuously.
	 * Icons are tested only on down events. Any handled control suppresses the autofocus fallback,
	 * and the return value tells the view whether the event was consumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed=false;
		if (event.getAction()==MotionEvent.ACTION_UP) {
			zoomLabelHold=true;
			offsetLabelHold=true;
		}
		boolean handled=false;		
		if (event.getAction()==MotionEvent.ACTION_DOWN || event.getAction()==MotionEvent.ACTION_MOVE) {			
			// check zoom level slider
			int zoomTop=110;		
			int sy=getHeight()-IconCache.galleryIcon.getScaledHeight(metrics)-50-(6*metrics.densityDpi/17);
			// The zoom strip is the leftmost 70 px, between the slider ends with 10 px of slack.
			if (activity.getPreview().isZoomSupported() && event.getX()<30+40 && event.getY()>zoomTop-10 && event.getY()<sy+10) {
				float y=(int)event.getY()-zoomTop;
				float window=sy-zoomTop;
				// The touch is converted to a fraction of the slider, clamped, and inverted. For
				// example, 695 px below zoomTop on a 1390 px slider gives 0.5; touches above the
				// top give 1 and below the bottom give 0.
				zoomLevel=1-Math.min(Math.max(y/window,0),1);							
				if (event.getAction()==MotionEvent.ACTION_MOVE) {
					activity.getPreview().setZoom(zoomLevel,false);
				} else {
					activity.getPreview().setZoom(zoomLevel,true);
				}		
				// postInvalidate is only called when no draw has happened in the last 150 ms,
				// which limits redraw requests during a drag.
				if (System.currentTimeMillis()-lastDrawTime>150) postInvalidate();
				zoomLabelAlpha=1;
				zoomLabelHold=false;
				handled=true;
			}						
			// check offset slider			
			int x=getWidth()-30;
			// The offset strip is the rightmost 70 px. Unlike the zoom strip, it is tested whether
			// or not zoom is supported.
			if (event.getX()>x-40 && event.getY()>zoomTop-10 && event.getY()<sy+10) {
				float h=(int)event.getY()-zoomTop;
				float window=sy-zoomTop;
				float level=1-Math.min(Math.max(h/window,0),1);								
				activity.setBrightness(level);								
				if (System.currentTimeMillis()-lastDrawTime>150) postInvalidate();
				offsetLabelAlpha=1;
				offsetLabelHold=false;
				handled=true;
			}
		}
				
		if (event.getAction()==MotionEvent.ACTION_DOWN || event.getAction()==MotionEvent.ACTION_POINTER_1_DOWN || event.getAction()==MotionEvent.ACTION_POINTER_DOWN || event.getAction()==MotionEvent.ACTION_POINTER_2_DOWN) {						
			int touchX=(int)event.getX();
			int touchY=(int)event.getY();			
			// With more than one pointer down, the second pointer's position is the one
			// hit-tested.
			if (event.getPointerCount()>1) {
				touchX=(int)event.getX(1);
				touchY=(int)event.getY(1);
			}
			int posX=10;
			
			
			if (activity.isBusy() && touchX>getWidth()-IconCache.moreAppsIcon.getWidth()-20 && touchY<IconCache.moreAppsIcon.getHeight()+20) {									
				Intent intent = new Intent(Intent.ACTION_VIEW);			
				intent.setData(Uri.parse("market://search?q=pub:ExamplePublisher"));
				activity.startActivity(intent);																									
				handled=true;
			}
			// A hit on this top-left box consumes the event and skips every bottom icon and the
			// autofocus fallback.
			if (activity.isBusy() && event.getX()<IconCache.adFreeIcon.getWidth()+20 && event.getY()<IconCache.adFreeIcon.getHeight()+20) {
				activity.onFlashChanged("Just complete one of our sponsors offers to convert the app to an ad-free version. It's completely FREE!");
				consumed=true;
			} else {
				int sy=getHeight()-IconCache.galleryIcon.getScaledHeight(metrics)-(6*metrics.densityDpi/17);
				int iconSpacing=10+IconCache.galleryIcon.getScaledWidth(metrics);
				int sx=10;
				
				if (!activity.isBusy()) sy=getHeight()-IconCache.galleryIcon.getScaledHeight(metrics);
								
				// The folder is rescanned before opening, and the method returns early if it has
				// emptied. The first entry from listFiles is opened, and listFiles guarantees no
				// order.
				if (hasSavedImages && touchX>posX && touchY>sy-10 && touchX<posX+20+IconCache.galleryIcon.getScaledWidth(metrics) && touchY<sy+10+IconCache.galleryIcon.getScaledHeight(metrics)) {
					checkSavedImages();
					if (!hasSavedImages) return consumed;
					File dir=new File(Environment.getExternalStorageDirectory().toString() + "/ThermalVisionCamera/");
					
					Intent myIntent = new Intent();
					myIntent.setAction(android.content.Intent.ACTION_VIEW);
					myIntent.setDataAndType(Uri.parse("file://"+dir.listFiles()[0].getAbsolutePath()), "image/*");
					activity.startActivity(myIntent);

					handled=true;
				}
				// posX walks the slots in the same order onDraw places them: gallery, flash if
				// present, switch if there are several cameras, then preset.
				posX=iconSpacing+20;
				if (activity.getPreview().hasFlash()) {						
					if (touchX>posX-10 && touchY>sy-10 && touchX<posX+10+IconCache.galleryIcon.getScaledWidth(metrics) && touchY<sy+10+IconCache.galleryIcon.getScaledHeight(metrics)) {
			    		// torchOn flips only when setFlashMode reports success, so the icon never
			    		// disagrees with the camera.
			    		if (activity.getPreview().setFlashMode(torchOn?Camera.Parameters.FLASH_MODE_OFF:Camera.Parameters.FLASH_MODE_TORCH)) {
			    			torchOn=!torchOn;			    		
			    		} else {
			    			Toast.makeText(activity, "Error: Unable to control flash", Toast.LENGTH_SHORT).show();
			    		}
			    		handled=true;
					}
					posX+=iconSpacing;
				}								
				if (activity.getPreview().getCameraCount()>1) {					
					if (!touchLocked) {
						if (touchX>posX-10 && touchY>sy-10 && touchX<posX+10+IconCache.galleryIcon.getScaledWidth(metrics) && touchY<sy+10+IconCache.galleryIcon.getScaledHeight(metrics)) {
							if (activity.getPreview().switchCamera()) {
								showToast("Camera switched",Toast.LENGTH_SHORT);
							} else {
								showToast("Unable to switch camera, device has only one camera.",Toast.LENGTH_SHORT);
							}
							handled=true;						
						}
					}
					posX+=iconSpacing;				
				}
				if (!touchLocked) {					
					if (touchX>posX-10 && touchY>sy-10 && touchX<posX+10+IconCache.galleryIcon.getScaledWidth(metrics) && touchY<sy+10+IconCache.galleryIcon.getScaledHeight(metrics)) {
						// colorMode cycles through 0 to 3. It starts at 2, so the first tap
						// selects 3.
						colorMode++;
						if (colorMode>3) colorMode=0; 
						switch (colorMode) {
						case 0: showToast("Full range",Toast.LENGTH_SHORT); break;
						case 1: showToast("Inversed full range",Toast.LENGTH_SHORT); break;
						case 2: showToast("Blue/red/yellow",Toast.LENGTH_SHORT); break;
						case 3: showToast("Inversed blue/red/yellow",Toast.LENGTH_SHORT); break;												
						}
						handled=true;											
					}
				}
				sx=getWidth()-10-iconSpacing;
				if (touchX>sx-10 && touchY>sy-10 && touchX<sx+10+IconCache.galleryIcon.getScaledWidth(metrics) && touchY<sy+10+IconCache.galleryIcon.getScaledHeight(metrics)) {
					// The saved image is only the camera frame, without overlays, rendered at view
					// size with filtering. The bitmap is recycled right after saveImage, so
					// saveImage must be done with it before it returns.
					final Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Config.ARGB_8888);				
					Canvas g=new Canvas(bitmap);									
					drawImage(g, true);					
					activity.saveImage(bitmap,-orientation);
					bitmap.recycle();					
					Toast.makeText(activity, "Image saved", Toast.LENGTH_SHORT).show();
					handled=true;
				}
				// A tap that hit no control focuses the camera, and the result arrives in
				// onAutoFocus.
				if (!handled) {
					activity.getPreview().autoFocus(this);					
				}
				consumed=true;
			}
		}

		if (event.getAction()==MotionEvent.ACTION_UP) {			
			touchPending=false;
			touchActive=false;			
		}		
		
		return consumed;
	}
}
