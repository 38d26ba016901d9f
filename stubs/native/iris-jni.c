/*
 * Stand-in for the native engine "iris-jni" (and the remote computer's streamer behind it).
 *
 * The real engine and streamer can't be had here: this small library takes their place so that the
 * app's own classes run. It implements the natives of JNILib2, JNILib (the legacy static calls,
 * which act on the engine's current session), CommandRelayHelperJni, ProbeHelperJni,
 * DiscoveryHelperJni, WakeOnLanHelperJni, MainEventLoopJni and StPipeJni, and calls back the
 * Java callbacks those classes declare.
 *
 * The remote computer is played by the engine itself:
 *  - a probe or a connect opens a TCP connection to the server bean's address and port, so only a
 *    computer that listens there is found or reached;
 *  - it asks for the password and security code set in the system properties
 *    "standin.streamer.password" and "standin.streamer.securityCode" (none: any is taken); a
 *    password or security code typed in the app arrives as its SHA-1, and a wrong or missing password is asked for
 *    again (ack 1); its feature bits (ServerInfoBean.featOp) are "standin.streamer.featOp";
 *  - it answers a session's start, pause and resume a network round trip later, from the engine's
 *    own thread, as a computer does, and after a start reports the session connected (its option 3)
 *    and, when its streamer runs elevated (with administrator rights: "standin.streamer.elevated"
 *    is 1), its option 1;
 *  - it keeps what it is sent (input, options) and closes the session, and the computer's
 *    connection, on a stop or when that connection goes away (a session whose connection was lost
 *    is reported paused, then stopped);
 *  - the session's keys and mouse events, data commands and clipboard items reach the computer as
 *    text lines on its connection ("key type keycode unicode specialKey", "mouse x y buttons",
 *    "command <json>", "clipboard <format> <n>" and the item's n bytes); the computer answers a data command
 *    with its result and reports its session options itself (iris-jni-media.inc: 'R' and 'O' packets);
 *  - chat, the command prompt and the shells are the computer's: it receives a chat message as
 *    "chat <text>", a command-prompt line as "cmpt <json>" (the app's {"Type":..,"Data":..}), the
 *    opening of an SSH or Windows shell as "shell <quality>" (a Windows shell's followed by the command type the
 *    session's option holds: 0 cmd, 2 PowerShell) and what is typed in it as
 *    "ssh <text>" (a text's backslashes as \\ and control characters as \xHH), and answers on its
 *    connection as packets (iris-jni-media.inc): 'H' a chat message, 'D' the command prompt's
 *    output, 'S' the shell's output (iris-jni-files.inc);
 *  - it tells the computer when a session starts ("start"), and the computer answers with the log id its service
 *    gave the session's record, which the engine reports as its builder message 1; each time the session's
 *    benchmark is read it sends the computer a "ping <stamp>", and the round trip of the computer's echo is the
 *    session's ping (iris-jni-media.inc: 'L' and 'E' packets);
 *  - it gives each session its virtual USB host controller (iris-jni-usb.inc).
 * Wake-on-LAN sends a real magic packet over UDP to the address it is given.
 *
 * Built with gcc against the JDK's JNI headers (pom.xml, exec step "native-stand-in").
 */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <netinet/in.h>
#include <poll.h>
#include <stdarg.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define MAX_SESSIONS 64

static JavaVM *g_vm;

typedef struct {
    jlong id;            /* the builder id the Java side gave as callbackPtr */
    int fd;              /* connection to the remote computer */
    int started;
    int accepted;        /* the computer took the credentials: the connection is the session's */
    jobject lib;         /* the JNILib2 that owns the session (global ref) */
    int mouseX, mouseY, mouseButtons;
    int lastKeyAction, lastKeyCode;
    int option[32];
    int displays[8];
    int displayCount;
    char clipboard[4096];
    int ping, pingMin, pingMax, pingAvg, pings;  /* the round trips measured on the computer's connection (ms) */
} session_t;

static session_t g_sessions[MAX_SESSIONS];
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static jlong g_current;  /* the last started session, for the legacy static calls */
static int g_engine_option[64];
static void files_session_connected(JNIEnv *env, jobject lib, jlong id, jobject option);
static void files_shell_login(JNIEnv *env, jlong id, int taken);
static void files_session_closed(jlong id);
static void media_video_registered(JNIEnv *env, jlong id, jobject sink, jobject format);
static void media_audio_registered(JNIEnv *env, jlong id, jint streamId, jobject client);
static void media_idr_requested(JNIEnv *env, jlong id);
static void media_session_started(session_t *s);
static void media_command_sent(JNIEnv *env, jlong id, jobject cmd);
static void media_displays_sent(JNIEnv *env, jlong id, jintArray ids, jint a, jint b);
static void media_option_sent(jlong id, jint option, jint value);
static void media_send(jlong id, const char *line, const void *data, size_t len);
static void media_audio_format_sent(JNIEnv *env, jlong id, jobject format);
static void media_sound_sent(JNIEnv *env, jlong id, const char *kind, jobject buffer, jint len);
static void usb_session_connected(JNIEnv *env, jobject lib, jlong id);
static void usb_session_closed(jlong id);

#include "standin-jni.inc"

static jint call_int(JNIEnv *env, jobject obj, const char *name, const char *sig, ...) {
    jmethodID mid = method_of(env, obj, name, sig);
    if (mid == NULL) return 0;
    va_list args;
    va_start(args, sig);
    jint r = (*env)->CallIntMethodV(env, obj, mid, args);
    va_end(args);
    if (clear_exception(env)) return 0;
    return r;
}

/* Copies a Java string (may be null) into buf; returns buf, "" for null. */
static char *jstr(JNIEnv *env, jstring s, char *buf, size_t len) {
    buf[0] = 0;
    if (s == NULL) return buf;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c != NULL) {
        snprintf(buf, len, "%s", c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    return buf;
}

static char *string_getter(JNIEnv *env, jobject obj, const char *getter, char *buf, size_t len) {
    jstring s = (jstring) call_object(env, obj, getter, "()Ljava/lang/String;");
    jstr(env, s, buf, len);
    if (s != NULL) (*env)->DeleteLocalRef(env, s);
    return buf;
}

static char *system_property(JNIEnv *env, const char *key, char *buf, size_t len) {
    buf[0] = 0;
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    if (sys == NULL) { clear_exception(env); return buf; }
    jmethodID mid = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring k = (*env)->NewStringUTF(env, key);
    jstring v = (jstring) (*env)->CallStaticObjectMethod(env, sys, mid, k);
    clear_exception(env);
    jstr(env, v, buf, len);
    (*env)->DeleteLocalRef(env, k);
    if (v != NULL) (*env)->DeleteLocalRef(env, v);
    (*env)->DeleteLocalRef(env, sys);
    return buf;
}

static jbyteArray bytes_of(JNIEnv *env, const char *s) {
    jsize n = (jsize) strlen(s);
    jbyteArray a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) s);
    return a;
}

static jlong get_long_field(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "J");
    (*env)->DeleteLocalRef(env, cls);
    if (fid == NULL) { clear_exception(env); return 0; }
    return (*env)->GetLongField(env, obj, fid);
}

static void set_long_field(JNIEnv *env, jobject obj, const char *name, jlong v) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "J");
    (*env)->DeleteLocalRef(env, cls);
    if (fid == NULL) { clear_exception(env); return; }
    (*env)->SetLongField(env, obj, fid, v);
}

static jint get_int_field(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "I");
    (*env)->DeleteLocalRef(env, cls);
    if (fid == NULL) { clear_exception(env); return 0; }
    return (*env)->GetIntField(env, obj, fid);
}

static void set_int_field(JNIEnv *env, jobject obj, const char *name, jint v) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "I");
    (*env)->DeleteLocalRef(env, cls);
    if (fid == NULL) { clear_exception(env); return; }
    (*env)->SetIntField(env, obj, fid, v);
}

static char *get_string_field(JNIEnv *env, jobject obj, const char *name, char *buf, size_t len) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;");
    (*env)->DeleteLocalRef(env, cls);
    if (fid == NULL) { clear_exception(env); buf[0] = 0; return buf; }
    jstring s = (jstring) (*env)->GetObjectField(env, obj, fid);
    jstr(env, s, buf, len);
    if (s != NULL) (*env)->DeleteLocalRef(env, s);
    return buf;
}

static void set_string_field(JNIEnv *env, jobject obj, const char *name, const char *v) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;");
    (*env)->DeleteLocalRef(env, cls);
    if (fid == NULL) { clear_exception(env); return; }
    jstring s = (*env)->NewStringUTF(env, v);
    (*env)->SetObjectField(env, obj, fid, s);
    (*env)->DeleteLocalRef(env, s);
}

