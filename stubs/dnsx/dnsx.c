/*
 * Stand-in for the native dnsx library that com.pelvitec.libs.dnsx.DnsxApis loads
 * (System.loadLibrary("dnsx")); the build compiles it with gcc into target/native/libdnsx.so.
 * A DNS forwarder on the listen address: plain DNS goes over UDP to the upstream and, when that
 * gives no answer, to the secondary; an http(s) upstream is DoH, an HTTP POST of
 * application/dns-message made through the JDK's HttpURLConnection (so DoH host names are resolved
 * by the JVM, not through the bootstrap address). States and errors go to
 * DnsxApis.dnsxStatusCallback(state, error).
 */
#include <jni.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

enum { STARTING = 1, STARTED = 2, STOPPED = 3 };
enum { NONE = 0, BIND_UDP_ERROR = 1, MISSING_CONFIGURATION = 5 };

#define J(f, ...) (*env)->f(env, __VA_ARGS__)
#define J0(f) (*env)->f(env)

static JavaVM *vm;
static jobject apis;
static char listen_address[256], upstream[1024], secondary[1024];
static volatile int running;
static int has_thread;
static pthread_t thread;

static void report(JNIEnv *env, int state, int error) {
    J(CallVoidMethod, apis, J(GetMethodID, J(GetObjectClass, apis), "dnsxStatusCallback", "(II)V"), state, error);
    if (J0(ExceptionCheck)) J0(ExceptionClear);
}

/* "host:port" or "[v6 host]:port", numeric only. */
static int parse(const char *text, struct sockaddr_storage *address, socklen_t *length) {
    char host[256];
    const char *port = strrchr(text, ':');
    if (!port || port == text) return 0;
    size_t n = port - text;
    if (text[0] == '[') text++, n -= 2;
    if (n >= sizeof host) return 0;
    memcpy(host, text, n);
    host[n] = 0;
    struct addrinfo hints = { .ai_flags = AI_NUMERICHOST | AI_NUMERICSERV, .ai_socktype = SOCK_DGRAM }, *info;
    if (getaddrinfo(host, port + 1, &hints, &info)) return 0;
    memcpy(address, info->ai_addr, info->ai_addrlen);
    *length = info->ai_addrlen;
    freeaddrinfo(info);
    return 1;
}

static int udp(const char *server, const char *query, int n, char *answer) {
    struct sockaddr_storage address;
    socklen_t length;
    struct timeval timeout = { 2, 0 };
    int s, r = -1;
    if (!parse(server, &address, &length) || (s = socket(address.ss_family, SOCK_DGRAM, 0)) < 0) return -1;
    setsockopt(s, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof timeout);
    if (connect(s, (struct sockaddr *) &address, length) == 0 && send(s, query, n, 0) == n) r = recv(s, answer, 65535, 0);
    close(s);
    return r;
}

static int doh(JNIEnv *env, const char *url, const char *query, int n, char *answer) {
    int r = -1;
    J(PushLocalFrame, 32);
    jclass url_class = J(FindClass, "java/net/URL"), http = J(FindClass, "java/net/HttpURLConnection");
    jobject address = J(NewObject, url_class, J(GetMethodID, url_class, "<init>", "(Ljava/lang/String;)V"), J(NewStringUTF, url));
    if (J0(ExceptionCheck)) goto done;
    jobject connection = J(CallObjectMethod, address, J(GetMethodID, url_class, "openConnection", "()Ljava/net/URLConnection;"));
    if (J0(ExceptionCheck) || !J(IsInstanceOf, connection, http)) goto done;
    jstring type = J(NewStringUTF, "application/dns-message");
    jmethodID property = J(GetMethodID, http, "setRequestProperty", "(Ljava/lang/String;Ljava/lang/String;)V");
    J(CallVoidMethod, connection, J(GetMethodID, http, "setRequestMethod", "(Ljava/lang/String;)V"), J(NewStringUTF, "POST"));
    J(CallVoidMethod, connection, property, J(NewStringUTF, "Content-Type"), type);
    J(CallVoidMethod, connection, property, J(NewStringUTF, "Accept"), type);
    J(CallVoidMethod, connection, J(GetMethodID, http, "setDoOutput", "(Z)V"), JNI_TRUE);
    J(CallVoidMethod, connection, J(GetMethodID, http, "setConnectTimeout", "(I)V"), 5000);
    J(CallVoidMethod, connection, J(GetMethodID, http, "setReadTimeout", "(I)V"), 5000);
    jbyteArray body = J(NewByteArray, n);
    J(SetByteArrayRegion, body, 0, n, (const jbyte *) query);
    jobject out = J(CallObjectMethod, connection, J(GetMethodID, http, "getOutputStream", "()Ljava/io/OutputStream;"));
    if (J0(ExceptionCheck)) goto done;
    jclass stream = J(GetObjectClass, out);
    J(CallVoidMethod, out, J(GetMethodID, stream, "write", "([B)V"), body);
    if (J0(ExceptionCheck)) goto done;
    J(CallVoidMethod, out, J(GetMethodID, stream, "close", "()V"));
    if (J0(ExceptionCheck)) goto done;
    jobject in = J(CallObjectMethod, connection, J(GetMethodID, http, "getInputStream", "()Ljava/io/InputStream;"));
    if (J0(ExceptionCheck)) goto done;
    jbyteArray bytes = J(CallObjectMethod, in, J(GetMethodID, J(FindClass, "java/io/InputStream"), "readAllBytes", "()[B"));
    if (J0(ExceptionCheck)) goto done;
    r = J(GetArrayLength, bytes);
    if (r > 65535) r = 65535;
    J(GetByteArrayRegion, bytes, 0, r, (jbyte *) answer);
done:
    if (J0(ExceptionCheck)) J0(ExceptionClear);
    J(PopLocalFrame, NULL);
    return r;
}

