/*
 * STAND-IN for the terminal's native RTP library "libnativeRtp-ndk.so" (the JNI side of
 * jp.co.renviza.kt.media.nx.NativeRtpJNI). It is not that library: it carries no voice from a
 * microphone and plays nothing. It exists so the terminal can start and run voice sessions in
 * tests on a host JVM.
 *
 * What it does:
 *  - bind(port): opens a UDP socket on 127.0.0.1:port and returns the port it bound (-1 on
 *    failure, e.g. when the port is taken); unbind() closes it.
 *  - audioStart(myIp, senderSdp, receiverRtpPort): takes the peer address and port from the
 *    sender SDP ("c=IN IP4 <addr>", "m=audio <port> RTP/AVP <pt> ..."; the first payload type,
 *    its "a=rtpmap" name if any), sets the status STARTED and, on its own thread, sends one RTP
 *    packet every 20 ms to the peer (8 kHz, 160 samples: PCMU, PCMA or speex narrow-band by the
 *    SDP; other payload types get PCMU-coded bytes). The samples are silence while muted or when
 *    nothing is to be played, and the in-band DTMF tone while a digit is set by inbandDtmfSend.
 *    It counts the valid RTP packets (version 2) it receives on the socket.
 *    Packets go to loopback (127.0.0.0/8) peers only; any other peer is never contacted.
 *  - audioStop(): ends that thread, status back to INIT. statusGet(): 0 INIT, 1 STARTED,
 *    2 STOPPING (NativeRtpJNI.UA_STAT_*).
 *  - conf(...): keeps the values and sets the TOS byte on the socket; speexconf(...): keeps the
 *    values and creates a speex narrow-band encoder configured from them (VAD, DTX with VAD,
 *    complexity); setMute, setPlc, setSsp*, debugEnable, confPathSet keep their values;
 *    inbandDtmfSend keeps the digit ('\0' = none).
 *  - With debugEnable(1, file) it appends one line per bind/start/stop (with the sent and
 *    received packet counts) to that file (a relative name is taken under the confPathSet dir).
 *
 * Build (Debian, libspeex-dev):
 *   gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       stubs/native/nativeRtp.c -o <dir>/libnativeRtp-ndk.so -lspeex -lpthread -lm
 */
#include <jni.h>

#include <arpa/inet.h>
#include <errno.h>
#include <math.h>
#include <stdarg.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#include <speex/speex.h>

#define UA_STAT_INIT 0
#define UA_STAT_STARTED 1
#define UA_STAT_STOPPING 2

#define SAMPLE_RATE 8000
#define FRAME_SAMPLES 160 /* 20 ms at 8 kHz */
#define FRAME_NSEC 20000000L
#define RTP_HEADER_SIZE 12
#define MAX_PAYLOAD 512

enum codec { CODEC_PCMU, CODEC_PCMA, CODEC_SPEEX };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static volatile int status = UA_STAT_INIT;
static volatile int running = 0;
static pthread_t audio_thread;

static int sock = -1;
static int bound_port = 0;

static volatile int muted = 0;
static volatile jchar dtmf = 0;

/* kept values */
static int conf_values[8];    /* srMin, srMax, tailMs, jbMin, jbMax, tos, isPrep, isAec */
static int speex_values[14];  /* denoise, noiseSuppress, dereverb, vad, vadStart, vadCont, echoSupp,
                                 echoSuppInactive, echoSuppActive, agc, agcInc, agcDec, agcMax, agcLevel */
static int plc = 0;
static int ssp_values[4];
static int ssp_tx_values[3];
static int ssp_ecs_values[8];
static int ssp_agc_values[3];
static int ssp_dcfil = 0;
static int debug_enabled = 0;
static char debug_file[1024];
static char conf_path[1024];

/* speex encoder (created by speexconf, or at audioStart when the SDP names speex) */
static void *speex_enc = NULL;
static SpeexBits speex_bits;

/* session */
static struct sockaddr_in peer;
static int peer_ok = 0;
static int payload_type = 0;
static enum codec codec = CODEC_PCMU;
static volatile unsigned long sent_count = 0;
static volatile unsigned long received_count = 0;