static void set_integer_field(JNIEnv *env, jobject obj, const char *name, jint v) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "Ljava/lang/Integer;");
    (*env)->DeleteLocalRef(env, cls);
    if (fid == NULL) { clear_exception(env); return; }
    jclass integer = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, integer, "valueOf", "(I)Ljava/lang/Integer;");
    jobject boxed = (*env)->CallStaticObjectMethod(env, integer, valueOf, v);
    (*env)->SetObjectField(env, obj, fid, boxed);
    (*env)->DeleteLocalRef(env, boxed);
    (*env)->DeleteLocalRef(env, integer);
}

/* The class loader of the app's JNILib2 (kept by nativeInitialize): on the engine's own threads FindClass would
   look in the system class loader, whose classes are not the app's. */
static jobject g_loader;

static jclass find_class(JNIEnv *env, const char *cls_name) {
    if (g_loader == NULL) return (*env)->FindClass(env, cls_name);
    char dotted[128];
    snprintf(dotted, sizeof dotted, "%s", cls_name);
    for (char *c = dotted; *c; c++) if (*c == '/') *c = '.';
    jclass loader_cls = (*env)->GetObjectClass(env, g_loader);
    jmethodID load = (*env)->GetMethodID(env, loader_cls, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;");
    jstring name = (*env)->NewStringUTF(env, dotted);
    jclass cls = load != NULL ? (jclass) (*env)->CallObjectMethod(env, g_loader, load, name) : NULL;
    (*env)->DeleteLocalRef(env, name);
    (*env)->DeleteLocalRef(env, loader_cls);
    return cls;
}

static jobject new_object(JNIEnv *env, const char *cls_name) {
    jclass cls = find_class(env, cls_name);
    if (cls == NULL) { clear_exception(env); return NULL; }
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "()V");
    jobject o = ctor ? (*env)->NewObject(env, cls, ctor) : NULL;
    clear_exception(env);
    (*env)->DeleteLocalRef(env, cls);
    return o;
}

/* Opens a TCP connection to host:port within timeoutMs; -1 when nothing answers there. */
static int tcp_connect(const char *host, int port, int timeoutMs) {
    if (host == NULL || host[0] == 0 || port <= 0) return -1;
    char service[16];
    snprintf(service, sizeof service, "%d", port);
    struct addrinfo hints, *res = NULL;
    memset(&hints, 0, sizeof hints);
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, service, &hints, &res) != 0 || res == NULL) return -1;
    int fd = socket(res->ai_family, SOCK_STREAM, 0);
    if (fd < 0) { freeaddrinfo(res); return -1; }
    fcntl(fd, F_SETFL, O_NONBLOCK);
    int rc = connect(fd, res->ai_addr, res->ai_addrlen);
    freeaddrinfo(res);
    if (rc < 0 && errno != EINPROGRESS) { close(fd); return -1; }
    struct pollfd p = {fd, POLLOUT, 0};
    if (rc < 0 && poll(&p, 1, timeoutMs) <= 0) { close(fd); return -1; }
    int err = 0;
    socklen_t len = sizeof err;
    getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len);
    if (err != 0) { close(fd); return -1; }
    return fd;
}

/* The address a server bean is reached at: the IP of its network interface (what the service
   token gives), else its ip, else its address, else its host. */
static void server_address(JNIEnv *env, jobject server, char *host, size_t len, int *port) {
    string_getter(env, server, "getMacIp", host, len);
    if (host[0] == 0) string_getter(env, server, "getIp", host, len);
    if (host[0] == 0) string_getter(env, server, "getAddress", host, len);
    if (host[0] == 0) string_getter(env, server, "getHost", host, len);
    *port = call_int(env, server, "getPort", "()I");
}

static session_t *find_session(jlong id) {
    for (int i = 0; i < MAX_SESSIONS; i++) {
        if (g_sessions[i].id == id && id != 0) return &g_sessions[i];
    }
    return NULL;
}

static session_t *current_session(void) {
    return find_session(g_current);
}

/* --------------------------------------------------------- the remote computer */

/* True when bytes hold the SHA-1 of text (the digest is the JVM's MessageDigest). */
static int bytes_equal_sha1(JNIEnv *env, jbyteArray bytes, const char *text) {
    jclass md = (*env)->FindClass(env, "java/security/MessageDigest");
    if (md == NULL) { clear_exception(env); return 0; }
    jmethodID get = (*env)->GetStaticMethodID(env, md, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jstring name = (*env)->NewStringUTF(env, "SHA-1");
    jobject digest = (*env)->CallStaticObjectMethod(env, md, get, name);
    (*env)->DeleteLocalRef(env, name);
    if (digest == NULL) { clear_exception(env); (*env)->DeleteLocalRef(env, md); return 0; }
    jsize n = (jsize) strlen(text);
    jbyteArray in = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, in, 0, n, (const jbyte *) text);
    jmethodID run = (*env)->GetMethodID(env, md, "digest", "([B)[B");
    jbyteArray out = (jbyteArray) (*env)->CallObjectMethod(env, digest, run, in);
    clear_exception(env);
    int same = 0;
    if (out != NULL) {
        jsize a = (*env)->GetArrayLength(env, out), b = (*env)->GetArrayLength(env, bytes);
        if (a == b) {
            jbyte x[64], y[64];
            (*env)->GetByteArrayRegion(env, out, 0, a < 64 ? a : 64, x);
            (*env)->GetByteArrayRegion(env, bytes, 0, b < 64 ? b : 64, y);
            same = memcmp(x, y, a < 64 ? a : 64) == 0;
        }
        (*env)->DeleteLocalRef(env, out);
    }
    (*env)->DeleteLocalRef(env, in);
    (*env)->DeleteLocalRef(env, digest);
    (*env)->DeleteLocalRef(env, md);
    return same;
}

/* True when user and password are the computer's OS login (its Windows account): "standin.streamer.osUser" and its
   password "standin.streamer.osPassword" (unset: an account with no password); with no OS user set none is asked. */
static int os_login_taken(JNIEnv *env, const char *user, const char *password) {
    char expected[256];
    if (system_property(env, "standin.streamer.osUser", expected, sizeof expected)[0] == 0) return 1;
    if (strcmp(expected, user) != 0) return 0;
    return strcmp(system_property(env, "standin.streamer.osPassword", expected, sizeof expected), password) == 0;
}

/* Checks the credentials against the computer's own; returns the ack (0 accepted). */
static int streamer_authenticate(JNIEnv *env, jobject server, jobject option) {
    char expected[256], given[256], password[256];
    system_property(env, "standin.streamer.password", expected, sizeof expected);
    if (expected[0] != 0) {
        /* the computer's password typed in the app comes as its SHA-1 (the bean's securityCode) */
        jbyteArray typed = (jbyteArray) call_object(env, server, "getSecurityCode", "()[B");
        if (typed == NULL) return 1;
        int same = bytes_equal_sha1(env, typed, expected);
        (*env)->DeleteLocalRef(env, typed);
        /* a wrong one is asked for again, as a missing one is */
        if (!same) return 1;
    }
    system_property(env, "standin.streamer.proxyAuth", expected, sizeof expected);
    if (expected[0] != 0) return 200;
    /* a computer in a domain wants the account's domain (AD) password */
    system_property(env, "standin.streamer.adPassword", expected, sizeof expected);
    if (expected[0] != 0) {
        string_getter(env, server, "getAdPassword", given, sizeof given);
        if (strcmp(expected, given) != 0) return 100 + 5;
    }
    /* a computer that wants an OS login answers 12 until the bean names it; an SSH shell (quality 8) asks for it
       itself once it opens (iris-jni-files.inc) */
    if ((option == NULL || get_int_field(env, option, "sessionType") != 8)
        && !os_login_taken(env, string_getter(env, server, "getUserName", given, sizeof given),
                           string_getter(env, server, "getPassword", password, sizeof password))) return 12;
    system_property(env, "standin.streamer.securityCode", expected, sizeof expected);
    if (expected[0] != 0) {
        /* a code typed in the app comes as its SHA-1 (the bean's pscPassword, read by getFingerprint) */
        jbyteArray typed = (jbyteArray) call_object(env, server, "getFingerprint", "()[B");
        if (typed != NULL) {
            int same = bytes_equal_sha1(env, typed, expected);
            (*env)->DeleteLocalRef(env, typed);
            if (same) return 0;
        }
        return 13;
    }
    return 0;
}

