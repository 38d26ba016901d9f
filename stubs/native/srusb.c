/*
 * Stand-in for the native library "srusb": the phone's USB stub that SRUsbJNI drives (the side
 * that offers the phone's USB devices to a remote computer's virtual host controller).
 *
 * The real stub and its daemon can't be had here; this small library takes their place so that the
 * app's own classes run (DaemonService starts it, UsbBridger lists its devices and passes their
 * traffic). It implements the natives SRUsbJNI calls and calls back the callbacks SRUsbJNI declares.
 *  - Its devices are the phone's USB devices the app holds the permission for, asked from the
 *    UsbManager of the Context given to nativeInit (the real stub gets the same devices from
 *    DaemonService, which opens each permitted device and hands it over its local socket). A listed
 *    device carries its hardware id "VVVVPPPPDDDDDDDD" (vendor, product, device id: the app's
 *    UsbDeviceUtils.getHardwareId).
 *  - What the computer's host controller sends arrives through the session (UsbVhciJni.onUsbData ->
 *    UsbBridger -> nativeOnVhciDeviceData) as "<hardware id> <request>":
 *      IMPORT          the computer takes the device: onStubAttachResult(id, 0), then the device
 *                      answers with its device descriptor; a device that is gone or not permitted
 *                      gives -1;
 *      UNIMPORT        the computer lets the device go: onStubDetachResult(id, 0).
 *    The device's answers go back through onStubDeviceData (-> UsbBridger -> the session's
 *    UsbVhciJni -> the computer).
 *  - A taken device that leaves the phone (unplugged, permission withdrawn) is found at the next
 *    listing: the computer is told "GONE" and the device is reported detached.
 *  - nativeDetachStub lets a taken device go (the session's host controller closed).
 *
 * Built with gcc against the JDK's JNI headers (pom.xml, exec step "native-stand-in").
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_DEVICES 32

static JavaVM *g_vm;
static jobject g_stub;      /* the SRUsbJNI (global ref) */
static jobject g_context;   /* the Context given to nativeInit (global ref) */
static int g_started;
static char g_taken[MAX_DEVICES][20];
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

typedef struct {
    char id[20];
    int vendor, product, clazz, subclass, protocol, configurations;
} device_t;

#include "standin-jni.inc"

static jint call_int(JNIEnv *env, jobject obj, const char *name) {
    jmethodID mid = method_of(env, obj, name, "()I");
    if (mid == NULL) return 0;
    jint r = (*env)->CallIntMethod(env, obj, mid);
    return clear_exception(env) ? 0 : r;
}

static jstring new_string(JNIEnv *env, const char *s) {
    jstring r = (*env)->NewStringUTF(env, s);
    clear_exception(env);
    return r;
}

/* The phone's USB devices the app may use (UsbManager.getDeviceList() with the permission held). */
static jobjectArray phone_devices(JNIEnv *env, jobject *manager) {
    *manager = NULL;
    if (g_context == NULL) return NULL;
    jstring name = new_string(env, "usb");
    *manager = call_object(env, g_context, "getSystemService", "(Ljava/lang/String;)Ljava/lang/Object;", name);
    (*env)->DeleteLocalRef(env, name);
    jobject map = call_object(env, *manager, "getDeviceList", "()Ljava/util/HashMap;");
    jobject values = call_object(env, map, "values", "()Ljava/util/Collection;");
    jobjectArray all = (jobjectArray) call_object(env, values, "toArray", "()[Ljava/lang/Object;");
    if (map != NULL) (*env)->DeleteLocalRef(env, map);
    if (values != NULL) (*env)->DeleteLocalRef(env, values);
    return all;
}

static int permitted(JNIEnv *env, jobject manager, jobject device) {
    jmethodID mid = method_of(env, manager, "hasPermission", "(Landroid/hardware/usb/UsbDevice;)Z");
    if (mid == NULL) return 0;
    jboolean ok = (*env)->CallBooleanMethod(env, manager, mid, device);
    return !clear_exception(env) && ok;
}

static void read_device(JNIEnv *env, jobject device, device_t *d) {
    d->vendor = call_int(env, device, "getVendorId");
    d->product = call_int(env, device, "getProductId");
    d->clazz = call_int(env, device, "getDeviceClass");
    d->subclass = call_int(env, device, "getDeviceSubclass");
    d->protocol = call_int(env, device, "getDeviceProtocol");
    d->configurations = call_int(env, device, "getConfigurationCount");
    snprintf(d->id, sizeof d->id, "%04X%04X%08X", (unsigned) d->vendor, (unsigned) d->product,
             (unsigned) call_int(env, device, "getDeviceId"));
}

