/*
 * Full-screen camera activity that shows a live preview under a control overlay, decodes each
 * preview frame in background tasks and saves shots as JPEG files listed in the media store. When
 * no task is running, processFrame splits a frame arriving in onPreviewFrame into row bands for
 * FrameDecodeTask. Otherwise the frame waits in pendingFrames or is dropped, and the last task to
 * finish starts the next waiting frame. Those tasks share pixelBuffer, the frameBitmaps slots,
 * bitmapIndex, brightness and the average fields with this class. onResume and onPause pair the
 * wake lock, controls, orientation listener and sound hooks.
 */
package com.talrira.camera;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CameraActivity extends BaseActivity implements PictureCallback, PreviewCallback, OnMenuItemClickListener {
	private CameraPreview preview;
	private boolean captureRequested = false;
	private boolean previewRunning = false;
	private IconCache iconCache;
	protected CameraView controls;
	
	/**
	 * Two slots used in turn: decoding writes frameBitmaps[bitmapIndex], and the index flips
	 * between 0 and 1 after that bitmap is shown.
	 */
	Bitmap[] frameBitmaps = new Bitmap[2];
	int bitmapIndex = 0;
	/**
	 * Holds one int per frame byte and is reallocated only when a frame of another length arrives,
	 * which bumps reallocCount.
	 */
	int[] pixelBuffer = null;
	float brightness = 0.5f;
	ArrayList<FrameDecodeTask> runningTasks = new ArrayList<FrameDecodeTask>();
	ArrayList<byte[]> pendingFrames = new ArrayList<byte[]>();
	int maxBytes = 1048576;

	WakeLock wakeLock;
	
    /**
     * Band sums from finished tasks accumulate here before becoming the frame average; lastAverage
     * keeps the previous frame's average for comparison.
     */
    volatile int averageValue = 0;
    volatile int lastAverage = 0;
    public int droppedFrames = 0;
    public int reallocCount = 0;
	
	/**
	 * With factor 1 the band height equals the preview height, so a 480-row preview starts one
	 * task for rows 0 to 480. A zero preview height, left after a failed camera setup, starts no
	 * task. averageValue is reset first because the tasks add into it.
	 */
	void processFrame(byte[] data) {	
		if (pixelBuffer == null || pixelBuffer.length != data.length) {
			pixelBuffer = new int[data.length];
			reallocCount++;
		}
		averageValue = 0;			
		int factor = 1;
		int offset = preview.getPreviewHeight()/factor;		
		for (int i = 0; i < preview.getPreviewHeight(); i+=offset) {
			FrameDecodeTask task = new FrameDecodeTask(this, data, pixelBuffer, i, i+offset, preview.getPreviewWidth(), preview.getPreviewHeight());
			task.execute();
			runningTasks.add(task);
		}
	}
	
	/**
	 * The bucket id hashes the lowercased parent folder path, so images in one folder group
	 * together. The size is read from the file, which must therefore already be written and
	 * closed. Latitude and longitude are stored only when a location is given.
	 */
	Uri insertMediaRecord(String imageFilePath, String title, String description, long dateTaken, int orientation, Location location) {
		ContentValues values = new ContentValues();   
        values.put(ImageColumns.TITLE, title);   
        values.put(ImageColumns.DISPLAY_NAME, title);   
        values.put(ImageColumns.DESCRIPTION, description);   
        values.put(ImageColumns.DATE_ADDED, dateTaken);   
        values.put(ImageColumns.DATE_TAKEN, dateTaken);   
        values.put(ImageColumns.DATE_MODIFIED, dateTaken);   
        values.put(ImageColumns.MIME_TYPE, "image/jpeg");   
        values.put(ImageColumns.ORIENTATION, orientation);   
         
        File f = new File(imageFilePath);   
        File parent = f.getParentFile();   
        String path = parent.toString().toLowerCase();   
        String name = parent.getName().toLowerCase();   
        
        values.put(ImageColumns.BUCKET_ID, path.hashCode());   
        values.put(ImageColumns.BUCKET_DISPLAY_NAME, name);   
        values.put(ImageColumns.SIZE, f.length());   
        if (location != null) {   
            values.put(ImageColumns.LATITUDE, location.getLatitude());   
            values.put(ImageColumns.LONGITUDE, location.getLongitude());   
        }   
        values.put(ImageColumns.DATA, imageFilePath);   
        
        return getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);   
    }
	
	private OrientationSensor orientationSensor;
	
    /**
     * The JPEG bytes are not kept; taking a picture stops the preview, so this restarts it with
     * this activity receiving frames.
     */
    @Override 
    public void onPictureTaken(byte[] data, Camera camera) {
    	preview.startPreview(this);
    }

	
	public CameraPreview getPreview() {
		return this.preview;
	}
	
	void setBrightness(float value) {
		brightness = value;
	}
	
	/**
	 * Saves into a folder under external storage, with a file name taken from the current time in
	 * milliseconds. The bitmap is recycled once compressed, so callers must not reuse it. Any
	 * failure shows a toast, and the finally block closes the stream again with its exception
	 * ignored.
	 */
	public void saveImage(Bitmap bitmap, int rotation) {
		FileOutputStream out = null;
		try {
			controls.flashShutter();
			
			File path = new File(Environment.getExternalStorageDirectory().toString() + "/ThermalVisionCamera");
			path.mkdirs();
			File imageFile = new File(Environment.getExternalStorageDirectory().toString() + "/ThermalVisionCamera/"+System.currentTimeMillis()+".jpg");
	        out = new FileOutputStream(imageFile);
	        // A tilt of -90 or 90 from OrientationSensor replaces the bitmap with a rotated,
	        // filtered copy and recycles the original.
	        if (OrientationSensor.getTiltAngle() != 0) {
	        	Matrix matrix = new Matrix();
        		matrix.setRotate(OrientationSensor.getTiltAngle());
        		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        		bitmap.recycle();
        		bitmap = rotated;
	        }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            bitmap.recycle();
            out.flush();
            out.close();
            Uri imageUri = insertMediaRecord(imageFile.getAbsolutePath(), "ThermalVisionCamera.jpg", "Image shot with Thermal Vision Camera", System.currentTimeMillis(), 0, null);
            System.out.println("ThermalVision: Saved with URI: " + imageUri.toString());
        }  catch(Exception ex) {
        	ex.printStackTrace();
        	Toast.makeText(this, "Unable to save image", Toast.LENGTH_SHORT).show();
        } finally {
        	try {
        		if (out != null) out.close();
        	} catch (IOException ex) {}
        }
	}
	
	public void onFlashChanged(String message) {
		
	}
	
	public CameraView getControls() {
		return controls;
	}
	
	public boolean isBusy() {
		return false;
	}
    
    public void stopLiveView() {
    	controls.reset();
    	preview.startPreview(this);
    	captureRequested = false;
    }
    
    public void capturePhoto() {
    	preview.takePicture(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	controls.checkSavedImages();
    }

	@Override
	public void onBackPressed() {
		// Control state 0 leaves the activity; any other state is backed out of through
		// stopLiveView.
		switch (controls.getState()) {
			case 0:
				super.onBackPressed();
				break;
			default:
				stopLiveView();
				break;
		}
	}

	/**
	 * The no-title feature must be requested before setContentView, and the preview is set first
	 * so the controls added after it draw on top.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        frameBitmaps[0] = null;
        frameBitmaps[1] = null;
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		NativeYUVDecoder.intialize();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		iconCache = new IconCache(this);
		SoundPlayer.getInstance();
		SoundPlayer.init(this);
		SoundPlayer.loadSounds();
		preview = new CameraPreview(this, this, this);
		controls = new CameraView(this);
		setContentView(preview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		addContentView(controls, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		orientationSensor = new OrientationSensor(this);
		SoundPlayer.onStart(); 
    }    
    
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		
		return false;
	}
    	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy() {
		NativeYUVDecoder.release();
		SoundPlayer.release();
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
    	// Balances the acquire in onResume.
    	wakeLock.release();
		controls.pause();
		orientationSensor.stopListening();
		SoundPlayer.onPause();
		super.onPause();
		previewRunning = false;
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// For example, while one task runs and two frames already wait, a new frame only
		// increments droppedFrames.
		if (previewRunning) {
			if (runningTasks.size() < 1) {
				processFrame(data);
			} else if (pendingFrames.size() < 2) {
				pendingFrames.add(data);
			} else {
				droppedFrames++;
			}
		}
	}
	
	@Override
	public void onResume() {
		previewRunning = true;
		wakeLock.acquire();		
		controls.resume();
		orientationSensor.startListening();
		SoundPlayer.onResume();
		super.onResume();
	}
}
