// Stand-in for the app's native access-key library: the real key is not in it; getAccessKey returns "".
#include <jni.h>

extern "C" JNIEXPORT jstring JNICALL
Java_com_lorrolin_chelseanews247_AppData_00024Companion_getAccessKey(JNIEnv *env, jobject) {
    return env->NewStringUTF("");
}
