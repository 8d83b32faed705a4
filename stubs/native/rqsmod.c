/* Stand-in for the native library rqsmod: LibRqs.getRqs() returns the UTF-8 bytes of the system property welmevia.rqs.key (empty when unset). */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL Java_co_welmevia_rqs_LibRqs_getRqs(JNIEnv *env, jobject self)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (system == NULL) return NULL;
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    if (getProperty == NULL) return NULL;
    jstring name = (*env)->NewStringUTF(env, "welmevia.rqs.key");
    if (name == NULL) return NULL;
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, name);
    if ((*env)->ExceptionCheck(env)) return NULL;
    if (value == NULL) return (*env)->NewByteArray(env, 0);
    /* String.getBytes("UTF-8") gives standard UTF-8 (GetStringUTFChars would give modified UTF-8). */
    jclass string = (*env)->GetObjectClass(env, value);
    jmethodID getBytes = (*env)->GetMethodID(env, string, "getBytes", "(Ljava/lang/String;)[B");
    if (getBytes == NULL) return NULL;
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    if (charset == NULL) return NULL;
    return (jbyteArray) (*env)->CallObjectMethod(env, value, getBytes, charset);
}