/* ---------------------------------------------------------------- debug log */

static void debug_log(const char *fmt, ...) __attribute__((format(printf, 1, 2)));

static void debug_log(const char *fmt, ...) {
    char path[2100];
    FILE *f;
    va_list ap;
    if (!debug_enabled || debug_file[0] == '\0') {
        return;
    }
    if (debug_file[0] != '/' && conf_path[0] != '\0') {
        snprintf(path, sizeof(path), "%s/%s", conf_path, debug_file);
    } else {
        snprintf(path, sizeof(path), "%s", debug_file);
    }
    f = fopen(path, "a");
    if (f == NULL) {
        return;
    }
    va_start(ap, fmt);
    vfprintf(f, fmt, ap);
    va_end(ap);
    fputc('\n', f);
    fclose(f);
}

/* ---------------------------------------------------------------- G.711 */

static unsigned char linear2ulaw(int pcm) {
    const int bias = 0x84;
    const int clip = 32635;
    int sign = 0;
    int exponent;
    int mask;
    int mantissa;
    if (pcm < 0) {
        sign = 0x80;
        pcm = -pcm;
    }
    if (pcm > clip) {
        pcm = clip;
    }
    pcm += bias;
    exponent = 7;
    for (mask = 0x4000; (pcm & mask) == 0 && exponent > 0; exponent--, mask >>= 1) {
    }
    mantissa = (pcm >> (exponent + 3)) & 0x0F;
    return (unsigned char) ~(sign | (exponent << 4) | mantissa);
}

static unsigned char linear2alaw(int pcm) {
    static const int seg_end[8] = {0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF};
    int mask;
    int seg;
    int aval;
    pcm >>= 3;
    if (pcm >= 0) {
        mask = 0xD5;
    } else {
        mask = 0x55;
        pcm = -pcm - 1;
    }
    for (seg = 0; seg < 8 && pcm > seg_end[seg]; seg++) {
    }
    if (seg >= 8) {
        return (unsigned char) (0x7F ^ mask);
    }
    aval = seg << 4;
    aval |= (seg < 2) ? ((pcm >> 1) & 0x0F) : ((pcm >> seg) & 0x0F);
    return (unsigned char) (aval ^ mask);
}

/* ---------------------------------------------------------------- DTMF */

static int dtmf_frequencies(jchar digit, double *low, double *high) {
    static const char keys[4][4] = {{'1', '2', '3', 'A'}, {'4', '5', '6', 'B'},
                                    {'7', '8', '9', 'C'}, {'*', '0', '#', 'D'}};
    static const double rows[4] = {697.0, 770.0, 852.0, 941.0};
    static const double cols[4] = {1209.0, 1336.0, 1477.0, 1633.0};
    int r;
    int c;
    for (r = 0; r < 4; r++) {
        for (c = 0; c < 4; c++) {
            if (keys[r][c] == digit) {
                *low = rows[r];
                *high = cols[c];
                return 1;
            }
        }
    }
    return 0;
}

/* ---------------------------------------------------------------- speex */

/* called with lock held */
static void speex_encoder_create(void) {
    int vad = speex_values[3] ? 1 : 0;
    int complexity = 2;
    int quality = 8;
    if (speex_enc != NULL) {
        speex_bits_destroy(&speex_bits);
        speex_encoder_destroy(speex_enc);
    }
    speex_enc = speex_encoder_init(speex_lib_get_mode(SPEEX_MODEID_NB));
    speex_bits_init(&speex_bits);
    speex_encoder_ctl(speex_enc, SPEEX_SET_QUALITY, &quality);
    speex_encoder_ctl(speex_enc, SPEEX_SET_COMPLEXITY, &complexity);
    speex_encoder_ctl(speex_enc, SPEEX_SET_VAD, &vad);
    speex_encoder_ctl(speex_enc, SPEEX_SET_DTX, &vad);
}

/* ---------------------------------------------------------------- SDP */