/* Finds a permitted device of the phone by its hardware id. */
static int find_device(JNIEnv *env, const char *id, device_t *out) {
    jobject manager;
    jobjectArray all = phone_devices(env, &manager);
    int found = 0;
    jsize n = all != NULL ? (*env)->GetArrayLength(env, all) : 0;
    for (jsize i = 0; i < n && !found; i++) {
        jobject device = (*env)->GetObjectArrayElement(env, all, i);
        if (device != NULL && permitted(env, manager, device)) {
            read_device(env, device, out);
            found = strcmp(out->id, id) == 0;
        }
        if (device != NULL) (*env)->DeleteLocalRef(env, device);
    }
    if (all != NULL) (*env)->DeleteLocalRef(env, all);
    if (manager != NULL) (*env)->DeleteLocalRef(env, manager);
    return found;
}

static int taken_index(const char *id) {
    for (int i = 0; i < MAX_DEVICES; i++) {
        if (g_taken[i][0] != 0 && strcmp(g_taken[i], id) == 0) return i;
    }
    return -1;
}

static void set_taken(const char *id, int taken) {
    pthread_mutex_lock(&g_lock);
    int i = taken_index(id);
    if (taken && i < 0) {
        for (i = 0; i < MAX_DEVICES && g_taken[i][0] != 0; i++) {
        }
        if (i < MAX_DEVICES) snprintf(g_taken[i], sizeof g_taken[i], "%s", id);
    } else if (!taken && i >= 0) {
        g_taken[i][0] = 0;
    }
    pthread_mutex_unlock(&g_lock);
}

static void report(JNIEnv *env, const char *callback, const char *id, int result) {
    jstring s = new_string(env, id);
    call_void(env, g_stub, callback, "(Ljava/lang/String;I)V", s, (jint) result);
    if (s != NULL) (*env)->DeleteLocalRef(env, s);
}

/* The device's answer to the computer, through SRUsbJNI.onStubDeviceData. */
static void answer(JNIEnv *env, const char *id, const void *data, int size) {
    jclass cls = (*env)->FindClass(env, "java/nio/ByteBuffer");
    jmethodID alloc = cls ? (*env)->GetStaticMethodID(env, cls, "allocateDirect", "(I)Ljava/nio/ByteBuffer;") : NULL;
    jobject buffer = alloc ? (*env)->CallStaticObjectMethod(env, cls, alloc, (jint) size) : NULL;
    if (clear_exception(env)) buffer = NULL;
    if (buffer != NULL) {
        memcpy((*env)->GetDirectBufferAddress(env, buffer), data, (size_t) size);
        jstring s = new_string(env, id);
        call_void(env, g_stub, "onStubDeviceData", "(Ljava/lang/String;Ljava/nio/ByteBuffer;I)V", s, buffer, (jint) size);
        if (s != NULL) (*env)->DeleteLocalRef(env, s);
        (*env)->DeleteLocalRef(env, buffer);
    }
    if (cls != NULL) (*env)->DeleteLocalRef(env, cls);
}

/* The standard 18-byte USB device descriptor of the device. */
static void send_descriptor(JNIEnv *env, const device_t *d) {
    unsigned char desc[18] = {18, 1, 0x00, 0x02, (unsigned char) d->clazz, (unsigned char) d->subclass,
                              (unsigned char) d->protocol, 64,
                              (unsigned char) (d->vendor & 0xff), (unsigned char) (d->vendor >> 8),
                              (unsigned char) (d->product & 0xff), (unsigned char) (d->product >> 8),
                              0x00, 0x01, 1, 2, 3, (unsigned char) d->configurations};
    answer(env, d->id, desc, sizeof desc);
}

static jobject builder_call(JNIEnv *env, jobject builder, const char *name, const char *sig, jvalue value) {
    jmethodID mid = method_of(env, builder, name, sig);
    if (mid == NULL) return builder;
    jobject r = (*env)->CallObjectMethodA(env, builder, mid, &value);
    clear_exception(env);
    if (r != NULL) (*env)->DeleteLocalRef(env, r);
    return builder;
}

static void builder_int(JNIEnv *env, jobject builder, const char *name, int v) {
    jvalue value;
    value.i = v;
    builder_call(env, builder, name, "(I)Lcom/galsario/usb/UsbDevice$Builder;", value);
}

static void builder_string(JNIEnv *env, jobject builder, const char *name, jobject s) {
    jvalue value;
    value.l = s;
    builder_call(env, builder, name, "(Ljava/lang/String;)Lcom/galsario/usb/UsbDevice$Builder;", value);
}