static jobject new_server_info(JNIEnv *env, jlong id, int ack) {
    jobject info = new_object(env, "com/galsario/remote/bean/ServerInfoBean");
    if (info == NULL) return NULL;
    set_long_field(env, info, "id", id);
    set_int_field(env, info, "width", 1280);
    set_int_field(env, info, "height", 720);
    set_long_field(env, info, "version", ((jlong) 1 << 48) | ((jlong) 0 << 32) | ((jlong) 0 << 16));
    set_int_field(env, info, "protocolVersion", 1);
    /* the computer's feature bits (bit 6: it sends its sound), from "standin.streamer.featOp" (none: 0) */
    char feat[16];
    set_int_field(env, info, "featOp", atoi(system_property(env, "standin.streamer.featOp", feat, sizeof feat)));
    /* its privacy-mode bits (bit 0: it can blank its screen and lock its input), from "standin.streamer.ppConfig" */
    set_int_field(env, info, "ppConfig", atoi(system_property(env, "standin.streamer.ppConfig", feat, sizeof feat)));
    /* whether it takes a voice call, from "standin.streamer.voiceCall" (none: no) */
    jclass infoCls = (*env)->GetObjectClass(env, info);
    (*env)->SetBooleanField(env, info, (*env)->GetFieldID(env, infoCls, "voiceSupported", "Z"),
                            atoi(system_property(env, "standin.streamer.voiceCall", feat, sizeof feat)) != 0);
    (*env)->DeleteLocalRef(env, infoCls);
    /* an answer of 100 + n is the computer's own error n (5: the domain refused the OS login), with no ack */
    int error = ack >= 100 ? ack - 100 : 0;
    if (error != 0) ack = 0;
    set_int_field(env, info, "error", error);
    set_integer_field(env, info, "ack", ack);
    set_string_field(env, info, "message", ack == 0 && error == 0 ? "" : "authentication required");
    return info;
}

static void report_builder_status(JNIEnv *env, jobject lib, jlong id, int status, int error, int ack) {
    /* 200: the way to the computer goes through a proxy that wants the user's authorization */
    if (ack == 200) { error = 2; ack = 0; }
    jobject info = new_server_info(env, id, ack);
    call_void(env, lib, "onBuilderStatusChanged",
              "(JIILcom/galsario/remote/bean/ServerInfoBean;Lcom/galsario/remote/bean/ConnBenchmark;)V",
              id, (jint) status, (jint) error, info, (jobject) NULL);
    if (info != NULL) (*env)->DeleteLocalRef(env, info);
}

static void report_session_status(JNIEnv *env, jobject lib, jlong id, int status, int reason) {
    call_void(env, lib, "onSessionStatusChanged", "(JIIIJ)V", id, (jint) status, (jint) reason, (jint) 0, (jlong) 0);
}

static void close_session(JNIEnv *env, session_t *s, int reason) {
    jobject lib = s->lib;
    jlong id = s->id;
    if (s->fd >= 0) close(s->fd);
    s->fd = -1;
    s->id = 0;
    if (g_current == id) g_current = 0;
    usb_session_closed(id);
    files_session_closed(id);
    if (lib != NULL) {
        /* a lost connection to the computer (reason 1): the session is first reported paused, as it waits for the way back */
        if (reason == 1) report_session_status(env, lib, id, 3, 0);
        report_session_status(env, lib, id, 2, reason);
        call_void(env, lib, "onSessionRemove", "(J)V", id);
        (*env)->DeleteGlobalRef(env, lib);
    }
    s->lib = NULL;
}

/* True while the remote computer's connection is still up. */
static int connection_alive(session_t *s) {
    if (s->fd < 0) return 0;
    struct pollfd p = {s->fd, POLLIN, 0};
    if (poll(&p, 1, 0) > 0) {
        char c;
        ssize_t n = recv(s->fd, &c, 1, MSG_PEEK);
        if (n == 0) return 0;
    }
    return 1;
}

/*
 * The computer answers a session's start, pause and resume after a network round trip: the engine
 * reports the answers from its connection thread, in the order they were asked, and never inside
 * the app's own call (a screen that starts a session and then begins to listen hears the answer).
 * An answer for a session that has ended in the meantime is dropped.
 */
#define ROUND_TRIP_MS 1000
#define MAX_ANSWERS 64

typedef struct {
    jlong id;
    int status;     /* 1 started or resumed, 3 paused; a shell's login -1 refused, -2 taken */
    int add;        /* a start also adds the session */
    long long due;  /* monotonic ms */
} answer_t;

static answer_t g_answers[MAX_ANSWERS];
static int g_answer_head, g_answer_count, g_answer_thread;
static pthread_cond_t g_answer_cond = PTHREAD_COND_INITIALIZER;

static long long now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

static void *answer_run(void *arg) {
    (void) arg;
    JNIEnv *env = NULL;
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL) != JNI_OK) return NULL;
    pthread_mutex_lock(&g_lock);
    for (;;) {
        while (g_answer_count == 0) pthread_cond_wait(&g_answer_cond, &g_lock);
        answer_t a = g_answers[g_answer_head];
        long long wait = a.due - now_ms();
        if (wait > 0) {
            pthread_mutex_unlock(&g_lock);
            usleep((useconds_t) (wait * 1000));
            pthread_mutex_lock(&g_lock);
            continue;
        }
        g_answer_head = (g_answer_head + 1) % MAX_ANSWERS;
        g_answer_count--;
        session_t *s = find_session(a.id);
        jobject lib = s != NULL && s->lib != NULL ? (*env)->NewLocalRef(env, s->lib) : NULL;
        pthread_mutex_unlock(&g_lock);
        if (lib != NULL && a.status < 0) {
            files_shell_login(env, a.id, a.status == -2);
            (*env)->DeleteLocalRef(env, lib);
        } else if (lib != NULL) {
            if (a.add) {
                jobject info = new_server_info(env, a.id, 0);
                call_void(env, lib, "onSessionAdd", "(JLcom/galsario/remote/bean/ServerInfoBean;)V", a.id, info);
                if (info != NULL) (*env)->DeleteLocalRef(env, info);
            }
            report_session_status(env, lib, a.id, a.status, 0);
            if (a.add) {
                /* then the session's options (JNILib2.handleSessionMsg: option, value): 1 while the computer's streamer
                   runs elevated, 3 connected (the session's start time); the input and clipboard permissions stay the
                   service's (its aggregate permission) */
                char elevated[8];
                if (atoi(system_property(env, "standin.streamer.elevated", elevated, sizeof elevated)) == 1)
                    call_void(env, lib, "handleSessionMsg", "(JIJ)V", a.id, (jint) 1, (jlong) 1);
                call_void(env, lib, "handleSessionMsg", "(JIJ)V", a.id, (jint) 3, (jlong) time(NULL));
            }
            (*env)->DeleteLocalRef(env, lib);
        }
        pthread_mutex_lock(&g_lock);
    }
    return NULL;
}

/* Queues the computer's answer to a request on the session. */
static void answer_later(jlong id, int status, int add) {
    pthread_mutex_lock(&g_lock);
    if (!g_answer_thread) {
        pthread_t thread;
        g_answer_thread = pthread_create(&thread, NULL, answer_run, NULL) == 0;
        if (g_answer_thread) pthread_detach(thread);
    }
    if (g_answer_count < MAX_ANSWERS) {
        answer_t *a = &g_answers[(g_answer_head + g_answer_count) % MAX_ANSWERS];
        a->id = id;
        a->status = status;
        a->add = add;
        a->due = now_ms() + ROUND_TRIP_MS;
        g_answer_count++;
        pthread_cond_signal(&g_answer_cond);
    }
    pthread_mutex_unlock(&g_lock);
}

/* ------------------------------------------------------------------ JNILib2 */

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeClassInitialize(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
}

JNIEXPORT jint JNICALL Java_com_galsario_remote_JNILib2_nativeVerify(JNIEnv *env, jclass cls, jobject context) {
    (void) env; (void) cls;
    return context != NULL ? 0 : -1;
}