/* Returns 1 when the SDP names a peer address and port. */
static int parse_sdp(const char *sdp, struct sockaddr_in *addr, int *pt, enum codec *cd) {
    const char *line = sdp;
    char ip[64] = "";
    int port = -1;
    int first_pt = -1;
    char rtpmap[32] = "";
    while (line != NULL && *line != '\0') {
        const char *end = strpbrk(line, "\r\n");
        size_t len = end ? (size_t) (end - line) : strlen(line);
        char buf[512];
        if (len >= sizeof(buf)) {
            len = sizeof(buf) - 1;
        }
        memcpy(buf, line, len);
        buf[len] = '\0';
        if (strncmp(buf, "c=IN IP4 ", 9) == 0) {
            sscanf(buf + 9, "%63[0-9.]", ip);
        } else if (strncmp(buf, "m=audio ", 8) == 0) {
            sscanf(buf + 8, "%d RTP/AVP %d", &port, &first_pt);
        } else if (strncmp(buf, "a=rtpmap:", 9) == 0 && first_pt >= 0) {
            int mapped = -1;
            char name[32] = "";
            if (sscanf(buf + 9, "%d %31[^/]", &mapped, name) == 2 && mapped == first_pt) {
                strcpy(rtpmap, name);
            }
        }
        if (end == NULL) {
            break;
        }
        line = end + 1;
    }
    if (first_pt < 0) {
        first_pt = 0;
    }
    *pt = first_pt;
    if (strcasecmp(rtpmap, "speex") == 0) {
        *cd = CODEC_SPEEX;
    } else if (strcasecmp(rtpmap, "PCMA") == 0 || (rtpmap[0] == '\0' && first_pt == 8)) {
        *cd = CODEC_PCMA;
    } else {
        *cd = CODEC_PCMU;
    }
    memset(addr, 0, sizeof(*addr));
    addr->sin_family = AF_INET;
    if (ip[0] == '\0' || port <= 0 || port > 65535 || inet_pton(AF_INET, ip, &addr->sin_addr) != 1) {
        return 0;
    }
    addr->sin_port = htons((uint16_t) port);
    return 1;
}

static int is_loopback(const struct sockaddr_in *addr) {
    return (ntohl(addr->sin_addr.s_addr) >> 24) == 127;
}

/* ---------------------------------------------------------------- socket */

/* called with lock held */
static int open_socket(int port) {
    struct sockaddr_in local;
    socklen_t len = sizeof(local);
    int fd = socket(AF_INET, SOCK_DGRAM, 0);
    if (fd < 0) {
        return -1;
    }
    memset(&local, 0, sizeof(local));
    local.sin_family = AF_INET;
    local.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    local.sin_port = htons((uint16_t) port);
    if (bind(fd, (struct sockaddr *) &local, sizeof(local)) != 0
            || getsockname(fd, (struct sockaddr *) &local, &len) != 0) {
        close(fd);
        return -1;
    }
    if (conf_values[5] != 0) {
        int tos = conf_values[5];
        setsockopt(fd, IPPROTO_IP, IP_TOS, &tos, sizeof(tos));
    }
    sock = fd;
    bound_port = ntohs(local.sin_port);
    return bound_port;
}

/* ---------------------------------------------------------------- audio thread */

