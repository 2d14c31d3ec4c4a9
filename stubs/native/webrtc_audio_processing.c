/*
 * Stand-in for the native library libwebrtc_audio_processing.so that the maker shipped with the app
 * (acoustic echo cancellation from WebRTC and the iLBC codec behind com.jalreto.mcclient.media.AudioProcessing).
 * That library is not to be had; this file implements the same seven JNI methods:
 *
 *  - Echo cancellation (aecInit, aecFillFarend, aecProcess) passes the audio through unchanged.
 *  - "iLBC" (ilbcInit, ilbcEncode, ilbcDecode) is NOT RFC 3951 iLBC. It is a plain codec with iLBC's frame
 *    sizes: a 30 ms frame (240 samples at 8 kHz) becomes 50 bytes, a 20 ms frame (160 samples) 38 bytes. Each
 *    byte is the u-law code (bits inverted) of the mean of 5 samples; the decoder interpolates between those
 *    means, so it gives back roughly what was encoded (audio below about 800 Hz). An all-zero frame decodes to
 *    silence. The bytes past the means are 0.
 *
 * The library keeps one state for the process, as AudioProcessing has no handle: the frame length set by
 * ilbcInit (30 ms until then).
 *
 * Build (see README "Stand-ins"):
 *   gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *       -o target/native/libwebrtc_audio_processing.so stubs/native/webrtc_audio_processing.c
 */
#include <jni.h>
#include <stdlib.h>

#define SAMPLES_PER_MS 8
#define BLOCK 5
#define BIAS 0x84
#define CLIP 32635

/* Samples and bytes of one frame of the current mode */
static int frame_samples = 240;
static int frame_bytes = 50;

static unsigned char ulaw_encode(int pcm)
{
    int sign = 0;
    int exponent = 7;
    int mask;
    int mantissa;

    if (pcm < 0) {
        sign = 0x80;
        pcm = -pcm;
    }
    if (pcm > CLIP) {
        pcm = CLIP;
    }
    pcm += BIAS;
    for (mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1) {
        exponent--;
    }
    mantissa = (pcm >> (exponent + 3)) & 0x0F;
    return (unsigned char) ~(sign | (exponent << 4) | mantissa);
}

static int ulaw_decode(unsigned char ulaw)
{
    int u = ~ulaw & 0xFF;
    int exponent = (u >> 4) & 0x07;
    int magnitude = ((((u & 0x0F) << 3) + BIAS) << exponent) - BIAS;
    return (u & 0x80) ? -magnitude : magnitude;
}

/* One frame: frame_samples samples in, frame_bytes bytes out */
static void encode_frame(const jshort *pcm, unsigned char *out)
{
    int blocks = frame_samples / BLOCK;
    int b;
    int i;

    for (b = 0; b < frame_bytes; b++) {
        out[b] = 0;
    }
    for (b = 0; b < blocks; b++) {
        int sum = 0;
        for (i = 0; i < BLOCK; i++) {
            sum += pcm[b * BLOCK + i];
        }
        /* inverted so that a zero byte means a zero mean */
        out[b] = (unsigned char) ~ulaw_encode(sum / BLOCK);
    }
}

/* One frame: frame_bytes bytes in, frame_samples samples out */
static void decode_frame(const unsigned char *in, jshort *pcm)
{
    int blocks = frame_samples / BLOCK;
    int t;

    /* each mean stands for the middle sample of its block */
    for (t = 0; t < frame_samples; t++) {
        int pos = t - BLOCK / 2;
        int b = pos < 0 ? 0 : pos / BLOCK;
        int frac = pos < 0 ? 0 : pos % BLOCK;
        int value = ulaw_decode((unsigned char) ~in[b]);
        int next = (b + 1 < blocks) ? ulaw_decode((unsigned char) ~in[b + 1]) : value;
        pcm[t] = (jshort) (value + (next - value) * frac / BLOCK);
    }
}

JNIEXPORT jint JNICALL Java_com_jalreto_mcclient_media_AudioProcessing_destroy(JNIEnv *env, jobject self)
{
    frame_samples = 240;
    frame_bytes = 50;
    return 0;
}

