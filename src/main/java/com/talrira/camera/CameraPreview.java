/*
 * Owns the camera device for the activity: it opens the camera when its surface appears, picks
 * preview and picture sizes near the view's shape, and streams preview frames to the activity's
 * callback. surfaceCreated opens the camera, surfaceChanged stops the preview, reconfigures it and
 * restarts it, and surfaceDestroyed releases it. The activity slices frames by previewWidth and
 * previewHeight, and each failed setup sets them to 0. Zoom, focus, flash and scene changes all
 * read the camera parameters, edit them and write them back.
 */
package com.talrira.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
class CameraPreview extends SurfaceView implements AutoFocusCallback, SurfaceHolder.Callback { 
    CameraActivity activity;
    
    Camera camera;
    AutoFocusCallback autoFocusCallback;
    PictureCallback pictureCallback;
    PreviewCallback previewCallback;
    SurfaceHolder holder;
    List<Size> previewSizes;
    List<Size> pictureSizes;
    Size previewSize;
    Size pictureSize;
    boolean flashAvailable = false;
    boolean frontFacing = false;
    /**
     * Set to 90 for back cameras and 270 for front ones; used as the JPEG rotation and to decide
     * whether width and height are swapped when sizing.
     */
    int cameraOrientation = 90;
    boolean previewRunning = false;
    boolean initialized = false;
    /**
     * Set while an autofocus request is outstanding, so a second request is ignored.
     */
    boolean focusing = false;
    int previewWidth = 0;
    int previewHeight = 0;
    int cameraCount = 0;
    int cameraIndex = 0;
    int pendingRotation = 0;
    int displayRotation = 90;
    float zoom = 0;
    
    String flashMode = "";
    
    public int getCameraOrientation() {
    	return cameraOrientation;
    }
    