static void *audio_loop(void *arg) {
    unsigned char packet[RTP_HEADER_SIZE + MAX_PAYLOAD];
    unsigned char in[2048];
    short samples[FRAME_SAMPLES];
    uint16_t seq = (uint16_t) rand();
    uint32_t timestamp = (uint32_t) rand();
    uint32_t ssrc = ((uint32_t) rand() << 16) ^ (uint32_t) rand();
    unsigned long sample_clock = 0;
    struct timespec next;
    (void) arg;

    clock_gettime(CLOCK_MONOTONIC, &next);
    while (running) {
        int i;
        int payload_len = 0;
        jchar digit = dtmf;
        double low = 0.0;
        double high = 0.0;
        int tone = !muted && digit != 0 && dtmf_frequencies(digit, &low, &high);

        /* receive: count what arrived since the last frame */
        for (;;) {
            ssize_t n = recv(sock, in, sizeof(in), MSG_DONTWAIT);
            if (n < 0) {
                break;
            }
            if (n >= RTP_HEADER_SIZE && (in[0] >> 6) == 2) {
                received_count++;
            }
        }

        /* one frame: silence, or the DTMF tone */
        for (i = 0; i < FRAME_SAMPLES; i++) {
            if (tone) {
                double t = (double) (sample_clock + i) / SAMPLE_RATE;
                samples[i] = (short) (6000.0 * sin(2.0 * M_PI * low * t)
                        + 6000.0 * sin(2.0 * M_PI * high * t));
            } else {
                samples[i] = 0;
            }
        }
        sample_clock += FRAME_SAMPLES;

        pthread_mutex_lock(&lock);
        if (codec == CODEC_SPEEX && speex_enc != NULL) {
            speex_bits_reset(&speex_bits);
            speex_encode_int(speex_enc, samples, &speex_bits);
            payload_len = speex_bits_write(&speex_bits, (char *) packet + RTP_HEADER_SIZE, MAX_PAYLOAD);
        } else {
            for (i = 0; i < FRAME_SAMPLES; i++) {
                packet[RTP_HEADER_SIZE + i] = codec == CODEC_PCMA
                        ? linear2alaw(samples[i]) : linear2ulaw(samples[i]);
            }
            payload_len = FRAME_SAMPLES;
        }
        pthread_mutex_unlock(&lock);

        /* RTP header: V=2, no padding/extension/CSRC, marker off */
        packet[0] = 0x80;
        packet[1] = (unsigned char) (payload_type & 0x7F);
        packet[2] = (unsigned char) (seq >> 8);
        packet[3] = (unsigned char) seq;
        packet[4] = (unsigned char) (timestamp >> 24);
        packet[5] = (unsigned char) (timestamp >> 16);
        packet[6] = (unsigned char) (timestamp >> 8);
        packet[7] = (unsigned char) timestamp;
        packet[8] = (unsigned char) (ssrc >> 24);
        packet[9] = (unsigned char) (ssrc >> 16);
        packet[10] = (unsigned char) (ssrc >> 8);
        packet[11] = (unsigned char) ssrc;
        seq++;
        timestamp += FRAME_SAMPLES;

        if (peer_ok && payload_len > 0
                && sendto(sock, packet, (size_t) (RTP_HEADER_SIZE + payload_len), 0,
                        (struct sockaddr *) &peer, sizeof(peer)) >= 0) {
            sent_count++;
        }

        next.tv_nsec += FRAME_NSEC;
        if (next.tv_nsec >= 1000000000L) {
            next.tv_nsec -= 1000000000L;
            next.tv_sec++;
        }
        while (clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &next, NULL) == EINTR) {
        }
    }
    return NULL;
}

/* ---------------------------------------------------------------- JNI */

static void copy_jstring(JNIEnv *env, jstring s, char *dest, size_t size) {
    const char *chars;
    dest[0] = '\0';
    if (s == NULL) {
        return;
    }
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars != NULL) {
        snprintf(dest, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
}

JNIEXPORT jint JNICALL Java_jp_co_renviza_kt_media_nx_NativeRtpJNI_bind(JNIEnv *env, jclass cls, jint port) {
    int result;
    (void) env;
    (void) cls;
    pthread_mutex_lock(&lock);
    if (sock >= 0) {
        close(sock);
        sock = -1;
    }
    result = open_socket(port);
    pthread_mutex_unlock(&lock);
    debug_log("bind %d -> %d", (int) port, result);
    return result;
}

JNIEXPORT void JNICALL Java_jp_co_renviza_kt_media_nx_NativeRtpJNI_unbind(JNIEnv *env, jclass cls) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&lock);
    if (status == UA_STAT_INIT && sock >= 0) {
        close(sock);
        sock = -1;
        bound_port = 0;
    }
    pthread_mutex_unlock(&lock);
    debug_log("unbind");
}

