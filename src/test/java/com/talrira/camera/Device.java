package com.talrira.camera;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/** The device's part, done as a phone would: its cameras, the preview surface and the frames. */
public class Device {

	/** The phone's cameras: the first faces back, a second one front. */
	public static void cameras(int count) {
		// Cleared first, so cameras added by earlier tests do not add to the count.
		ShadowCamera.clearCameraInfo();
		for (int id = 0; id < count; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
			ShadowCamera.addCameraInfo(id, info);
		}
	}

	/** Makes the open camera one that zooms, up to level 30. */
	public static void supportZoom(CameraActivity activity) {
		Camera.Parameters parameters = camera(activity).getParameters();
		parameters.set("zoom-supported", "true");
		// 30 levels; the zoom test expects level 15 at the slider's midpoint.
		parameters.set("max-zoom", 30);
		camera(activity).setParameters(parameters);
	}

	public static Camera camera(CameraActivity activity) {
		return activity.getPreview().camera;
	}

	/** Creates the preview's surface at the view's size, which opens the camera and starts the preview. */
	public static void showSurface(CameraActivity activity) {
		SurfaceView view = activity.getPreview();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// Each callback gets created and then changed, as a phone calls them when a surface
		// appears. The view's size must already be laid out, as setup() does.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
		}
	}

	/** An NV21 frame of the preview's size: luma {@code cool}, with a disk of luma {@code warm} in its middle. */
	public static byte[] scene(CameraActivity activity, int cool, int warm) {
		int width = activity.getPreview().getPreviewWidth();
		int height = activity.getPreview().getPreviewHeight();
		// NV21 holds width × height luma bytes followed by half as many chroma bytes. For example,
		// 320 × 240 gives 76800 + 38400 = 115200.
		byte[] frame = new byte[width * height * 3 / 2];
		// Chroma 128 means no colour; the luma bytes are overwritten below.
		java.util.Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The disk's radius is a quarter of the height; at a height of 240 that is 60
				// pixels. The centre uses integer halves.
				double distance = Math.hypot(x - width / 2, y - height / 2) / (height / 4);
				// Only the luma plane is written, so the chroma stays neutral.
				frame[y * width + x] = (byte) (distance < 1 ? warm : cool);
			}
		}
		return frame;
	}

	/** Delivers frames through the camera's preview callback and waits until all are decoded. */
	public static void deliver(CameraActivity activity, byte[]... frames) throws InterruptedException {
		for (byte[] frame : frames) {
			shadowOf(camera(activity)).invokePreviewCallback(frame);
		}
		// Polls up to 500 × 10 ms = 5 s and returns without failing if decoding has not finished
		// by then.
		for (int i = 0; i < 500 && !activity.runningTasks.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The media store of the phones that the app was made for (before Android 10), which takes a
	 * record with its file path; Robolectric's own refuses that path as Android 10 does.
	 */
	public static class MediaStoreOfItsTime extends ContentProvider {
		int records = 0;

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Record ids count up from 1. The other operations return null or 0 and change
			// nothing.
			return ContentUris.withAppendedId(uri, ++records);
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
