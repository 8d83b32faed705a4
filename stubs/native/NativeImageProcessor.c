/* Stand-in for the photo filters' NativeImageProcessor library: brightness, contrast and saturation over ARGB int pixels. */
#include <jni.h>
#include <stdint.h>

static uint32_t clamp(float v) { return v < 0 ? 0 : v > 255 ? 255 : (uint32_t) (v + 0.5f); }

/* kind 0: add value; 1: scale around 128; 2: scale around the pixel's luma. Alpha is kept. */
static void apply(JNIEnv *env, jintArray arr, int kind, float value) {
    jsize n = (*env)->GetArrayLength(env, arr);
    jint *px = (*env)->GetIntArrayElements(env, arr, NULL);
    if (px == NULL) return;
    for (jsize i = 0; i < n; i++) {
        uint32_t p = (uint32_t) px[i];
        float c[3] = { (float) ((p >> 16) & 255), (float) ((p >> 8) & 255), (float) (p & 255) };
        float luma = 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2];
        for (int k = 0; k < 3; k++) {
            if (kind == 0) c[k] += value;
            else if (kind == 1) c[k] = (c[k] - 128) * value + 128;
            else c[k] = luma + (c[k] - luma) * value;
        }
        px[i] = (jint) ((p & 0xFF000000u) | (clamp(c[0]) << 16) | (clamp(c[1]) << 8) | clamp(c[2]));
    }
    (*env)->ReleaseIntArrayElements(env, arr, px, 0);
}

JNIEXPORT void JNICALL Java_com_zomato_photofilters_imageprocessors_ImageProcessor_doBrightness(JNIEnv *env, jclass cls, jintArray arr, jint value) {
    apply(env, arr, 0, (float) value);
}

JNIEXPORT void JNICALL Java_com_zomato_photofilters_imageprocessors_ImageProcessor_doContrast(JNIEnv *env, jclass cls, jintArray arr, jfloat value) {
    apply(env, arr, 1, value);
}

JNIEXPORT void JNICALL Java_com_zomato_photofilters_imageprocessors_ImageProcessor_doSaturation(JNIEnv *env, jclass cls, jintArray arr, jfloat value) {
    apply(env, arr, 2, value);
}
