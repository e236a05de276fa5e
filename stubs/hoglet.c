/*
 * Stand-in for the game's native engine (libhoglet), which is not rebuilt here. Each of
 * GameSurface's native methods only writes its name and arguments to android.util.Log under
 * the tag "engine", e.g. "nativeEvent1 3 10 20", so a run shows what the engine received.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "engine");
    jstring msg = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, d, tag, msg);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

#define ENGINE(name) JNIEXPORT void JNICALL Java_com_ralvaro_hoglet_GameSurface_##name

ENGINE(nativeInit)(JNIEnv *env, jobject self) { say(env, "nativeInit"); }
ENGINE(nativeDestroy)(JNIEnv *env, jobject self) { say(env, "nativeDestroy"); }
ENGINE(nativePause)(JNIEnv *env, jobject self) { say(env, "nativePause"); }
ENGINE(nativeResume)(JNIEnv *env, jobject self) { say(env, "nativeResume"); }

ENGINE(nativeResize)(JNIEnv *env, jobject self, jint w, jint h) {
    char line[64];
    snprintf(line, sizeof line, "nativeResize %d %d", w, h);
    say(env, line);
}

ENGINE(nativeRender)(JNIEnv *env, jobject self, jfloat fps) {
    char line[64];
    snprintf(line, sizeof line, "nativeRender %.1f", fps);
    say(env, line);
}

ENGINE(nativeEvent1)(JNIEnv *env, jobject self, jint id, jint x, jint y) {
    char line[64];
    snprintf(line, sizeof line, "nativeEvent1 %d %d %d", id, x, y);
    say(env, line);
}

ENGINE(nativeEvent2)(JNIEnv *env, jobject self, jint id, jint x1, jint y1, jint x2, jint y2) {
    char line[96];
    snprintf(line, sizeof line, "nativeEvent2 %d %d %d %d %d", id, x1, y1, x2, y2);
    say(env, line);
}

ENGINE(nativeUserEvent)(JNIEnv *env, jobject self, jint id, jint p1, jint p2) {
    char line[64];
    snprintf(line, sizeof line, "nativeUserEvent %d %d %d", id, p1, p2);
    say(env, line);
}
