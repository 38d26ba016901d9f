/*
 * Stand-in for the native logger "stlog" (the natives of com.galsario.remote.utils.StLogger), which writes the
 * app's log lines to the device log and, when enabled, to a log file on external storage.
 *
 * The product's native library can't be had here. As it does, each line at or above the level last set goes to
 * the platform's log (android.util.Log.println; StLogger's levels 2..6 are Android's VERBOSE..ERROR priorities)
 * and, while the external log is enabled, is appended to <path>/<file> as "level tag: text".
 *
 * Built with gcc against the JDK's JNI headers (pom.xml, exec step "native-stand-in").
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>

static int log_level = 1;
static char log_file[1024];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT void JNICALL Java_com_galsario_remote_utils_StLogger_nativePrintLog(JNIEnv *env, jclass cls, jint level,
        jstring tag, jstring text) {
    if (level < log_level || tag == NULL || text == NULL)
        return;
    jclass logClass = (*env)->FindClass(env, "android/util/Log");
    if (logClass != NULL) {
        jmethodID println = (*env)->GetStaticMethodID(env, logClass, "println",
                "(ILjava/lang/String;Ljava/lang/String;)I");
        if (println != NULL)
            (*env)->CallStaticIntMethod(env, logClass, println, level < 2 ? 2 : level > 7 ? 7 : level, tag, text);
    }
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    pthread_mutex_lock(&lock);
    if (log_file[0]) {
        FILE *f = fopen(log_file, "a");
        if (f != NULL) {
            const char *t = (*env)->GetStringUTFChars(env, tag, NULL);
            const char *m = (*env)->GetStringUTFChars(env, text, NULL);
            fprintf(f, "%d %s: %s\n", (int) level, t, m);
            (*env)->ReleaseStringUTFChars(env, text, m);
            (*env)->ReleaseStringUTFChars(env, tag, t);
            fclose(f);
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_galsario_remote_utils_StLogger_nativeSetLogLevel(JNIEnv *env, jclass cls, jint level) {
    log_level = level;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_utils_StLogger_nativeSetExternalLogEnable(JNIEnv *env, jclass cls,
        jboolean enable, jstring path, jstring file) {
    pthread_mutex_lock(&lock);
    log_file[0] = 0;
    if (enable && path != NULL && file != NULL) {
        const char *p = (*env)->GetStringUTFChars(env, path, NULL);
        const char *n = (*env)->GetStringUTFChars(env, file, NULL);
        snprintf(log_file, sizeof(log_file), "%s/%s", p, n);
        (*env)->ReleaseStringUTFChars(env, file, n);
        (*env)->ReleaseStringUTFChars(env, path, p);
    }
    pthread_mutex_unlock(&lock);
}
