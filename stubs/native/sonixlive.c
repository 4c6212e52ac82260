/*
 * Stand-in for the camera maker's native video decoder library "libSonixLive" used by
 * com.VelreRel.VideoActivity. It plays the .dat recordings that TcpImageSocket writes:
 * per frame a 4-byte big-endian time in ms since the start, a 4-byte big-endian length,
 * then the JPEG bytes. Each stepFrame hands the next JPEG to VideoActivity.onReceiveVideoData.
 * Times given to and taken from Java are in seconds.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static FILE *fp;
static long *offs;
static int *times, *lens;
static int count, cur, cur_ms, width, height;

static int be32(const unsigned char *b)
{
    return (int) ((unsigned) b[0] << 24 | b[1] << 16 | b[2] << 8 | b[3]);
}

/* Frame size from the JPEG's start-of-frame marker. */
static void read_size(const unsigned char *b, int len)
{
    int i = 2;
    while (i + 9 <= len) {
        int m = b[i + 1];
        if (b[i] != 0xFF || m == 0xFF) { i++; continue; }
        if (m == 0x01 || (m >= 0xD0 && m <= 0xD8)) { i += 2; continue; }
        if (m >= 0xC0 && m <= 0xCF && m != 0xC4 && m != 0xC8 && m != 0xCC) {
            height = b[i + 5] << 8 | b[i + 6];
            width = b[i + 7] << 8 | b[i + 8];
            return;
        }
        if (m == 0xDA) return;
        i += 2 + (b[i + 2] << 8 | b[i + 3]);
    }
}

JNIEXPORT jint JNICALL Java_com_VelreRel_VideoActivity_decodeClose(JNIEnv *env, jclass cls)
{
    if (fp) fclose(fp);
    free(offs); free(times); free(lens);
    fp = NULL; offs = NULL; times = lens = NULL;
    count = cur = cur_ms = width = height = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_VelreRel_VideoActivity_decodeinit(JNIEnv *env, jclass cls, jstring jpath)
{
    unsigned char head[8];
    long pos = 0, size;
    int cap = 0;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    Java_com_VelreRel_VideoActivity_decodeClose(env, cls);
    fp = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (!fp) return -1;
    fseek(fp, 0, SEEK_END);
    size = ftell(fp);
    fseek(fp, 0, SEEK_SET);
    while (pos + 8 <= size && fread(head, 1, 8, fp) == 8) {
        int len = be32(head + 4);
        if (len <= 0 || pos + 8 + len > size) break;
        if (count == cap) {
            cap = cap ? cap * 2 : 256;
            offs = realloc(offs, cap * sizeof *offs);
            times = realloc(times, cap * sizeof *times);
            lens = realloc(lens, cap * sizeof *lens);
        }
        offs[count] = pos + 8;
        times[count] = be32(head);
        lens[count++] = len;
        pos += 8 + len;
        fseek(fp, pos, SEEK_SET);
    }
    if (count == 0) {
        Java_com_VelreRel_VideoActivity_decodeClose(env, cls);
        return -1;
    }
    unsigned char *buf = malloc(lens[0]);
    fseek(fp, offs[0], SEEK_SET);
    if (fread(buf, 1, lens[0], fp) == (size_t) lens[0]) read_size(buf, lens[0]);
    free(buf);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_VelreRel_VideoActivity_stepFrame(JNIEnv *env, jclass cls)
{
    if (!fp || cur >= count) return 0;
    unsigned char *buf = malloc(lens[cur]);
    fseek(fp, offs[cur], SEEK_SET);
    size_t got = fread(buf, 1, lens[cur], fp);
    jbyteArray arr = (*env)->NewByteArray(env, (jsize) got);
    (*env)->SetByteArrayRegion(env, arr, 0, (jsize) got, (const jbyte *) buf);
    free(buf);
    cur_ms = times[cur++];
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "onReceiveVideoData", "([B)V");
    if (mid) (*env)->CallStaticVoidMethod(env, cls, mid, arr);
    (*env)->DeleteLocalRef(env, arr);
    return 1;
}

JNIEXPORT void JNICALL Java_com_VelreRel_VideoActivity_seekTime(JNIEnv *env, jclass cls, jint sec)
{
    cur = 0;
    while (cur < count && times[cur] < sec * 1000) cur++;
    cur_ms = sec * 1000;
}

JNIEXPORT jdouble JNICALL Java_com_VelreRel_VideoActivity_duration(JNIEnv *env, jclass cls)
{
    return count ? times[count - 1] / 1000.0 : 0;
}

JNIEXPORT jint JNICALL Java_com_VelreRel_VideoActivity_currentTime(JNIEnv *env, jclass cls)
{
    return cur_ms / 1000;
}

JNIEXPORT jint JNICALL Java_com_VelreRel_VideoActivity_getWidth(JNIEnv *env, jclass cls)
{
    return width;
}

JNIEXPORT jint JNICALL Java_com_VelreRel_VideoActivity_getHeigth(JNIEnv *env, jclass cls)
{
    return height;
}