JNIEXPORT void JNICALL Java_jp_co_renviza_kt_media_nx_NativeRtpJNI_audioStart(JNIEnv *env, jclass cls,
        jstring myIp, jstring senderSdp, jint receiverRtpPort) {
    char my_ip[64];
    char *sdp;
    const char *chars;
    (void) cls;
    copy_jstring(env, myIp, my_ip, sizeof(my_ip));
    if (senderSdp == NULL) {
        return;
    }
    chars = (*env)->GetStringUTFChars(env, senderSdp, NULL);
    if (chars == NULL) {
        return;
    }
    sdp = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, senderSdp, chars);

    pthread_mutex_lock(&lock);
    if (status != UA_STAT_INIT || sdp == NULL) {
        pthread_mutex_unlock(&lock);
        free(sdp);
        return;
    }
    if (sock < 0 && open_socket(receiverRtpPort) < 0) {
        pthread_mutex_unlock(&lock);
        debug_log("audioStart: cannot open port %d", (int) receiverRtpPort);
        free(sdp);
        return;
    }
    peer_ok = parse_sdp(sdp, &peer, &payload_type, &codec) && is_loopback(&peer);
    free(sdp);
    if (codec == CODEC_SPEEX && speex_enc == NULL) {
        speex_encoder_create();
    }
    sent_count = 0;
    received_count = 0;
    running = 1;
    if (pthread_create(&audio_thread, NULL, audio_loop, NULL) != 0) {
        running = 0;
        pthread_mutex_unlock(&lock);
        debug_log("audioStart: thread failed");
        return;
    }
    status = UA_STAT_STARTED;
    pthread_mutex_unlock(&lock);
    debug_log("audioStart my=%s local=%d peer=%s:%d pt=%d codec=%d", my_ip, bound_port,
            inet_ntoa(peer.sin_addr), ntohs(peer.sin_port), payload_type, (int) codec);
}

JNIEXPORT void JNICALL Java_jp_co_renviza_kt_media_nx_NativeRtpJNI_audioStop(JNIEnv *env, jclass cls) {
    int was_started;
    (void) env;
    (void) cls;
    pthread_mutex_lock(&lock);
    was_started = status == UA_STAT_STARTED;
    if (was_started) {
        status = UA_STAT_STOPPING;
        running = 0;
    }
    pthread_mutex_unlock(&lock);
    if (!was_started) {
        return;
    }
    pthread_join(audio_thread, NULL);
    dtmf = 0;
    status = UA_STAT_INIT;
    debug_log("audioStop sent=%lu received=%lu", sent_count, received_count);
}

JNIEXPORT jint JNICALL Java_jp_co_renviza_kt_media_nx_NativeRtpJNI_statusGet(JNIEnv *env, jclass cls) {
    (void) env;
    (void) cls;
    return status;
}

JNIEXPORT void JNICALL Java_jp_co_renviza_kt_media_nx_NativeRtpJNI_setMute(JNIEnv *env, jclass cls, jint isMute) {
    (void) env;
    (void) cls;
    muted = isMute != 0;
}