    /**
     * Rounds the 0..1 fraction to the nearest zoom step and clamps it at the maximum; for example,
     * maximum 30 and 0.5 give (30.499*0.5)=15. A rejected parameter write is ignored.
     */
    public void setZoom(float zoomLevel, boolean canUpdate) {
    	zoom = zoomLevel;
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
        	int maxLevel = parameters.getMaxZoom();
        	int actualLevel = Math.min((int)((maxLevel+0.499f)*zoomLevel), maxLevel);
    		parameters.setZoom(actualLevel);
    		try {
    			camera.setParameters(parameters);
    		} catch (Exception ex) {}
        }
    }
    
    /**
     * focusing is set only after camera.autoFocus returns, so a call that throws leaves it false.
     */
    public void autoFocus(Camera.AutoFocusCallback callback) {
    	if (camera != null && !focusing) {    		
    		try {
    			autoFocusCallback = callback;
    			camera.autoFocus(this);
    			focusing = true;
    		} catch (Exception e) { }
    	}
    }
    
    /**
     * Only the JPEG callback is passed. Taking a picture stops the preview, so previewRunning is
     * cleared and further calls do nothing until startPreview runs.
     */
    public void takePicture(Camera.PictureCallback callback) {
    	if (previewRunning) {
    		pictureCallback = callback;
    		camera.takePicture(null, null, pictureCallback);
    		previewRunning = false;
    	}
    }
    
    /**
     * Stops the preview, reapplies sizes for the current view size, installs the frame callback
     * and starts again. On failure it shows a toast, zeroes the preview size and asks the controls
     * to redraw.
     */
    public void startPreview(Camera.PreviewCallback callback) {
    	try {
    		previewCallback = callback;
    		camera.stopPreview();
    		configureCamera(getWidth(), getHeight());
    		camera.setPreviewCallback(callback);
    		camera.startPreview();
    		previewRunning = true;
    	} catch (Exception ex) {
			Toast.makeText(activity, "Warning: Unable to start preview properly. Your device might be incompatible or your device needs a reboot.", Toast.LENGTH_LONG).show();
			previewWidth = previewHeight = 0;
			activity.getControls().postInvalidate();
    	}
    }
    
    /**
     * From API 9 on it opens the camera at the index and reads its facing; older releases open the
     * default camera and configure it at once. Returns false when opening throws or the surface
     * cannot be attached. Once the camera is open, the display orientation is set to 90 degrees.
     */
    @SuppressLint("NewApi")
	@TargetApi(9)
	public boolean openCamera(int cameraIndex) {
    	boolean success = true; 
		System.out.println("Lenscraft: Opening camera " + cameraIndex);
		if (camera != null) {
			releaseCamera();
		}
		
		try {
	    	if (Build.VERSION.SDK_INT >= 9) {
	    		camera = Camera.open(cameraIndex);
	    		Camera.CameraInfo info = new Camera.CameraInfo();
	    		Camera.getCameraInfo(cameraIndex, info);    		  		
	    		if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
	    			frontFacing = false;
	    			cameraOrientation = 90;
	    		} else {
	    			frontFacing = true;
	    			cameraOrientation = 270;
	    		}
	    	} else {
	    		camera = Camera.open();
	    		configureCamera(getWidth(), getHeight());
	    	}
		} catch (Exception ex) {
			Toast.makeText(activity, "Warning: Unable to initialize camera properly. Your device might be incompatible or your device needs a reboot.", Toast.LENGTH_LONG).show();
			previewWidth = previewHeight = 0;
			return false;
		}
		
		camera.setDisplayOrientation(90);    	
    	try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
			success = false;
		}

    	return success;
    }
    
	/**
	 * Ties keep the earlier size, and a null or empty list yields null. For example, with target
	 * 1280x720 (ratio 1.78) and sizes 640x480 (1.33) and 1920x1080 (1.78), only 1920x1080 passes
	 * the ratio test, so it wins even though 640x480 is nearer in height.
	 */
	private Size findBestSize(int targetWidth, int targetHeight, List<Size> sizes) {
		double aspectTolerance = 0.1;
		double targetRatio = (double) targetWidth / targetHeight;
		if (sizes == null) {
			return null;
		}

		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		// Try to find an size match aspect ratio and size
		for (Size camSize : sizes) {
			double ratio = (double) camSize.width / camSize.height;
			if (Math.abs(ratio - targetRatio) > aspectTolerance)
				continue;
			if (Math.abs(camSize.height - targetHeight) < minDiff) {
				optimalSize = camSize;
				minDiff = Math.abs(camSize.height - targetHeight);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Size camSize : sizes) {
				if (Math.abs(camSize.height - targetHeight) < minDiff) {
					optimalSize = camSize;
					minDiff = Math.abs(camSize.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

    /**
     * Returns true only when the camera is open and every parameter write succeeds; flashMode
     * remembers the last mode applied.
     */
    public boolean setFlashMode(String mode) {
    	if (camera != null) {
    		try {
	    		// Flash off selects the night scene and any other mode selects auto, where the
	    		// camera supports that scene.
	    		if (mode.equals("off")) {
	    			setSceneMode(Camera.Parameters.SCENE_MODE_NIGHT);
	    		} else {
	    			setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
	    		}
	    		Camera.Parameters params = camera.getParameters();
	    		params.setFlashMode(mode);
	    		camera.setParameters(params);
	    		flashMode = mode;
	    		return true;
    		} catch (Exception ex) {}
    	}
    	return false;
    }
    
    public int getCameraCount() {
    	return this.cameraCount;
    }
    
    /**
     * Advances the index with wraparound, so index 1 of 2 cameras goes back to 0; a failed open
     * leaves the index advanced. On success the stored flash mode is cleared and the preview
     * restarts with the saved frame callback.
     */
    public boolean switchCamera() {
    	boolean switched = false;
    	if (cameraCount >= 2) {
    		cameraIndex++;
    		if (cameraIndex >= cameraCount) {
    			cameraIndex = 0;
    		}			   
    		if (openCamera(cameraIndex)) {		        
    	        flashMode = "";
    	        configureCamera(getWidth(), getHeight());
    	        startPreview(previewCallback);
	            System.out.println("Lenscraft: cameraSwitch ok");
	            switched = true;			        
    		} 
    	} 
    	return switched;
    }
    
    /**
     * A failed parameter write zeroes the preview size and returns before the night scene is
     * tried. For example, a 720x1280 portrait view on a 90-degree sensor searches sizes for
     * 1280x720.
     */
    private void configureCamera(int width, int height) {
        Camera.Parameters parameters = camera.getParameters();
        
        // flashAvailable is only ever set true here, when the reported flash mode is longer than
        // one character.
        if (parameters.getFlashMode() != null && parameters.getFlashMode().length() > 1) {
        	flashAvailable =  true;
        }
        
        // the camera is rotated, so width and height are swapped
        if (cameraOrientation == 90 || cameraOrientation == 270) {
	        int tmp = width;
	        width = height;
	        height = tmp;
        }
        
        parameters.setPictureFormat(ImageFormat.JPEG); 
        parameters.setJpegQuality(100);            
        parameters.setRotation(cameraOrientation);
        
        previewSizes = parameters.getSupportedPreviewSizes();
        pictureSizes = parameters.getSupportedPictureSizes();
        System.out.println("Lenscraft: query preview sizes");
        previewSize = findBestSize(width, height, previewSizes);
        previewWidth = previewSize.width;
        previewHeight = previewSize.height;

        System.out.println("Lenscraft: query picture sizes");
        pictureSize = findBestSize(width, height, pictureSizes);
        System.out.println("Lenscraft: ViewSize " + (getWidth()/2) + "x" + (getHeight()/2));
        System.out.println("Lenscraft: Suggested preview size " + previewSize.width + "x" + previewSize.height);       
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        System.out.println("Lenscraft: Suggested picture size " + pictureSize.width + "x" + pictureSize.height);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);

        try {
        	camera.setParameters(parameters);
        } catch (Exception ex) {   
			Toast.makeText(activity, "Warning: Unable to initialize camera properly. Your device might be incompatible or your device needs a reboot.", Toast.LENGTH_LONG).show();
			previewWidth = previewHeight = 0;
			activity.getControls().postInvalidate();
			return;
        }
        System.out.println("Lenscraft: Camera parameter init ok\n");    
        setSceneMode(Camera.Parameters.SCENE_MODE_NIGHT);
    }
    
    /**
     * Leaves the parameters unchanged when the scene is not listed; a rejected write is not caught
     * here.
     */
    public void setSceneMode(String mode) {
    	Camera.Parameters parameters = camera.getParameters();
    	List<String> sceneModes = parameters.getSupportedSceneModes();
    	if (sceneModes != null && sceneModes.contains(mode)) {
    		parameters.setSceneMode(mode);
    		camera.setParameters(parameters);
    	}
    }
    
    /**
     * The frame callback is detached before release so frames stop reaching the activity.
     */
    private void releaseCamera() {
    	if (camera != null) {
	    	camera.stopPreview();
	    	camera.setPreviewCallback(null);
	    	camera.release();
	    	camera = null;
	    	previewRunning = false;
	    	// A released camera never answers a pending autofocus.
	    	focusing = false;
    	}
    }
    /**
     * Counts cameras, taking one on releases before API 9, and registers for surface events; the
     * camera opens only in surfaceCreated.
     */
    CameraPreview(CameraActivity activity, PictureCallback pictureCallback, PreviewCallback previewCallback) {
        super(activity); 
        this.activity = activity;
        this.pictureCallback = pictureCallback;
        this.previewCallback = previewCallback;
        
        if (Build.VERSION.SDK_INT >= 9) {
	        cameraCount = Camera.getNumberOfCameras();
        } else {
        	cameraCount = 1;
        }
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    
	public int getPreviewHeight() {
		return previewHeight;
	}
	
	public int getPreviewWidth() {
		return previewWidth;
	}
	
 	public float getZoom() {
		return zoom;
	}
	
	public boolean isFocusing() {
		return focusing;
	}
	
	public boolean hasFlash() {
		// Needs only a non-null flash mode, unlike flashAvailable, which needs one longer than one
		// character.
		return camera != null && camera.getParameters().getFlashMode() != null;
	}
	
	public boolean isFrontFacing() {
		return frontFacing;
	}
	
	public boolean isZoomSupported() {
		if (camera != null) {
			return camera.getParameters().isZoomSupported();
		}
		return false;
	}
	
	/**
	 * Relays the result to the callback saved by autoFocus, then clears focusing so a new request
	 * can start.
	 */
	public void onAutoFocus(boolean success, Camera camera) {
		if (autoFocusCallback != null) {
			autoFocusCallback.onAutoFocus(success, camera);
		}
		focusing = false;
	}

    public void surfaceCreated(SurfaceHolder holder) {
    	displayRotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    	// A camera that cannot open ends the activity after a toast.
    	if (!openCamera(cameraIndex)) {
    		Toast.makeText(activity, "Unable to initialize camera, make sure no other camera apps are running or try rebooting your phone.", Toast.LENGTH_LONG).show();
    		activity.finish();
    	}
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    	releaseCamera();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    	displayRotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();  	
    	if (camera != null) {
    		// Every surface size change reconfigures the sizes and restarts the preview; the sizes
    		// can only change while the preview is stopped.
    		camera.stopPreview();
    		configureCamera(w, h);      
    		startPreview(previewCallback);
    	}
    }
}
