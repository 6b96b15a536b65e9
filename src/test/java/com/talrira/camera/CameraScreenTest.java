/*
 * Checks the camera screen's controls by tapping where each control is expected to be drawn. The
 * positions are worked out from the gallery icon's scaled width and the view's size. setUp adds an
 * accelerometer and saves status 0, so the app reads its status without verifying. start sets the
 * camera count, builds FlashActivity, creates the preview surface and keeps the controls view and
 * the open camera. Frames go through Device.deliver, which waits for decoding. Results are read
 * from the decoded bitmap, camera parameters, toasts, saved files, media records and played
 * sounds.
 */
package com.talrira.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.samsung.ui.AppConfig;
import com.samsung.ui.FlashActivity;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.whats.thermalimagingcamera.R;

/** The camera screen's controls, run from FlashActivity's start with touches where CameraView draws each control. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScreenTest {

	CameraActivity activity;
	CameraView controls;
	Camera camera;
	SensorManager sensors;

	@Before
	public void setUp() {
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		AppConfig.status = 0;
		AppConfig.saveState(RuntimeEnvironment.getApplication());
	}

	void start(int cameras) {
		Device.cameras(cameras);
		activity = Robolectric.buildActivity(FlashActivity.class).setup().get();
		Device.showSurface(activity);
		controls = activity.getControls();
		camera = Device.camera(activity);
	}

	int iconSize() {
		// Every tap position below comes from this scaled width, so the helpers follow the icon
		// bitmap's size at the view's density.
		return IconCache.galleryIcon.getScaledWidth(controls.metrics);
	}

	void tap(float x, float y) {
		controls.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		controls.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps the middle of the n-th icon of the bottom row, from the left. */
	void tapIcon(int n) {
		// Icons sit 10 px from the left and bottom edges with 10 px between them. For example,
		// with a 48 px icon on a 480 px high view, n = 2 taps x = 10 + 2*58 + 24 = 150 and y = 480
		// - 10 - 24 = 446.
		tap(10 + n * (10 + iconSize()) + iconSize() / 2, controls.getHeight() - 10 - iconSize() / 2);
	}

	/** A point on the sliders, at that fraction of their length from the top. */
	float sliderY(float fraction) {
		// The sliders run from y = 110 down to this bottom. The bottom sits above the icon row by
		// 50 px plus 6/17 of the density in dpi. For example, with height 800, icon 48 and
		// densityDpi 160: 960/17 = 56 in integer division, so bottom = 646, and fraction 0.5 gives
		// 110 + 536*0.5 = 378.
		int bottom = controls.getHeight() - iconSize() - 50 - (6 * controls.metrics.densityDpi / 17);
		return 110 + (bottom - 110) * fraction;
	}

	SoundPool loadedSounds() {
		// The static pool is reached by reflection and both sounds are marked loaded, so later
		// plays of them can be checked.
		SoundPool pool = ReflectionHelpers.getStaticField(SoundPlayer.class, "soundPool");
		shadowOf(pool).notifyResourceLoaded(R.raw.shutter, true);
		shadowOf(pool).notifyResourceLoaded(R.raw.beep, true);
		return pool;
	}

	@Test
	public void presetIconCyclesTheColourModesOfTheDecodedPicture() throws Exception {
		start(1);
		// The four modes are listed in the order the icon cycles through them from the start. For
		// each: the toast, the colour of the cool background at (0, 0), and the colour of the hot
		// disk at the centre.
		String[] toasts = {"Inversed blue/red/yellow", "Full range", "Inversed full range", "Blue/red/yellow"};
		int[] cold = {Color.YELLOW, Color.BLUE, Color.RED, Color.BLUE};
		int[] hot = {Color.BLUE, Color.RED, Color.BLUE, Color.YELLOW};
		// Cool luma 0 with a warm disk of 255 puts both ends of the range into one frame.
		byte[] frame = Device.scene(activity, 0, 255);
		for (int mode = 0; mode < 4; mode++) {
			tapIcon(2);
			assertEquals(toasts[mode], ShadowToast.getTextOfLatestToast());
			Device.deliver(activity, frame, frame, frame);
			Bitmap picture = controls.imageBitmap;
			assertEquals(cold[mode], picture.getPixel(0, 0));
			assertEquals(hot[mode], picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
		}
	}

	@Test
	public void framesDecodeOneAtATimeWithTwoWaitingAndGiveTheirMean() throws Exception {
		start(1);
		byte[] frame = Device.scene(activity, 60, 60);
		// Five frames arrive back to back. The test expects one decoding, two waiting and the
		// other two dropped, so at most two frames are queued.
		for (int i = 0; i < 5; i++) {
			shadowOf(camera).invokePreviewCallback(frame);
		}
		assertEquals(1, activity.runningTasks.size());
		assertEquals(2, activity.pendingFrames.size());
		assertEquals(2, activity.droppedFrames);
		Device.deliver(activity);
		assertEquals(0, activity.pendingFrames.size());
		// A uniform frame of 60 gives a mean of 60; the later uniform frame of 200 gives 200.
		assertEquals(60, activity.lastAverage);
		Device.deliver(activity, Device.scene(activity, 200, 200));
		assertEquals(200, activity.lastAverage);
	}

	@Test
	public void offsetSliderWarmsTheDecodedPicture() throws Exception {
		start(1);
		byte[] frame = Device.scene(activity, 100, 100);
		Device.deliver(activity, frame, frame, frame);
		int before = controls.imageBitmap.getPixel(0, 0);
		// The right-hand slider is the offset. A point 0.1 of the way down maps to 0.9, so the
		// value grows toward the top.
		tap(controls.getWidth() - 30, sliderY(0.1f));
		assertEquals(0.9f, activity.brightness, 0.01f);
		assertEquals(1f, controls.offsetLabelAlpha, 0f);
		Device.deliver(activity, frame);
		int after = controls.imageBitmap.getPixel(0, 0);
		// Warming is checked as more red and less blue at the same pixel than before the tap.
		assertTrue(Color.red(after) > Color.red(before) && Color.blue(after) < Color.blue(before));
	}

	@Test
	public void zoomSliderZoomsTheCamera() {
		start(1);
		Device.supportZoom(activity);
		// The left slider is zoom. Its middle, on a camera that zooms up to 30, is expected to
		// give level 15.
		tap(30, sliderY(0.5f));
		assertEquals(15, camera.getParameters().getZoom());
	}

	@Test
	public void torchIconSwitchesTheTorchAndItsSupportedScene() {
		start(1);
		assertNull(camera.getParameters().getSceneMode());
		Camera.Parameters parameters = camera.getParameters();
		// The camera is told it supports the auto and night scene modes; before this the scene
		// mode is unset, as the first assert checks.
		parameters.set("scene-mode-values", "auto,night");
		camera.setParameters(parameters);
		// Icon 1 toggles: switching on gives torch with the auto scene, and switching off gives
		// off with night.
		tapIcon(1);
		assertEquals("torch", camera.getParameters().getFlashMode());
		assertEquals("auto", camera.getParameters().getSceneMode());
		tapIcon(1);
		assertEquals("off", camera.getParameters().getFlashMode());
		assertEquals("night", camera.getParameters().getSceneMode());
	}

	@Test
	public void switchIconOpensTheOtherCamera() {
		start(2);
		// With two cameras, icon 2 switches cameras, where with one camera it cycles colour modes.
		tapIcon(2);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(activity.getPreview().isFrontFacing());
		// its pictures are turned by its own mounting
		assertEquals(270, shadowOf(Device.camera(activity).getParameters()).getRotation());
		assertEquals("Camera switched", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveIconWritesTheTurnedPictureAndItsMediaRecord() throws Exception {
		start(1);
		// Installs the media provider that takes a file path, so the insert of the saved picture's
		// record succeeds.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Device.MediaStoreOfItsTime());
		SoundPool sounds = loadedSounds();
		// A reading of 9.8 on the x axis marks the phone as held sideways. That is why the saved
		// picture's width and height are expected to be swapped.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {9.8f, 0, 0}).setAccuracy(3).setTimestamp(SystemClock.uptimeMillis()).build());
		// The save icon is second from the right. For example, with width 480 and a 48 px icon, x
		// = 480 - 10 - 58 + 24 = 436.
		tap(controls.getWidth() - 10 - (10 + iconSize()) + iconSize() / 2, controls.getHeight() - 10 - iconSize() / 2);

		// Pictures are saved to ThermalVisionCamera on external storage, and exactly one file must
		// appear.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "ThermalVisionCamera").listFiles();
		assertEquals(1, saved.length);
		Bitmap picture = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
		assertEquals(controls.getHeight(), picture.getWidth());
		assertEquals(controls.getWidth(), picture.getHeight());
		ContentValues record = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals(saved[0].getAbsolutePath(), record.getAsString(MediaStore.Images.ImageColumns.DATA));
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.shutter));
		assertFalse(ShadowToast.showedToast("Unable to save image"));
		assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void galleryIconOpensASavedPicture() throws Exception {
		// An empty 1.jpg is made before the app starts, so the gallery icon has a saved picture to
		// open.
		File folder = new File(Environment.getExternalStorageDirectory(), "ThermalVisionCamera");
		folder.mkdirs();
		File picture = new File(folder, "1.jpg");
		picture.createNewFile();
		start(1);
		tapIcon(0);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file://" + picture.getAbsolutePath(), view.getDataString());
		assertEquals("image/*", view.getType());
	}

	int focusRingColour() {
		Bitmap screen = Bitmap.createBitmap(controls.getWidth(), controls.getHeight(), Bitmap.Config.ARGB_8888);
		controls.draw(new Canvas(screen));
		// Samples 30 px left of the centre, where the focus ring is expected to be drawn.
		return screen.getPixel(controls.getWidth() / 2 - 30, controls.getHeight() / 2);
	}

	@Test
	public void tapOnNoControlFocusesAndColoursTheRing() {
		start(1);
		SoundPool sounds = loadedSounds();
		// A tap in the centre hits no control, so it requests autofocus. A success colours the
		// ring green and plays the beep; a failure after the next tap colours it red.
		tap(controls.getWidth() / 2, controls.getHeight() / 2);
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertEquals(Color.GREEN, focusRingColour());
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.beep));
		tap(controls.getWidth() / 2, controls.getHeight() / 2);
		shadowOf(camera).invokeAutoFocusCallback(false, camera);
		assertEquals(Color.RED, focusRingColour());
	}
}