JNIEXPORT void JNICALL Java_jp_co_renviza_kt_media_nx_NativeRtpJNI_debugEnable(JNIEnv *env, jclass cls,
        jint isDebugEnable, jstring logFileName) {
    (void) cls;
    pthread_mutex_lock(&lock);
    debug_enabled = isDebugEnable != 0;
    copy_jstring(env, logFileName, debug_file, sizeof(debug_file));
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_jp_co_renviza_kt_media_nx_NativeRtpJNI_confPathSet(JNIEnv *env, jclass cls, jstring path) {
    (void) cls;
    pthread_mutex_lock(&lock);
    copy_jstring(env, path, conf_path, sizeof(conf_path));
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_jp_co_renviza_kt_media_nx_NativeRtpJNI_inbandDtmfSend(JNIEnv *env, jclass cls, jchar digit) {
    (void) env;
    (void) cls;
    dtmf = digit;
}

JNIEXPORT void JNICALL Java_jp_co_renviza_kt_media_nx_NativeRtpJNI_conf(JNIEnv *env, jclass cls,
        jint srMin, jint srMax, jint tailLength, jint jbMin, jint jbMax, jint tos, jint isPrep, jint isAec) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&lock);
    conf_values[0] = srMin;
    conf_values[1] = srMax;
    conf_values[2] = tailLength;
    conf_values[3] = jbMin;
    conf_values[4] = jbMax;
    conf_values[5] = tos;
    conf_values[6] = isPrep;
    conf_values[7] = isAec;
    if (sock >= 0) {
        int value = tos;
        setsockopt(sock, IPPROTO_IP, IP_TOS, &value, sizeof(value));
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_jp_co_renviza_kt_media_nx_NativeRtpJNI_speexconf(JNIEnv *env, jclass cls,
        jint isDenoiseEnabled, jint noiseSuppress, jint isDereverbEnabled, jint isVADEnabled,
        jint vadProbStart, jint vadProbContinue, jint isEchoSuppEnabled, jint echoSuppInactive,
        jint echoSuppActive, jint isAGCEnabled, jint agcInc, jint agcDec, jint agcMaxGain, jint agcLevel) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&lock);
    speex_values[0] = isDenoiseEnabled;
    speex_values[1] = noiseSuppress;
    speex_values[2] = isDereverbEnabled;
    speex_values[3] = isVADEnabled;
    speex_values[4] = vadProbStart;
    speex_values[5] = vadProbContinue;
    speex_values[6] = isEchoSuppEnabled;
    speex_values[7] = echoSuppInactive;
    speex_values[8] = echoSuppActive;
    speex_values[9] = isAGCEnabled;
    speex_values[10] = agcInc;
    speex_values[11] = agcDec;
    speex_values[12] = agcMaxGain;
    speex_values[13] = agcLevel;
    speex_encoder_create();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_jp_co_renviza_kt_media_nx_NativeRtpJNI_setPlc(JNIEnv *env, jclass cls, jint isPlc) {
    (void) env;
    (void) cls;
    plc = isPlc;
}

JNIEXPORT void JNICALL Java_jp_co_renviza_kt_media_nx_NativeRtpJNI_setSsp(JNIEnv *env, jclass cls,
        jint rxdgain, jint rxeqmode, jint rxeqgain, jint rxsc) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&lock);
    ssp_values[0] = rxdgain;
    ssp_values[1] = rxeqmode;
    ssp_values[2] = rxeqgain;
    ssp_values[3] = rxsc;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_jp_co_renviza_kt_media_nx_NativeRtpJNI_setSspTx(JNIEnv *env, jclass cls,
        jint txdgain, jint txeqmode, jint txeqgain) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&lock);
    ssp_tx_values[0] = txdgain;
    ssp_tx_values[1] = txeqmode;
    ssp_tx_values[2] = txeqgain;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_jp_co_renviza_kt_media_nx_NativeRtpJNI_setSspEcs(JNIEnv *env, jclass cls,
        jint erle, jint tloss, jint rdelay, jint tdelay, jint rpth, jint tpth, jint tesreg, jint ecsmd) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&lock);
    ssp_ecs_values[0] = erle;
    ssp_ecs_values[1] = tloss;
    ssp_ecs_values[2] = rdelay;
    ssp_ecs_values[3] = tdelay;
    ssp_ecs_values[4] = rpth;
    ssp_ecs_values[5] = tpth;
    ssp_ecs_values[6] = tesreg;
    ssp_ecs_values[7] = ecsmd;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_jp_co_renviza_kt_media_nx_NativeRtpJNI_setSspAgc(JNIEnv *env, jclass cls,
        jint rmd, jint slev, jint agcmd) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&lock);
    ssp_agc_values[0] = rmd;
    ssp_agc_values[1] = slev;
    ssp_agc_values[2] = agcmd;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_jp_co_renviza_kt_media_nx_NativeRtpJNI_setSspDcfil(JNIEnv *env, jclass cls, jint dcfilmd) {
    (void) env;
    (void) cls;
    ssp_dcfil = dcfilmd;
}
