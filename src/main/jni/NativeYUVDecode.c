/*
 * The native side of com.talrira.camera.NativeYUVDecoder: turns the luma of an NV21 preview frame
 * into false "thermal" colours through one of four colour tables.
 */
#include <jni.h>
#include <stdlib.h>

#define MODES 4
#define LEVELS 256

/* MODES tables of LEVELS opaque ARGB colours each, NULL while released. */
static jint *tables = NULL;

static jint argb(int r, int g, int b)
{
	return (jint) (0xff000000u | (r << 16) | (g << 8) | b);
}

/* Full range: the hues swept from cold blue (240 degrees) at 0 to hot red (0 degrees) at 255. */
static jint fullRange(int level)
{
	int hue = (LEVELS - 1 - level) * 240 / (LEVELS - 1);
	int rise = (hue % 60) * 255 / 60;
	switch (hue / 60) {
	case 0: return argb(255, rise, 0);
	case 1: return argb(255 - rise, 255, 0);
	case 2: return argb(0, 255, rise);
	case 3: return argb(0, 255 - rise, 255);
	default: return argb(0, 0, 255);
	}
}

/* Blue/red/yellow: blue to red over the lower half, red to yellow over the upper half. */
static jint blueRedYellow(int level)
{
	int half = LEVELS / 2;
	if (level < half) {
		int red = level * 255 / (half - 1);
		return argb(red, 0, 255 - red);
	}
	return argb(255, (level - half) * 255 / (half - 1), 0);
}

JNIEXPORT void JNICALL Java_com_talrira_camera_NativeYUVDecoder_intialize(JNIEnv *env, jclass cls)
{
	int level;
	if (tables == NULL) {
		tables = malloc(MODES * LEVELS * sizeof(jint));
	}
	for (level = 0; level < LEVELS; level++) {
		tables[level] = fullRange(level);
		tables[LEVELS + level] = fullRange(LEVELS - 1 - level);
		tables[2 * LEVELS + level] = blueRedYellow(level);
		tables[3 * LEVELS + level] = blueRedYellow(LEVELS - 1 - level);
	}
}

JNIEXPORT void JNICALL Java_com_talrira_camera_NativeYUVDecoder_release(JNIEnv *env, jclass cls)
{
	free(tables);
	tables = NULL;
}

/*
 * Colours rows startRow to endRow-1 of the width by height frame into the bitmap (and into
 * outputImage when given). The luma is shifted by brightness-127 and clamped. Returns the sum of
 * the luma of the top-left pixel of each 2x2 block in those rows.
 */
JNIEXPORT jint JNICALL Java_com_talrira_camera_NativeYUVDecoder_decodeYUV(JNIEnv *env, jclass cls,
		jobject bitmap, jintArray outputImage, jbyteArray yuv, jint startRow, jint endRow,
		jint width, jint height, jint brightness, jint colorMode)
{
	jint rows = endRow - startRow;
	jint count = rows * width;
	jint sum = 0;
	jint row, col;
	jintArray colours;
	jint *pixels;
	jbyte *luma;
	const jint *table;

	if (tables == NULL) {
		return 0;
	}
	table = tables + colorMode * LEVELS;
	colours = (*env)->NewIntArray(env, count);
	pixels = (*env)->GetIntArrayElements(env, colours, NULL);
	luma = (*env)->GetByteArrayElements(env, yuv, NULL);
	for (row = startRow; row < endRow; row++) {
		for (col = 0; col < width; col++) {
			int value = (unsigned char) luma[row * width + col];
			int shifted = value + brightness - 127;
			if (row % 2 == 0 && col % 2 == 0) {
				sum += value;
			}
			shifted = shifted < 0 ? 0 : (shifted > LEVELS - 1 ? LEVELS - 1 : shifted);
			pixels[(row - startRow) * width + col] = table[shifted];
		}
	}
	(*env)->ReleaseByteArrayElements(env, yuv, luma, JNI_ABORT);
	if (outputImage != NULL) {
		(*env)->SetIntArrayRegion(env, outputImage, startRow * width, count, pixels);
	}
	(*env)->ReleaseIntArrayElements(env, colours, pixels, 0);

	/* Bitmap.setPixels(pixels, offset, stride, x, y, width, height) */
	(*env)->CallVoidMethod(env, bitmap,
			(*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "setPixels", "([IIIIIII)V"),
			colours, 0, width, 0, startRow, width, rows);
	(*env)->DeleteLocalRef(env, colours);
	return sum;
}
