package com.talrira.camera;

import android.graphics.Bitmap;

public class NativeYUVDecoder {

	static{
		// The library must load before any native method below is called, so this runs when the
		// class is first touched.
		System.loadLibrary("NativeYUVDecode");
	}
	
	/**	
	 * Initialize the native decoder
	 */
    public native static void intialize();
    
    /**
     * Free resources
     */
    public native static void release();

    /**
     * Translates YUV to RGB
     * @param bitmap The bitmap to write the decoded pixels to
     * @param outputImage An optional pixel buffer
     * @param yuv The input data
     * @param startRow The first row to decode
     * @param endRow The row after the last row to decode
     * @param width Width of bitmap
     * @param height Height of bitmap
     * @param brightness The brightness 
     * @param colorMode The color mode to use
     * @return	A value that is summed over the frame to compute its average
     */
    public native static int decodeYUV(Bitmap bitmap, int[] outputImage, byte[] yuv, int startRow, int endRow, int width, int height, int brightness, int colorMode);
}
