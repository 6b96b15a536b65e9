/*
 * Static sound pool wrapper. init creates an 8-stream music pool and an empty map, loadSounds
 * queues two raw sounds keyed by resource id, and playSound plays one scaled by the music stream's
 * current volume. init must run before loadSounds or playSound. release sets the pool to null, so
 * init must run again before any further use. The singleton only serves as the pool's load
 * listener.
 */
package com.talrira.camera;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

import org.whats.thermalimagingcamera.R;

public class SoundPlayer implements SoundPool.OnLoadCompleteListener {

	private static SoundPlayer instance;
	private static HashMap<Integer, Integer> soundPoolMap;
	private static SoundPool soundPool;
	private static AudioManager audioManager;
	private static MediaPlayer mediaPlayer = null;
	private static int loadedCount = 0;
	private static int maxSounds = 11;
	private static Context context;
	private SoundPlayer() {}

	public static void release() {
		soundPool.release();
		soundPool = null;
		soundPoolMap.clear();
		audioManager.unloadSoundEffects();
		instance = null;
	}

	public static void playSound(int soundID, float speed, float gain) {
		if (isLoaded()) {
			// For example, stream volume 7 of 15 with gain 1 plays at about 0.47.
			float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			soundPool.play(soundPoolMap.get(soundID), volume * gain, volume * gain, 1, 0, speed);
		}
	}

	public static void init(Context inContext) {
		context = inContext;
		soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(SoundPlayer.getInstance());
		soundPoolMap = new HashMap<Integer, Integer>();
		loadedCount = 0;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static SoundPlayer getInstance() {
		synchronized (SoundPlayer.class) {
			if (instance == null) {
				instance = new SoundPlayer();
			}
			return instance;
		}
	}

	/**
	 * True once the count of completed loads reaches the number of queued sounds; an empty map
	 * counts as loaded.
	 */
	public static boolean isLoaded() {
		return loadedCount >= soundPoolMap.size();
	}

	public static void loadSounds() {
		soundPoolMap.put(R.raw.shutter, soundPool.load(context, R.raw.shutter, 1));
		soundPoolMap.put(R.raw.beep, soundPool.load(context, R.raw.beep, 1));
	}

	public static void onPause() {
	}

	public static void onResume() {
	}

	public static void onStart() {
	}

	public static void onStop() {
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		loadedCount++;
	}

}