/* frameLengthMs: 20 or 30 (anything else counts as 30); isEncoder: both directions work either way */
JNIEXPORT jint JNICALL Java_com_jalreto_mcclient_media_AudioProcessing_ilbcInit(JNIEnv *env, jobject self,
        jint frameLengthMs, jboolean isEncoder)
{
    if (frameLengthMs == 20) {
        frame_samples = 20 * SAMPLES_PER_MS;
        frame_bytes = 38;
    } else {
        frame_samples = 30 * SAMPLES_PER_MS;
        frame_bytes = 50;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_jalreto_mcclient_media_AudioProcessing_aecInit(JNIEnv *env, jobject self,
        jint sampleRate, jint totalDelayMs, jint mode)
{
    return 0;
}

/*
 * Decodes the whole frames among the first encodedSize bytes into pcmData from offset, as many as fit.
 * Returns the number of samples written.
 */
JNIEXPORT jint JNICALL Java_com_jalreto_mcclient_media_AudioProcessing_ilbcDecode(JNIEnv *env, jobject self,
        jshortArray pcmData, jint offset, jbyteArray encodedData, jint encodedSize)
{
    jsize pcmLength = (*env)->GetArrayLength(env, pcmData);
    jsize encodedLength = (*env)->GetArrayLength(env, encodedData);
    jshort *pcm = malloc(sizeof(jshort) * frame_samples);
    unsigned char *frame = malloc(frame_bytes);
    jint written = 0;
    jint pos;

    if (encodedSize > encodedLength) {
        encodedSize = encodedLength;
    }
    for (pos = 0; pos + frame_bytes <= encodedSize && offset + written + frame_samples <= pcmLength;
            pos += frame_bytes) {
        (*env)->GetByteArrayRegion(env, encodedData, pos, frame_bytes, (jbyte *) frame);
        decode_frame(frame, pcm);
        (*env)->SetShortArrayRegion(env, pcmData, offset + written, frame_samples, pcm);
        written += frame_samples;
    }
    free(frame);
    free(pcm);
    return written;
}

/*
 * Encodes pcmSize samples of pcmData from offset into encodedData, one frame per frame_samples samples (a
 * short last frame is filled up with silence), as many frames as fit. Returns the number of bytes written.
 */
JNIEXPORT jint JNICALL Java_com_jalreto_mcclient_media_AudioProcessing_ilbcEncode(JNIEnv *env, jobject self,
        jbyteArray encodedData, jshortArray pcmData, jint offset, jint pcmSize)
{
    jsize pcmLength = (*env)->GetArrayLength(env, pcmData);
    jsize encodedLength = (*env)->GetArrayLength(env, encodedData);
    jshort *pcm = malloc(sizeof(jshort) * frame_samples);
    unsigned char *frame = malloc(frame_bytes);
    jint written = 0;
    jint pos;

    if (offset + pcmSize > pcmLength) {
        pcmSize = pcmLength - offset;
    }
    for (pos = 0; pos < pcmSize && written + frame_bytes <= encodedLength; pos += frame_samples) {
        jint n = pcmSize - pos < frame_samples ? pcmSize - pos : frame_samples;
        jint i;
        (*env)->GetShortArrayRegion(env, pcmData, offset + pos, n, pcm);
        for (i = n; i < frame_samples; i++) {
            pcm[i] = 0;
        }
        encode_frame(pcm, frame);
        (*env)->SetByteArrayRegion(env, encodedData, written, frame_bytes, (const jbyte *) frame);
        written += frame_bytes;
    }
    free(frame);
    free(pcm);
    return written;
}

/* Far-end (played) audio: nothing to cancel against here. */
JNIEXPORT jint JNICALL Java_com_jalreto_mcclient_media_AudioProcessing_aecFillFarend(JNIEnv *env, jobject self,
        jshortArray pcmData, jint offset, jint pcmSize)
{
    return 0;
}

/* Near-end (recorded) audio: passes through unchanged. */
JNIEXPORT jint JNICALL Java_com_jalreto_mcclient_media_AudioProcessing_aecProcess(JNIEnv *env, jobject self,
        jshortArray pcmData, jint offset, jint pcmSize)
{
    return 0;
}