static void builder_bool(JNIEnv *env, jobject builder, const char *name, int v) {
    jvalue value;
    value.z = v ? JNI_TRUE : JNI_FALSE;
    builder_call(env, builder, name, "(Z)Lcom/galsario/usb/UsbDevice$Builder;", value);
}

/* A com.galsario.usb.UsbDevice for a device of the phone. */
static jobject stub_device(JNIEnv *env, jobject device, const device_t *d, int taken) {
    jclass cls = (*env)->FindClass(env, "com/galsario/usb/UsbDevice$Builder");
    jmethodID init = cls ? (*env)->GetMethodID(env, cls, "<init>", "()V") : NULL;
    jobject builder = init ? (*env)->NewObject(env, cls, init) : NULL;
    if (cls != NULL) (*env)->DeleteLocalRef(env, cls);
    if (clear_exception(env) || builder == NULL) return NULL;
    int clazz = d->clazz;
    if (clazz == 0 && call_int(env, device, "getInterfaceCount") > 0) {
        jmethodID get = method_of(env, device, "getInterface", "(I)Landroid/hardware/usb/UsbInterface;");
        jobject intf = get ? (*env)->CallObjectMethod(env, device, get, (jint) 0) : NULL;
        if (!clear_exception(env) && intf != NULL) clazz = call_int(env, intf, "getInterfaceClass");
        if (intf != NULL) (*env)->DeleteLocalRef(env, intf);
    }
    jobject manufacturer = call_object(env, device, "getManufacturerName", "()Ljava/lang/String;");
    jobject product = call_object(env, device, "getProductName", "()Ljava/lang/String;");
    jobject serial = call_object(env, device, "getSerialNumber", "()Ljava/lang/String;");
    jstring id = new_string(env, d->id);
    builder_int(env, builder, "setVendorId", d->vendor);
    builder_int(env, builder, "setProductId", d->product);
    builder_string(env, builder, "setVendorName", manufacturer);
    builder_string(env, builder, "setManufacturer", manufacturer);
    builder_string(env, builder, "setProductName", product);
    builder_string(env, builder, "setSerial", serial);
    builder_string(env, builder, "setHardwareId", id);
    builder_int(env, builder, "setClazz", clazz);
    builder_int(env, builder, "setSubclass", d->subclass);
    builder_int(env, builder, "setProtocol", d->protocol);
    builder_int(env, builder, "setUsbVersion", 0x0200);
    builder_int(env, builder, "setInterfaces", call_int(env, device, "getInterfaceCount"));
    builder_int(env, builder, "setConfigurations", d->configurations);
    builder_bool(env, builder, "setSupport", 1);
    builder_bool(env, builder, "setAttached", taken);
    jobject r = call_object(env, builder, "build", "()Lcom/galsario/usb/UsbDevice;");
    jobject refs[] = {manufacturer, product, serial, id, builder};
    for (size_t i = 0; i < sizeof refs / sizeof refs[0]; i++) {
        if (refs[i] != NULL) (*env)->DeleteLocalRef(env, refs[i]);
    }
    return r;
}

/* ---------------------------------------------------------------- SRUsbJNI */

/* The stub serves the SRUsbJNI made last (the app makes one). */
JNIEXPORT jlong JNICALL Java_com_galsario_usb_SRUsbJNI_nativeInit(JNIEnv *env, jobject thiz, jobject context) {
    if (g_stub != NULL) (*env)->DeleteGlobalRef(env, g_stub);
    if (g_context != NULL) (*env)->DeleteGlobalRef(env, g_context);
    g_stub = (*env)->NewGlobalRef(env, thiz);
    g_context = context != NULL ? (*env)->NewGlobalRef(env, context) : NULL;
    return 1;
}

JNIEXPORT void JNICALL Java_com_galsario_usb_SRUsbJNI_nativeDeinit(JNIEnv *env, jobject thiz) {
    if (g_stub == NULL || !(*env)->IsSameObject(env, g_stub, thiz)) return;
    (*env)->DeleteGlobalRef(env, g_stub);
    if (g_context != NULL) (*env)->DeleteGlobalRef(env, g_context);
    g_stub = g_context = NULL;
}