static int forward(JNIEnv *env, const char *server, const char *query, int n, char *answer) {
    return strncmp(server, "http", 4) == 0 ? doh(env, server, query, n, answer) : udp(server, query, n, answer);
}

static void *serve(void *unused) {
    static char query[65535], answer[65535];
    JNIEnv *env;
    struct sockaddr_storage address, from;
    socklen_t length;
    int s = -1, error = NONE;
    (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
    report(env, STARTING, NONE);
    int configured = *upstream && (strncmp(upstream, "http", 4) == 0 || parse(upstream, &from, &length));
    if (!configured || !parse(listen_address, &address, &length))
        error = MISSING_CONFIGURATION;
    else if ((s = socket(address.ss_family, SOCK_DGRAM, 0)) < 0 || bind(s, (struct sockaddr *) &address, length))
        error = BIND_UDP_ERROR;
    if (error == NONE) report(env, STARTED, NONE);
    while (error == NONE && running) {
        struct pollfd ready = { s, POLLIN, 0 };
        if (poll(&ready, 1, 200) <= 0) continue;
        socklen_t from_length = sizeof from;
        int n = recvfrom(s, query, sizeof query, 0, (struct sockaddr *) &from, &from_length);
        if (n <= 0) continue;
        int r = forward(env, upstream, query, n, answer);
        if (r <= 0 && strcmp(secondary, upstream) != 0) r = forward(env, secondary, query, n, answer);
        if (r > 0) sendto(s, answer, r, 0, (struct sockaddr *) &from, from_length);
    }
    if (s >= 0) close(s);
    report(env, STOPPED, error);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void copy(JNIEnv *env, jstring text, char *to, size_t size) {
    const char *chars = text ? J(GetStringUTFChars, text, NULL) : NULL;
    strncpy(to, chars ? chars : "", size - 1);
    to[size - 1] = 0;
    if (chars) J(ReleaseStringUTFChars, text, chars);
}

JNIEXPORT void JNICALL Java_com_pelvitec_libs_dnsx_DnsxApis_stopDnsx(JNIEnv *env, jclass unused) {
    if (!has_thread) return;
    running = 0;
    pthread_join(thread, NULL);
    has_thread = 0;
    J(DeleteGlobalRef, apis);
}

JNIEXPORT void JNICALL Java_com_pelvitec_libs_dnsx_DnsxApis_startDnsx(JNIEnv *env, jclass unused, jobject self,
        jstring listen, jstring upstream_address, jstring secondary_address, jstring bootstrap) {
    Java_com_pelvitec_libs_dnsx_DnsxApis_stopDnsx(env, unused);
    J(GetJavaVM, &vm);
    apis = J(NewGlobalRef, self);
    copy(env, listen, listen_address, sizeof listen_address);
    copy(env, upstream_address, upstream, sizeof upstream);
    copy(env, secondary_address, secondary, sizeof secondary);
    running = 1;
    has_thread = pthread_create(&thread, NULL, serve, NULL) == 0;
}
