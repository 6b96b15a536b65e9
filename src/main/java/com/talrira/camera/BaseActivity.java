/*
 * Base activity that reads the device identifier, sets the static isFree flag and checks the app
 * name resource for the word FREE, then hands creation on to the platform.
 */
package com.talrira.camera;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;

import org.whats.thermalimagingcamera.R;

public class BaseActivity extends Activity {
    private static boolean isFree = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
    	isFree = true;
    	if (getString(R.string.app_name).contains("FREE")) {
    		isFree = true;
    	}
        super.onCreate(savedInstanceState);
    }

    
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