JNIEXPORT jboolean JNICALL Java_com_galsario_usb_SRUsbJNI_nativeInitStub(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    pthread_mutex_lock(&g_lock);
    g_started = 1;
    memset(g_taken, 0, sizeof g_taken);
    pthread_mutex_unlock(&g_lock);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_galsario_usb_SRUsbJNI_nativeDeinitStub(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    pthread_mutex_lock(&g_lock);
    g_started = 0;
    memset(g_taken, 0, sizeof g_taken);
    pthread_mutex_unlock(&g_lock);
}

/* The redirection filter (UsbFilterConfig as JSON): the app applies it to the listed devices itself, the stand-in needs no copy. */
JNIEXPORT void JNICALL Java_com_galsario_usb_SRUsbJNI_nativeConfig(JNIEnv *env, jobject thiz, jstring data) {
    (void) env; (void) thiz; (void) data;
}

JNIEXPORT jobjectArray JNICALL Java_com_galsario_usb_SRUsbJNI_nativeListStub(JNIEnv *env, jobject thiz) {
    (void) thiz;
    jclass cls = (*env)->FindClass(env, "com/galsario/usb/UsbDevice");
    if (cls == NULL || !g_started) {
        clear_exception(env);
        return cls != NULL ? (*env)->NewObjectArray(env, 0, cls, NULL) : NULL;
    }
    jobject manager;
    jobjectArray all = phone_devices(env, &manager);
    jsize n = all != NULL ? (*env)->GetArrayLength(env, all) : 0;
    jobject listed[MAX_DEVICES];
    char ids[MAX_DEVICES][20];
    int count = 0;
    for (jsize i = 0; i < n && count < MAX_DEVICES; i++) {
        jobject device = (*env)->GetObjectArrayElement(env, all, i);
        if (device != NULL && permitted(env, manager, device)) {
            device_t d;
            read_device(env, device, &d);
            pthread_mutex_lock(&g_lock);
            int taken = taken_index(d.id) >= 0;
            pthread_mutex_unlock(&g_lock);
            listed[count] = stub_device(env, device, &d, taken);
            if (listed[count] != NULL) snprintf(ids[count++], sizeof ids[0], "%s", d.id);
        }
        if (device != NULL) (*env)->DeleteLocalRef(env, device);
    }
    /* a taken device that is no longer on the phone: the computer is told, the device is let go */
    char gone[MAX_DEVICES][20];
    int goneCount = 0;
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < MAX_DEVICES; i++) {
        int present = 0;
        for (int j = 0; j < count && g_taken[i][0] != 0; j++) present |= strcmp(ids[j], g_taken[i]) == 0;
        if (g_taken[i][0] != 0 && !present) {
            memcpy(gone[goneCount++], g_taken[i], sizeof gone[0]);
            g_taken[i][0] = 0;
        }
    }
    pthread_mutex_unlock(&g_lock);
    for (int i = 0; i < goneCount; i++) {
        answer(env, gone[i], "GONE", 4);
        report(env, "onStubDetachResult", gone[i], 0);
    }
    jobjectArray result = (*env)->NewObjectArray(env, count, cls, NULL);
    for (int i = 0; i < count; i++) {
        if (result != NULL) (*env)->SetObjectArrayElement(env, result, i, listed[i]);
        (*env)->DeleteLocalRef(env, listed[i]);
    }
    if (all != NULL) (*env)->DeleteLocalRef(env, all);
    if (manager != NULL) (*env)->DeleteLocalRef(env, manager);
    (*env)->DeleteLocalRef(env, cls);
    return result;
}

JNIEXPORT void JNICALL Java_com_galsario_usb_SRUsbJNI_nativeDetachStub(JNIEnv *env, jobject thiz, jstring deviceId) {
    (void) thiz;
    const char *s = deviceId != NULL ? (*env)->GetStringUTFChars(env, deviceId, NULL) : NULL;
    if (s == NULL) return;
    char id[20];
    snprintf(id, sizeof id, "%s", s);
    (*env)->ReleaseStringUTFChars(env, deviceId, s);
    set_taken(id, 0);
    report(env, "onStubDetachResult", id, 0);
}

/* What the computer's host controller sends a device: "<hardware id> <request>". */
JNIEXPORT void JNICALL Java_com_galsario_usb_SRUsbJNI_nativeOnVhciDeviceData(JNIEnv *env, jobject thiz, jobject data, jint size) {
    (void) thiz;
    const char *bytes = data != NULL ? (*env)->GetDirectBufferAddress(env, data) : NULL;
    if (bytes == NULL || size <= 0 || !g_started) return;
    char message[256];
    snprintf(message, sizeof message, "%.*s", (int) size, bytes);
    char id[20], request[64];
    if (sscanf(message, "%19s %63s", id, request) != 2) return;
    device_t d;
    if (strcmp(request, "IMPORT") == 0) {
        int present = find_device(env, id, &d);
        if (present) set_taken(id, 1);
        report(env, "onStubAttachResult", id, present ? 0 : -1);
        if (present) send_descriptor(env, &d);
    } else if (strcmp(request, "UNIMPORT") == 0) {
        set_taken(id, 0);
        report(env, "onStubDetachResult", id, 0);
    }
}