JNIEXPORT jlong JNICALL Java_com_galsario_remote_JNILib2_nativeInitialize(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jclass cls_cls = (*env)->GetObjectClass(env, cls);
    jmethodID get_loader = (*env)->GetMethodID(env, cls_cls, "getClassLoader", "()Ljava/lang/ClassLoader;");
    jobject loader = get_loader != NULL ? (*env)->CallObjectMethod(env, cls, get_loader) : NULL;
    clear_exception(env);
    if (loader != NULL) {
        if (g_loader != NULL) (*env)->DeleteGlobalRef(env, g_loader);
        g_loader = (*env)->NewGlobalRef(env, loader);
        (*env)->DeleteLocalRef(env, loader);
    }
    (*env)->DeleteLocalRef(env, cls_cls);
    (*env)->DeleteLocalRef(env, cls);
    return (jlong) (intptr_t) g_sessions;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeDeinitialize(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < MAX_SESSIONS; i++) {
        if (g_sessions[i].id != 0 && g_sessions[i].lib != NULL && (*env)->IsSameObject(env, g_sessions[i].lib, thiz)) {
            close_session(env, &g_sessions[i], 0);
        }
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeStart(JNIEnv *env, jobject thiz, jint protocol) {
    (void) env; (void) thiz; (void) protocol;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeStop(JNIEnv *env, jobject thiz) {
    Java_com_galsario_remote_JNILib2_nativeDeinitialize(env, thiz);
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeSetOption(JNIEnv *env, jobject thiz, jint option, jint value) {
    (void) env; (void) thiz;
    if (option >= 0 && option < 64) g_engine_option[option] = value;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeSetOptionString(JNIEnv *env, jobject thiz, jint option, jstring value) {
    (void) env; (void) thiz; (void) option; (void) value;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeSetProxy(JNIEnv *env, jobject thiz, jstring type, jint port, jstring handler) {
    (void) env; (void) thiz; (void) type; (void) port; (void) handler;
}

/*
 * Connects to the computer the bean names and authenticates; reports the outcome through
 * onBuilderStatusChanged: 6 connected, 4 refused (ack tells why), 9 unreachable.
 */
JNIEXPORT jlong JNICALL Java_com_galsario_remote_JNILib2_nativeConnectToServer(JNIEnv *env, jobject thiz, jobject server,
                                                                              jobject option, jlong callbackPtr, jobject clientInfo) {
    (void) clientInfo;
    if (server == NULL || callbackPtr == 0) return 0;
    char host[256];
    int port;
    server_address(env, server, host, sizeof host, &port);
    int fd = tcp_connect(host, port, 3000);
    if (fd < 0) {
        report_builder_status(env, thiz, callbackPtr, 9, 0, -1);
        return callbackPtr;
    }
    int ack = streamer_authenticate(env, server, option);
    pthread_mutex_lock(&g_lock);
    session_t *s = find_session(callbackPtr);
    for (int i = 0; s == NULL && i < MAX_SESSIONS; i++) {
        if (g_sessions[i].id == 0) s = &g_sessions[i];
    }
    if (s == NULL) {
        pthread_mutex_unlock(&g_lock);
        close(fd);
        report_builder_status(env, thiz, callbackPtr, 9, 0, -1);
        return 0;
    }
    if (s->lib != NULL) (*env)->DeleteGlobalRef(env, s->lib);
    if (s->fd >= 0 && s->id == callbackPtr) close(s->fd);
    memset(s, 0, sizeof *s);
    s->id = callbackPtr;
    s->fd = fd;
    s->lib = (*env)->NewGlobalRef(env, thiz);
    s->accepted = ack == 0;
    pthread_mutex_unlock(&g_lock);
    if (ack == 0) {
        files_session_connected(env, thiz, callbackPtr, option);
        usb_session_connected(env, thiz, callbackPtr);
        report_builder_status(env, thiz, callbackPtr, 6, 0, 0);
    } else {
        report_builder_status(env, thiz, callbackPtr, 4, 1, ack);
    }
    return callbackPtr;
}

/* Authenticates again on a held connection, with the credentials the user gave since; the computer's answer comes a
   round trip later (the caller is the session builder's thread, which waits for it). */
JNIEXPORT jboolean JNICALL Java_com_galsario_remote_JNILib2_nativeConnectorAuth(JNIEnv *env, jobject thiz, jlong sessionId,
                                                                               jobject server, jobject option) {
    session_t *s = find_session(sessionId);
    if (s == NULL || !connection_alive(s)) return JNI_FALSE;
    usleep(ROUND_TRIP_MS * 1000);
    s = find_session(sessionId);
    if (s == NULL || !connection_alive(s)) return JNI_FALSE;
    int ack = streamer_authenticate(env, server, option);
    s->accepted = ack == 0;
    if (ack == 0) {
        files_session_connected(env, thiz, sessionId, option);
        usb_session_connected(env, thiz, sessionId);
        report_builder_status(env, thiz, sessionId, 6, 0, 0);
    } else {
        report_builder_status(env, thiz, sessionId, 4, 1, ack);
    }
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_galsario_remote_JNILib2_nativeDisconnectFromServer(JNIEnv *env, jobject thiz, jlong sessionId) {
    (void) thiz;
    pthread_mutex_lock(&g_lock);
    session_t *s = find_session(sessionId);
    /* the connector's disconnect ends a connect still under way; an accepted connection is the
       session's, and only the session's stop ends it */
    if (s != NULL && !s->accepted) close_session(env, s, 0);
    pthread_mutex_unlock(&g_lock);
    return s != NULL ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeConfigMeshRelay(JNIEnv *env, jobject thiz, jlong sessionId, jobject relay) {
    (void) env; (void) thiz; (void) sessionId; (void) relay;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeSessionStart(JNIEnv *env, jobject thiz, jlong sessionId) {
    session_t *s = find_session(sessionId);
    if (s == NULL || !connection_alive(s)) {
        report_session_status(env, thiz, sessionId, 2, 1);
        return;
    }
    s->started = 1;
    g_current = sessionId;
    media_session_started(s);
    /* the computer is told its session starts; it answers with the session's log id (iris-jni-media.inc: 'L') */
    media_send(sessionId, "start\n", NULL, 0);
    answer_later(sessionId, 1, 1);
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeSessionPause(JNIEnv *env, jobject thiz, jlong sessionId) {
    (void) env; (void) thiz;
    if (find_session(sessionId) != NULL) answer_later(sessionId, 3, 0);
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeSessionResume(JNIEnv *env, jobject thiz, jlong sessionId) {
    (void) thiz;
    session_t *s = find_session(sessionId);
    if (s == NULL) return;
    if (!connection_alive(s)) {
        pthread_mutex_lock(&g_lock);
        close_session(env, s, 1);
        pthread_mutex_unlock(&g_lock);
        return;
    }
    answer_later(sessionId, 1, 0);
}

JNIEXPORT jboolean JNICALL Java_com_galsario_remote_JNILib2_nativeSessionStop(JNIEnv *env, jobject thiz, jlong sessionId, jint reason) {
    (void) thiz;
    pthread_mutex_lock(&g_lock);
    session_t *s = find_session(sessionId);
    if (s != NULL) close_session(env, s, reason);
    pthread_mutex_unlock(&g_lock);
    return s != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeSessionPauseVideo(JNIEnv *env, jobject thiz, jlong sessionId, jint streamId) {
    (void) env; (void) thiz; (void) sessionId; (void) streamId;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeSessionResumeVideo(JNIEnv *env, jobject thiz, jlong sessionId, jint streamId) {
    (void) env; (void) thiz; (void) sessionId; (void) streamId;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeSetSessionOption(JNIEnv *env, jobject thiz, jlong sessionId, jint option, jint value) {
    (void) env; (void) thiz;
    session_t *s = find_session(sessionId);
    if (s != NULL && option >= 0 && option < 32) s->option[option] = value;
    media_option_sent(sessionId, option, value);
}

/* The session's ping: the round trips measured so far on the computer's connection (the last, least, most and
   average, ms; none yet: the bean's own). Each call sends the computer a new "ping <stamp>", which it echoes
   (iris-jni-media.inc: 'E'). */
JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeGetBenchmark(JNIEnv *env, jobject thiz, jlong sessionId, jobject bean) {
    (void) thiz;
    session_t *s = find_session(sessionId);
    if (s == NULL || bean == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, bean);
    jfieldID fid = (*env)->GetFieldID(env, cls, "ping", "Lcom/galsario/remote/bean/BenchmarkBean$Entry;");
    (*env)->DeleteLocalRef(env, cls);
    jobject ping = fid != NULL ? (*env)->GetObjectField(env, bean, fid) : NULL;
    if (ping == NULL) { clear_exception(env); return; }
    if (s->pings > 0) {
        set_int_field(env, ping, "value", s->ping);
        set_int_field(env, ping, "min", s->pingMin);
        set_int_field(env, ping, "max", s->pingMax);
        set_int_field(env, ping, "avg", s->pingAvg);
    }
    (*env)->DeleteLocalRef(env, ping);
    char line[48];
    snprintf(line, sizeof line, "ping %lld\n", now_ms());
    media_send(sessionId, line, NULL, 0);
}

/* The remote computer receives the session's input as text lines on its connection ("key ...", "mouse ...",
   "stylus <x> <y> <flag> <pressure in thousandths>"). */
JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeSendKeyboardEvent(JNIEnv *env, jobject thiz, jlong sessionId, jobject packet) {
    (void) thiz;
    session_t *s = find_session(sessionId);
    if (s == NULL || packet == NULL) return;
    s->lastKeyAction++;
    s->lastKeyCode = get_int_field(env, packet, "keycode");
    if (s->fd >= 0) dprintf(s->fd, "key %d %d %d %d\n", get_int_field(env, packet, "type"), s->lastKeyCode,
                            get_int_field(env, packet, "unicode"), get_int_field(env, packet, "specialKey"));
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeSendMouseEvent(JNIEnv *env, jobject thiz, jlong sessionId, jint x, jint y, jint buttons) {
    (void) env; (void) thiz;
    session_t *s = find_session(sessionId);
    if (s == NULL) return;
    s->mouseX = x;
    s->mouseY = y;
    s->mouseButtons = buttons;
    if (s->fd >= 0) dprintf(s->fd, "mouse %d %d %d\n", x, y, buttons);
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeSendStylusEvent(JNIEnv *env, jobject thiz, jlong sessionId, jobject bean) {
    (void) thiz;
    session_t *s = find_session(sessionId);
    if (s == NULL || bean == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, bean);
    jfieldID pressure = (*env)->GetFieldID(env, cls, "pressure", "F");
    (*env)->DeleteLocalRef(env, cls);
    if (pressure == NULL) { clear_exception(env); return; }
    /* the pressure in thousandths */
    if (s->fd >= 0) dprintf(s->fd, "stylus %d %d %d %d\n", get_int_field(env, bean, "x"), get_int_field(env, bean, "y"),
                            get_int_field(env, bean, "flag"), (int) ((*env)->GetFloatField(env, bean, pressure) * 1000));
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeSendJoystickEvent(JNIEnv *env, jobject thiz, jlong sessionId, jint action, jlong timeMs, jlong syncId) {
    (void) env; (void) thiz; (void) sessionId; (void) action; (void) timeMs; (void) syncId;
}

JNIEXPORT jboolean JNICALL Java_com_galsario_remote_JNILib2_nativeSessionCmdSend(JNIEnv *env, jobject thiz, jlong sessionId, jobject cmd) {
    (void) thiz;
    if (cmd != NULL) media_command_sent(env, sessionId, cmd);
    return find_session(sessionId) != NULL && cmd != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galsario_remote_JNILib2_nativeSessionCmdRead(JNIEnv *env, jobject thiz, jlong sessionId, jobject out) {
    (void) env; (void) thiz; (void) sessionId; (void) out;
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galsario_remote_JNILib2_nativeSessionDataSend(JNIEnv *env, jobject thiz, jlong sessionId, jobject data) {
    (void) env; (void) thiz;
    return find_session(sessionId) != NULL && data != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galsario_remote_JNILib2_nativeSessionDataRead(JNIEnv *env, jobject thiz, jlong sessionId, jobject out) {
    (void) env; (void) thiz; (void) sessionId; (void) out;
    return JNI_FALSE;
}

/* Sends the computer the line "<word> <text>", the text's backslashes as \\ and control characters as \xHH. */
static void send_text_line(jlong id, const char *word, const char *text, size_t len) {
    char *line = malloc(strlen(word) + len * 4 + 3);
    if (line == NULL) return;
    size_t n = (size_t) sprintf(line, "%s ", word);
    for (size_t i = 0; i < len; i++) {
        unsigned char c = (unsigned char) text[i];
        if (c == '\\') n += (size_t) sprintf(line + n, "\\\\");
        else if (c < 0x20 || c == 0x7f) n += (size_t) sprintf(line + n, "\\x%02x", c);
        else line[n++] = (char) c;
    }
    strcpy(line + n, "\n");
    media_send(id, line, NULL, 0);
    free(line);
}

/* The remote user reads the message (the computer receives "chat <text>"); an answer comes back as an 'H' packet. */
JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeSendChatMessage(JNIEnv *env, jobject thiz, jlong sessionId, jstring text) {
    (void) thiz;
    if (find_session(sessionId) == NULL) return;
    char buf[2048];
    jstr(env, text, buf, sizeof buf);
    send_text_line(sessionId, "chat", buf, strlen(buf));
}

/* The computer's command prompt runs each command ({"Type":1,"Data":line}) and special key (Type 0): it receives
 * "cmpt <json>" and its output comes back as 'D' packets. */
JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeSendDataCmpt(JNIEnv *env, jobject thiz, jlong sessionId, jstring value) {
    (void) thiz;
    if (find_session(sessionId) == NULL) return;
    char buf[4096];
    jstr(env, value, buf, sizeof buf);
    send_text_line(sessionId, "cmpt", buf, strlen(buf));
}

/* Data commands (reboot, switch user, elevate ...) reach the computer, which answers with their result ('R' packet,
   iris-jni-media.inc) and reports its streamer elevated itself (an 'O' packet for option 1). */
JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeSendDataCommand(JNIEnv *env, jobject thiz, jlong sessionId, jstring value) {
    (void) thiz;
    if (find_session(sessionId) == NULL) return;
    char buf[4096];
    jstr(env, value, buf, sizeof buf);
    /* the computer receives the command as the line "command <json>" */
    char line[4112];
    snprintf(line, sizeof line, "command %s\n", buf);
    media_send(sessionId, line, NULL, 0);
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeSendProfileData(JNIEnv *env, jobject thiz, jlong sessionId, jint type, jstring value) {
    (void) env; (void) thiz; (void) sessionId; (void) type; (void) value;
}

/* The remote clipboard takes each item (the computer receives it) and reports it done (status 0). */
JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeSendClipboard2(JNIEnv *env, jobject thiz, jlong sessionId, jobjectArray data) {
    session_t *s = find_session(sessionId);
    if (s == NULL || data == NULL) return;
    jsize n = (*env)->GetArrayLength(env, data);
    for (jsize i = 0; i < n; i++) {
        jobject clip = (*env)->GetObjectArrayElement(env, data, i);
        if (clip == NULL) continue;
        /* the computer receives each item as "clipboard <format> <n>" and its n bytes */
        jbyteArray bytes = (jbyteArray) call_object(env, clip, "getData", "()[B");
        jsize len = bytes != NULL ? (*env)->GetArrayLength(env, bytes) : 0;
        char line[64], *item = malloc((size_t) len + 1);
        if (item != NULL) {
            if (len > 0) (*env)->GetByteArrayRegion(env, bytes, 0, len, (jbyte *) item);
            snprintf(line, sizeof line, "clipboard %d %d\n", call_int(env, clip, "getFormat", "()I"), (int) len);
            media_send(sessionId, line, item, (size_t) len);
            free(item);
        }
        if (bytes != NULL) (*env)->DeleteLocalRef(env, bytes);
        (*env)->DeleteLocalRef(env, clip);
        call_void(env, thiz, "onClipboard2StatusChanged", "(JJII)V", sessionId, (jlong) 0, (jint) i, (jint) 0);
    }
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeRegisterVideoClient(JNIEnv *env, jobject thiz, jlong sessionId) {
    if (find_session(sessionId) == NULL) return;
    jobject sink = call_object(env, thiz, "createVideoClient", "(J)Lcom/galsario/remote/video/VideoSinkJniImpl;", sessionId);
    if (sink == NULL) return;
    jobject format = new_object(env, "com/galsario/remote/video/VideoFormat");
    if (format != NULL) {
        set_int_field(env, format, "width", 1280);
        set_int_field(env, format, "height", 720);
        call_void(env, sink, "onFormat", "(ILcom/galsario/remote/video/VideoFormat;)V", (jint) 0, format);
        media_video_registered(env, sessionId, sink, format);
        (*env)->DeleteLocalRef(env, format);
    }
    (*env)->DeleteLocalRef(env, sink);
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeUnregisterVideoClient(JNIEnv *env, jobject thiz, jlong sessionId) {
    (void) env; (void) thiz; (void) sessionId;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeSwitchDisplays(JNIEnv *env, jobject thiz, jlong sessionId, jintArray ids, jint cols, jint rows) {
    (void) thiz; (void) cols; (void) rows;
    session_t *s = find_session(sessionId);
    if (s == NULL || ids == NULL) return;
    jsize n = (*env)->GetArrayLength(env, ids);
    if (n > 8) n = 8;
    (*env)->GetIntArrayRegion(env, ids, 0, n, s->displays);
    s->displayCount = n;
    media_displays_sent(env, sessionId, ids, cols, rows);
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeOrderVideoToken(JNIEnv *env, jobject thiz, jlong sessionId, jint cc) {
    (void) env; (void) thiz; (void) sessionId; (void) cc;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeRequestVideoIDR(JNIEnv *env, jobject thiz, jlong sessionId, jint streamId) {
    (void) thiz; (void) streamId;
    media_idr_requested(env, sessionId);
}

/* The remote computer plays its sound as 16-bit PCM; its own sound (stream 0) has a format only when
 * the computer sends its sound (feature bit 6 of "standin.streamer.featOp"). When the session asks for
 * that sound, the engine pushes the computer's settings (push type 7, SessionMessage.MessageType
 * SRS_SETTINGS): "AudioOutput" 2 when the computer keeps its sound, 0 when it sends it. */
JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeRegisterAudioClient(JNIEnv *env, jobject thiz, jlong sessionId, jint streamId) {
    if (find_session(sessionId) == NULL) return;
    jobject client = call_object(env, thiz, "createAudioClient", "(JI)Lcom/galsario/remote/audio/AudioClient;", sessionId, streamId);
    if (client == NULL) return;
    media_audio_registered(env, sessionId, streamId, client);
    char feat[16];
    int sends = (atoi(system_property(env, "standin.streamer.featOp", feat, sizeof feat)) & (1 << 6)) != 0;
    if (streamId == 0) {
        jbyteArray settings = bytes_of(env, sends ? "{\"AudioOutput\":0}" : "{\"AudioOutput\":2}");
        call_void(env, thiz, "handleSessionDataPush", "(JI[B)V", sessionId, (jint) 7, settings);
        (*env)->DeleteLocalRef(env, settings);
    }
    if (streamId == 0 && !sends) {
        (*env)->DeleteLocalRef(env, client);
        return;
    }
    jclass cls = (*env)->FindClass(env, "com/galsario/remote/audio/AudioFormat");
    jmethodID ctor = cls ? (*env)->GetMethodID(env, cls, "<init>", "(IIIII)V") : NULL;
    if (ctor != NULL) {
        jobject format = (*env)->NewObject(env, cls, ctor, (jint) 48000, (jint) 16, (jint) 960, (jint) 2, (jint) 0);
        call_void(env, client, "onFormat", "(Lcom/galsario/remote/audio/AudioFormat;)V", format);
        (*env)->DeleteLocalRef(env, format);
    }
    clear_exception(env);
    if (cls != NULL) (*env)->DeleteLocalRef(env, cls);
    (*env)->DeleteLocalRef(env, client);
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeUnregisterAudioClient(JNIEnv *env, jobject thiz, jlong sessionId, jint streamId) {
    (void) env; (void) thiz; (void) sessionId; (void) streamId;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeAudioPause(JNIEnv *env, jobject thiz, jlong sessionId) {
    (void) env; (void) thiz; (void) sessionId;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeAudioResume(JNIEnv *env, jobject thiz, jlong sessionId) {
    (void) env; (void) thiz; (void) sessionId;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeSwitchAudioQuality(JNIEnv *env, jobject thiz, jlong sessionId, jobject format) {
    (void) thiz;
    media_audio_format_sent(env, sessionId, format);
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeSendRedirectMic(JNIEnv *env, jobject thiz, jlong sessionId, jobject buffer, jint len) {
    (void) thiz;
    media_sound_sent(env, sessionId, "mic", buffer, len);
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeSendVoice(JNIEnv *env, jobject thiz, jlong sessionId, jobject buffer, jint len) {
    (void) thiz;
    media_sound_sent(env, sessionId, "voice", buffer, len);
}

JNIEXPORT jboolean JNICALL Java_com_galsario_remote_JNILib2_nativeAudioInit(JNIEnv *env, jobject thiz, jlong sessionId, jobject bean) {
    (void) env; (void) thiz; (void) bean;
    return find_session(sessionId) != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib2_nativeAudioClose(JNIEnv *env, jobject thiz, jlong sessionId) {
    (void) env; (void) thiz; (void) sessionId;
}

JNIEXPORT jboolean JNICALL Java_com_galsario_remote_JNILib2_nativeAudioGetShortArray(JNIEnv *env, jobject thiz, jlong sessionId, jshortArray buf, jlong offset) {
    (void) env; (void) thiz; (void) sessionId; (void) buf; (void) offset;
    return JNI_FALSE;
}

/* ------------------------------------------------- JNILib: legacy static calls */

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib_nativeSendMouseEvent(JNIEnv *env, jclass cls, jint type, jint x, jint y, jint param) {
    (void) env; (void) cls;
    session_t *s = current_session();
    if (s == NULL) return;
    s->mouseX = x;
    s->mouseY = y;
    s->mouseButtons = param;
    if (s->fd >= 0) dprintf(s->fd, "mouse %d %d %d\n", type, param, (y << 16) | (x & 0xFFFF));
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib_nativeSendKeyboardEvent__II(JNIEnv *env, jclass cls, jint action, jint code) {
    (void) env; (void) cls;
    session_t *s = current_session();
    if (s == NULL) return;
    s->lastKeyAction = action;
    s->lastKeyCode = code;
    if (s->fd >= 0) dprintf(s->fd, "key %d %d -1 0\n", action, code);
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib_nativeSendKeyboardEvent__III(JNIEnv *env, jclass cls, jint action, jint code, jint scan) {
    (void) scan;
    Java_com_galsario_remote_JNILib_nativeSendKeyboardEvent__II(env, cls, action, code);
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib_nativeEventLoop(JNIEnv *env, jclass cls, jint dx, jint dy, jint type) {
    (void) env; (void) cls; (void) type;
    session_t *s = current_session();
    if (s == NULL) return;
    s->mouseX += dx;
    s->mouseY += dy;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib_nativeSetOption(JNIEnv *env, jclass cls, jint option, jint value) {
    (void) env; (void) cls;
    if (option >= 0 && option < 64) g_engine_option[option] = value;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib_nativeSendClipboardData(JNIEnv *env, jclass cls, jstring text) {
    (void) cls;
    session_t *s = current_session();
    if (s != NULL) jstr(env, text, s->clipboard, sizeof s->clipboard);
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib_nativeSessionStop(JNIEnv *env, jclass cls) {
    (void) cls;
    pthread_mutex_lock(&g_lock);
    session_t *s = current_session();
    if (s != NULL) close_session(env, s, 0);
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jint JNICALL Java_com_galsario_remote_JNILib_nativeGetSessionST(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    session_t *s = current_session();
    return s != NULL && connection_alive(s) ? 1 : -1;
}

/* Blocks until the current session's connection goes away: 0 after a stop from this side, -3 once the computer drops it. */
JNIEXPORT jint JNICALL Java_com_galsario_remote_JNILib_nativeSessionStatusWait(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    while (1) {
        session_t *s = current_session();
        if (s == NULL) return 0;
        if (!connection_alive(s)) return -3;
        usleep(100 * 1000);
    }
}

JNIEXPORT jint JNICALL Java_com_galsario_remote_JNILib_nativeGetDataChannel(JNIEnv *env, jclass cls, jbyteArray data, jint len) {
    (void) env; (void) cls; (void) data; (void) len;
    return 0;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib_nativeAudioStart(JNIEnv *env, jclass cls) { (void) env; (void) cls; }

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib_nativeAudioStop(JNIEnv *env, jclass cls) { (void) env; (void) cls; }

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib_nativeOnZoom(JNIEnv *env, jclass cls, jfloat left, jfloat top, jfloat zoom) {
    (void) env; (void) cls; (void) left; (void) top; (void) zoom;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib_nativeVideoInit(JNIEnv *env, jclass cls) { (void) env; (void) cls; }

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib_nativeVideoStart(JNIEnv *env, jclass cls) { (void) env; (void) cls; }

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib_nativeVideoStop(JNIEnv *env, jclass cls) { (void) env; (void) cls; }

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib_nativeVideoSetSurface(JNIEnv *env, jclass cls, jobject surface) {
    (void) env; (void) cls; (void) surface;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib_nativeVideoSetSurfaceSize(JNIEnv *env, jclass cls, jint w, jint h) {
    (void) env; (void) cls; (void) w; (void) h;
}

/* Paints the remote screen (a plain grey desktop) into the bitmap; -1 once no session is left. */
JNIEXPORT jint JNICALL Java_com_galsario_remote_JNILib_nativeVideoGetBitmap(JNIEnv *env, jclass cls, jobject bitmap) {
    (void) cls;
    if (current_session() == NULL || bitmap == NULL) return -1;
    call_void(env, bitmap, "eraseColor", "(I)V", (jint) 0xFF607080);
    usleep(33 * 1000);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_galsario_remote_JNILib_nativeConnectToServer(JNIEnv *env, jclass cls, jobject server, jboolean native, jobject info) {
    (void) cls; (void) native;
    if (server == NULL) return -1;
    char host[256];
    int port;
    server_address(env, server, host, sizeof host, &port);
    int fd = tcp_connect(host, port, 3000);
    if (fd < 0) return -1;
    int ack = streamer_authenticate(env, server, NULL);
    if (ack != 0) { close(fd); return ack; }
    pthread_mutex_lock(&g_lock);
    session_t *s = NULL;
    for (int i = 0; s == NULL && i < MAX_SESSIONS; i++) if (g_sessions[i].id == 0) s = &g_sessions[i];
    if (s == NULL) { pthread_mutex_unlock(&g_lock); close(fd); return -1; }
    memset(s, 0, sizeof *s);
    s->id = -1 - (jlong) (s - g_sessions);
    s->fd = fd;
    s->started = 1;
    g_current = s->id;
    pthread_mutex_unlock(&g_lock);
    if (info != NULL) set_long_field(env, info, "id", s->id);
    return 0;
}

JNIEXPORT jobjectArray JNICALL Java_com_galsario_remote_JNILib_nativeLiteHandshake(JNIEnv *env, jclass cls, jobjectArray servers, jint timeout,
                                                                                 jboolean retry, jbyteArray uid) {
    (void) cls; (void) retry; (void) uid;
    if (servers == NULL) return NULL;
    jsize n = (*env)->GetArrayLength(env, servers);
    jclass beanCls = (*env)->FindClass(env, "com/galsario/remote/bean/ServerBean");
    jobject found[64];
    int count = 0;
    for (jsize i = 0; i < n && count < 64; i++) {
        jobject bean = (*env)->GetObjectArrayElement(env, servers, i);
        if (bean == NULL) continue;
        char host[256];
        int port;
        server_address(env, bean, host, sizeof host, &port);
        int fd = tcp_connect(host, port, timeout > 0 ? timeout : 1000);
        if (fd >= 0) { close(fd); found[count++] = bean; } else { (*env)->DeleteLocalRef(env, bean); }
    }
    jobjectArray result = (*env)->NewObjectArray(env, count, beanCls, NULL);
    for (int i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, result, i, found[i]);
        (*env)->DeleteLocalRef(env, found[i]);
    }
    (*env)->DeleteLocalRef(env, beanCls);
    return result;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_JNILib_nativeLocalProbeServer(JNIEnv *env, jclass cls, jint ip, jint retries, jstring name) {
    (void) env; (void) cls; (void) ip; (void) retries; (void) name;
}

/* ---------------------------------------------------- CommandRelayHelperJni */

JNIEXPORT jlong JNICALL Java_com_galsario_remote_session_builder_CommandRelayHelperJni_nativeInitialize(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return (jlong) (intptr_t) &g_lock;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_session_builder_CommandRelayHelperJni_nativeDeinitialize(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
}

/* The command relay asks the computer to open a session; it answers with an ack and its state. */
JNIEXPORT jboolean JNICALL Java_com_galsario_remote_session_builder_CommandRelayHelperJni_nativeStartCommandAuth(JNIEnv *env, jobject thiz, jlong request,
                                                                                                                jobject server, jobject auth) {
    (void) request; (void) auth;
    if (server == NULL) return JNI_FALSE;
    char host[256];
    int port;
    server_address(env, server, host, sizeof host, &port);
    int fd = tcp_connect(host, port, 3000);
    if (fd < 0) {
        jobject err = new_object(env, "com/galsario/remote/jni/StreamError");
        call_void(env, thiz, "onError", "(ILcom/galsario/remote/jni/StreamError;)V", (jint) 0, err);
        call_void(env, thiz, "onStateChanged", "(I)V", (jint) 3);
        return JNI_FALSE;
    }
    close(fd);
    jbyteArray json = bytes_of(env, "{}");
    call_void(env, thiz, "onAckResult", "(I[B)V", (jint) 0, json);
    (*env)->DeleteLocalRef(env, json);
    call_void(env, thiz, "onStateChanged", "(I)V", (jint) 2);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_session_builder_CommandRelayHelperJni_nativeStopCommandAuth(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
}

/* ------------------------------------------------------------ ProbeHelperJni */

static volatile int g_probe_stop;

JNIEXPORT jlong JNICALL Java_com_galsario_remote_discovery_ProbeHelperJni_nativeInitialize(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return (jlong) (intptr_t) &g_probe_stop;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_discovery_ProbeHelperJni_nativeDeinitialize(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
}

/*
 * A handshake reaches each server at its address: a server that answers is reported with
 * onProbeResult, one that does not with onProbeError (code 1). States: 1 started, 2 finished.
 */
JNIEXPORT jboolean JNICALL Java_com_galsario_remote_discovery_ProbeHelperJni_nativeHandshakeStart(JNIEnv *env, jobject thiz, jobjectArray servers,
                                                                                                jint retries, jint timeout, jboolean reprobe) {
    (void) retries; (void) reprobe;
    g_probe_stop = 0;
    call_void(env, thiz, "onProbeStateChanged", "(I)V", (jint) 1);
    jsize n = servers != NULL ? (*env)->GetArrayLength(env, servers) : 0;
    for (jsize i = 0; i < n && !g_probe_stop; i++) {
        jobject bean = (*env)->GetObjectArrayElement(env, servers, i);
        if (bean == NULL) continue;
        char host[256];
        int port;
        server_address(env, bean, host, sizeof host, &port);
        int fd = tcp_connect(host, port, timeout > 0 && timeout < 5000 ? timeout : 2000);
        if (fd >= 0) {
            close(fd);
            call_void(env, thiz, "onProbeResult", "(Lcom/galsario/remote/bean/ServerBean;)V", bean);
        } else {
            jobject err = new_object(env, "com/galsario/remote/jni/StreamError");
            call_void(env, thiz, "onProbeError", "(Lcom/galsario/remote/bean/ServerBean;ILcom/galsario/remote/jni/StreamError;)V",
                      bean, (jint) 1, err);
            if (err != NULL) (*env)->DeleteLocalRef(env, err);
        }
        (*env)->DeleteLocalRef(env, bean);
    }
    call_void(env, thiz, "onProbeStateChanged", "(I)V", (jint) 2);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_discovery_ProbeHelperJni_nativeHandshakeStop(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    g_probe_stop = 1;
}

/* ---------------------------------------------------------- DiscoveryHelperJni */

/*
 * The streamers on the local network are the TCP listeners that "standin.streamer.lan" names, separated by ',':
 * each "host:port", then where the run gives them "/name", "/MAC" (aa:bb:cc:dd:ee:ff) and "/uuid" (the device id
 * the account's list knows it by; none: "host:port"). A discovery reports its start in the app's call; the
 * engine's own thread then reports each streamer that listens (a TCP connect reaches it) through
 * onDiscoveryResult, and the end: 2 finished, or 4 stopped when nativeDiscoveryStop came first.
 */
typedef struct {
    jobject helper;  /* the DiscoveryHelperJni while its discovery runs (global ref) */
    jclass bean;     /* ServerBean (global ref), found on the app's thread */
    char lan[1024];
    volatile int stop;
} discovery_t;

static void *discovery_run(void *arg) {
    discovery_t *d = arg;
    JNIEnv *env = NULL;
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL) != JNI_OK) return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, d->bean, "<init>", "()V");
    char *save = NULL;
    for (char *entry = strtok_r(d->lan, ",", &save); entry != NULL && ctor != NULL && !d->stop; entry = strtok_r(NULL, ",", &save)) {
        char *part[4] = {entry, NULL, NULL, NULL};
        for (int i = 1; i < 4 && (part[i] = strchr(part[i - 1], '/')) != NULL; i++) *part[i]++ = 0;
        char *colon = strrchr(entry, ':');
        if (colon == NULL) continue;
        *colon = 0;
        int port = atoi(colon + 1);
        int fd = tcp_connect(entry, port, 1000);
        if (fd < 0) continue;
        close(fd);
        char key[300];
        snprintf(key, sizeof key, "%s:%d", entry, port);
        const char *name = part[1] != NULL && part[1][0] ? part[1] : entry;
        jobject bean = (*env)->NewObject(env, d->bean, ctor);
        set_string_field(env, bean, "macIp", entry);
        set_string_field(env, bean, "ip", entry);
        set_int_field(env, bean, "port", port);
        set_string_field(env, bean, "name", name);
        set_string_field(env, bean, "host", name);
        set_string_field(env, bean, "groupName", part[3] != NULL && part[3][0] ? part[3] : key);
        jobject self = call_object(env, bean, "setOnline", "(Z)Lcom/galsario/remote/bean/ServerBean;", JNI_TRUE);
        if (self != NULL) (*env)->DeleteLocalRef(env, self);
        unsigned int m[6];
        if (part[2] != NULL && sscanf(part[2], "%x:%x:%x:%x:%x:%x", &m[0], &m[1], &m[2], &m[3], &m[4], &m[5]) == 6) {
            jbyte mac[6];
            for (int i = 0; i < 6; i++) mac[i] = (jbyte) m[i];
            jbyteArray a = (*env)->NewByteArray(env, 6);
            (*env)->SetByteArrayRegion(env, a, 0, 6, mac);
            self = call_object(env, bean, "setMacAddress", "([B)Lcom/galsario/remote/bean/ServerBean;", a);
            if (self != NULL) (*env)->DeleteLocalRef(env, self);
            (*env)->DeleteLocalRef(env, a);
        }
        call_void(env, d->helper, "onDiscoveryResult", "(Lcom/galsario/remote/bean/ServerBean;)V", bean);
        (*env)->DeleteLocalRef(env, bean);
    }
    jobject helper = d->helper;
    jint end = d->stop ? 4 : 2;
    (*env)->DeleteGlobalRef(env, d->bean);
    d->helper = NULL;
    call_void(env, helper, "onDiscoveryStateChanged", "(I)V", end);
    /* the engine's last hold on the helper: from here on it may be released, and d freed */
    (*env)->DeleteGlobalRef(env, helper);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

JNIEXPORT jlong JNICALL Java_com_galsario_remote_discovery_DiscoveryHelperJni_nativeInitialize(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return (jlong) (intptr_t) calloc(1, sizeof(discovery_t));
}

JNIEXPORT void JNICALL Java_com_galsario_remote_discovery_DiscoveryHelperJni_nativeDeinitialize(JNIEnv *env, jobject thiz) {
    free((void *) (intptr_t) get_long_field(env, thiz, "nativePtr"));
}

JNIEXPORT jboolean JNICALL Java_com_galsario_remote_discovery_DiscoveryHelperJni_nativeDiscoveryStart(JNIEnv *env, jobject thiz, jint timeout,
                                                                                                     jbyteArray serverType) {
    (void) timeout; (void) serverType;
    discovery_t *d = (discovery_t *) (intptr_t) get_long_field(env, thiz, "nativePtr");
    if (d == NULL || d->helper != NULL) return JNI_FALSE;
    jclass bean = (*env)->FindClass(env, "com/galsario/remote/bean/ServerBean");
    if (bean == NULL) { clear_exception(env); return JNI_FALSE; }
    system_property(env, "standin.streamer.lan", d->lan, sizeof d->lan);
    d->stop = 0;
    d->bean = (*env)->NewGlobalRef(env, bean);
    (*env)->DeleteLocalRef(env, bean);
    d->helper = (*env)->NewGlobalRef(env, thiz);
    call_void(env, thiz, "onDiscoveryStateChanged", "(I)V", (jint) 1);
    pthread_t thread;
    if (pthread_create(&thread, NULL, discovery_run, d) != 0) {
        (*env)->DeleteGlobalRef(env, d->bean);
        (*env)->DeleteGlobalRef(env, d->helper);
        d->helper = NULL;
        call_void(env, thiz, "onDiscoveryStateChanged", "(I)V", (jint) 2);
        return JNI_FALSE;
    }
    pthread_detach(thread);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_discovery_DiscoveryHelperJni_nativeDiscoveryStop(JNIEnv *env, jobject thiz) {
    discovery_t *d = (discovery_t *) (intptr_t) get_long_field(env, thiz, "nativePtr");
    if (d != NULL) d->stop = 1;
}

/* ---------------------------------------------------------- WakeOnLanHelperJni */

JNIEXPORT jlong JNICALL Java_com_galsario_remote_wol_WakeOnLanHelperJni_nativeInitialize(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return 1;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_wol_WakeOnLanHelperJni_nativeDeinitialize(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
}

/* Sends the magic packet (6 x 0xFF, then the MAC 16 times) over UDP to ip:port. */
JNIEXPORT void JNICALL Java_com_galsario_remote_wol_WakeOnLanHelperJni_nativeWakeOnLAN(JNIEnv *env, jobject thiz, jstring ip, jbyteArray mac, jint port) {
    (void) thiz;
    if (ip == NULL || mac == NULL || (*env)->GetArrayLength(env, mac) < 6) return;
    unsigned char packet[102];
    jbyte m[6];
    (*env)->GetByteArrayRegion(env, mac, 0, 6, m);
    memset(packet, 0xFF, 6);
    for (int i = 0; i < 16; i++) memcpy(packet + 6 + i * 6, m, 6);
    char host[256];
    jstr(env, ip, host, sizeof host);
    struct sockaddr_in addr;
    memset(&addr, 0, sizeof addr);
    addr.sin_family = AF_INET;
    addr.sin_port = htons((uint16_t) (port > 0 ? port : 9));
    if (inet_pton(AF_INET, host, &addr.sin_addr) != 1) return;
    int fd = socket(AF_INET, SOCK_DGRAM, 0);
    if (fd < 0) return;
    int on = 1;
    setsockopt(fd, SOL_SOCKET, SO_BROADCAST, &on, sizeof on);
    sendto(fd, packet, sizeof packet, 0, (struct sockaddr *) &addr, sizeof addr);
    close(fd);
}

/* ------------------------------------------------------------ MainEventLoopJni */

static volatile int g_loop_running;

JNIEXPORT jlong JNICALL Java_com_galsario_remote_MainEventLoopJni_nativeInitialize(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return (jlong) (intptr_t) &g_loop_running;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_MainEventLoopJni_nativeDeinitialize(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    g_loop_running = 0;
}

JNIEXPORT jboolean JNICALL Java_com_galsario_remote_MainEventLoopJni_nativeStart(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    g_loop_running = 1;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_MainEventLoopJni_nativeStop(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    g_loop_running = 0;
}

JNIEXPORT jlong JNICALL Java_com_galsario_remote_MainEventLoopJni_nativeGetLoop(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return g_loop_running ? (jlong) (intptr_t) &g_loop_running : 0;
}

/* ------------------------------------------------------------------ StPipeJni */

static int pipe_fd(JNIEnv *env, jobject thiz, int end) {
    jlong v = get_long_field(env, thiz, "nativePipeObject");
    if (v == 0) return -1;
    return end == 0 ? (int) (v & 0xFFFFFFFF) : (int) (v >> 32);
}

JNIEXPORT jint JNICALL Java_com_galsario_remote_StPipeJni_realize(JNIEnv *env, jobject thiz) {
    int fds[2];
    if (pipe(fds) != 0) return -1;
    set_long_field(env, thiz, "nativePipeObject", ((jlong) fds[1] << 32) | (jlong) (unsigned) fds[0]);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_galsario_remote_StPipeJni_unrealize(JNIEnv *env, jobject thiz) {
    int r = pipe_fd(env, thiz, 0), w = pipe_fd(env, thiz, 1);
    if (r >= 0) close(r);
    if (w >= 0) close(w);
    set_long_field(env, thiz, "nativePipeObject", 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_galsario_remote_StPipeJni_open(JNIEnv *env, jobject thiz) {
    return pipe_fd(env, thiz, 0) >= 0 ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_galsario_remote_StPipeJni_close(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
}

JNIEXPORT jint JNICALL Java_com_galsario_remote_StPipeJni_write(JNIEnv *env, jobject thiz, jint dat) {
    int w = pipe_fd(env, thiz, 1);
    return w >= 0 && write(w, &dat, sizeof dat) == (ssize_t) sizeof dat ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_galsario_remote_StPipeJni_read(JNIEnv *env, jobject thiz) {
    int r = pipe_fd(env, thiz, 0), dat = -1;
    if (r < 0 || read(r, &dat, sizeof dat) != (ssize_t) sizeof dat) return -1;
    return dat;
}

/* ----------------------------------- classes whose callbacks the engine calls */

JNIEXPORT void JNICALL Java_com_galsario_remote_video_VideoSinkJniImpl_nativeClassInitialize(JNIEnv *env, jclass cls) { (void) env; (void) cls; }

JNIEXPORT void JNICALL Java_com_galsario_remote_audio_AudioClientJniImpl_nativeClassInitialize(JNIEnv *env, jclass cls) { (void) env; (void) cls; }

#include "iris-jni-files.inc"
#include "iris-jni-media.inc"
#include "iris-jni-usb.inc"
#include "iris-jni-player.inc"
