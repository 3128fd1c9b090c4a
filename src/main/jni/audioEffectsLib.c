/*
 * audioEffectsLib: the app's native voice effects, loaded by com.landeza.voicemorpher.main and
 * com.caltaria.smartvoicechanger.SoundEffectSelector.
 *
 * applyEffect(in, out, reverb, pitch, echo) shifts the pitch by resampling, then adds a feedback
 * reverb and one echo. applyVocoderEffect(in, carrier, out) is a channel vocoder: the input's band
 * envelopes shape the same bands of the carrier. Input is 16-bit PCM WAVE (stereo is mixed to
 * mono) or, without a RIFF header, raw 16-bit little-endian mono PCM at 44100 Hz; output is 16-bit
 * mono PCM WAVE at the input's rate. Each call returns the output path when it wrote the file and
 * null when a path is null or a file can't be read or written.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define RAW_RATE 44100
#define BANDS 16

typedef struct {
	float *s;
	long n;
	long rate;
} Sound;

static unsigned rd16(const unsigned char *p) { return p[0] | p[1] << 8; }
static unsigned long rd32(const unsigned char *p) { return rd16(p) | (unsigned long) rd16(p + 2) << 16; }
static void wr16(unsigned char *p, unsigned v) { p[0] = v & 0xff; p[1] = v >> 8 & 0xff; }
static void wr32(unsigned char *p, unsigned long v) { wr16(p, v & 0xffff); wr16(p + 2, v >> 16 & 0xffff); }

static int load(const char *path, Sound *snd) {
	FILE *f = fopen(path, "rb");
	if (!f) return 0;
	fseek(f, 0, SEEK_END);
	long size = ftell(f);
	fseek(f, 0, SEEK_SET);
	unsigned char *buf = malloc(size > 0 ? size : 1);
	int ok = buf && size >= 0 && fread(buf, 1, size, f) == (size_t) size;
	fclose(f);
	if (!ok) {
		free(buf);
		return 0;
	}
	const unsigned char *data = buf;
	long bytes = size;
	int channels = 1, bits = 16;
	snd->rate = RAW_RATE;
	if (size >= 12 && !memcmp(buf, "RIFF", 4) && !memcmp(buf + 8, "WAVE", 4)) {
		data = NULL;
		for (long pos = 12; pos + 8 <= size;) {
			long len = (long) rd32(buf + pos + 4);
			if (!memcmp(buf + pos, "fmt ", 4) && len >= 16 && pos + 24 <= size) {
				channels = rd16(buf + pos + 10);
				snd->rate = (long) rd32(buf + pos + 12);
				bits = rd16(buf + pos + 22);
			} else if (!memcmp(buf + pos, "data", 4)) {
				data = buf + pos + 8;
				bytes = len < size - pos - 8 ? len : size - pos - 8;
				break;
			}
			pos += 8 + len + (len & 1);
		}
		if (!data || bits != 16 || channels < 1 || snd->rate <= 0) {
			free(buf);
			return 0;
		}
	}
	snd->n = bytes / (2 * channels);
	snd->s = malloc((snd->n ? snd->n : 1) * sizeof(float));
	for (long i = 0; snd->s && i < snd->n; i++) {
		float sum = 0;
		for (int c = 0; c < channels; c++) sum += (short) rd16(data + 2 * (i * channels + c));
		snd->s[i] = sum / channels;
	}
	free(buf);
	return snd->s != NULL;
}

static int save(const char *path, const float *s, long n, long rate) {
	FILE *f = fopen(path, "wb");
	if (!f) return 0;
	unsigned char h[44];
	memcpy(h, "RIFF", 4);
	wr32(h + 4, 36 + 2 * n);
	memcpy(h + 8, "WAVEfmt ", 8);
	wr32(h + 16, 16);
	wr16(h + 20, 1);
	wr16(h + 22, 1);
	wr32(h + 24, rate);
	wr32(h + 28, 2 * rate);
	wr16(h + 32, 2);
	wr16(h + 34, 16);
	memcpy(h + 36, "data", 4);
	wr32(h + 40, 2 * n);
	int ok = fwrite(h, 1, 44, f) == 44;
	for (long i = 0; ok && i < n; i++) {
		float v = s[i] > 32767 ? 32767 : s[i] < -32768 ? -32768 : s[i];
		unsigned char b[2];
		wr16(b, (unsigned short) (short) lrintf(v));
		ok = fwrite(b, 1, 2, f) == 2;
	}
	return (fclose(f) == 0) & ok;
}

static int effect(const char *in, const char *out, float reverb, int pitch, float echo) {
	Sound x;
	if (!in || !out || !load(in, &x)) return 0;
	/* reading the input every `step` samples raises the pitch by `pitch` semitones */
	double step = pow(2.0, pitch / 12.0);
	long n = x.n > 0 ? (long) ((x.n - 1) / step) + 1 : 0;
	float *y = malloc((n ? n : 1) * sizeof(float));
	int ok = y != NULL;
	for (long i = 0; ok && i < n; i++) {
		double t = i * step;
		long k = (long) t;
		y[i] = k + 1 < x.n ? x.s[k] + (t - k) * (x.s[k + 1] - x.s[k]) : x.s[k];
	}
	long d = (long) (0.040 * x.rate), e = (long) (0.250 * x.rate);
	if (ok && reverb != 0)
		for (long i = d; i < n; i++) y[i] += reverb / 100 * y[i - d];
	if (ok && echo != 0)
		for (long i = n - 1; i >= e; i--) y[i] += echo / 100 * y[i - e];
	ok = ok && save(out, y, n, x.rate);
	free(y);
	free(x.s);
	return ok;
}

typedef struct {
	double b0, b2, a1, a2, x1, x2, y1, y2;
} BandPass;

static double band(BandPass *f, double x) {
	double y = f->b0 * x + f->b2 * f->x2 - f->a1 * f->y1 - f->a2 * f->y2;
	f->x2 = f->x1;
	f->x1 = x;
	f->y2 = f->y1;
	f->y1 = y;
	return y;
}

static int vocoder(const char *in, const char *carrier, const char *out) {
	Sound m, c;
	if (!in || !carrier || !out || !load(in, &m)) return 0;
	if (!load(carrier, &c)) {
		free(m.s);
		return 0;
	}
	float *y = calloc(m.n ? m.n : 1, sizeof(float));
	int ok = y && c.n > 0;
	double lo = 100, hi = fmin(8000, 0.45 * m.rate);
	double r = sqrt(pow(hi / lo, 1.0 / (BANDS - 1))), q = 1 / (r - 1 / r);
	double smooth = 1 - exp(-1.0 / (0.010 * m.rate));
	for (int b = 0; ok && b < BANDS; b++) {
		double w = 2 * M_PI * lo * pow(hi / lo, (double) b / (BANDS - 1)) / m.rate;
		double alpha = sin(w) / (2 * q), a0 = 1 + alpha;
		BandPass fm = {alpha / a0, -alpha / a0, -2 * cos(w) / a0, (1 - alpha) / a0, 0, 0, 0, 0};
		BandPass fc = fm;
		double env = 0;
		for (long i = 0; i < m.n; i++) {
			env += smooth * (fabs(band(&fm, m.s[i])) - env);
			y[i] += band(&fc, c.s[i % c.n]) * env;
		}
	}
	float peak = 0;
	for (long i = 0; ok && i < m.n; i++) peak = fmaxf(peak, fabsf(y[i]));
	for (long i = 0; peak > 0 && i < m.n; i++) y[i] *= 0.9f * 32767 / peak;
	ok = ok && save(out, y, m.n, m.rate);
	free(y);
	free(m.s);
	free(c.s);
	return ok;
}

static const char *chars(JNIEnv *env, jstring s) { return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL; }
static void release(JNIEnv *env, jstring s, const char *c) { if (s) (*env)->ReleaseStringUTFChars(env, s, c); }

static jstring applyEffect(JNIEnv *env, jstring in, jstring out, jfloat reverb, jint pitch, jfloat echo) {
	const char *i = chars(env, in), *o = chars(env, out);
	int ok = effect(i, o, reverb, pitch, echo);
	release(env, in, i);
	release(env, out, o);
	return ok ? out : NULL;
}

static jstring applyVocoderEffect(JNIEnv *env, jstring in, jstring carrier, jstring out) {
	const char *i = chars(env, in), *c = chars(env, carrier), *o = chars(env, out);
	int ok = vocoder(i, c, o);
	release(env, in, i);
	release(env, carrier, c);
	release(env, out, o);
	return ok ? out : NULL;
}

JNIEXPORT jstring JNICALL Java_com_landeza_voicemorpher_main_applyEffect(
		JNIEnv *env, jclass cls, jstring in, jstring out, jfloat reverb, jint pitch, jfloat echo) {
	return applyEffect(env, in, out, reverb, pitch, echo);
}

JNIEXPORT jstring JNICALL Java_com_landeza_voicemorpher_main_applyVocoderEffect(
		JNIEnv *env, jclass cls, jstring in, jstring carrier, jstring out) {
	return applyVocoderEffect(env, in, carrier, out);
}

JNIEXPORT jstring JNICALL Java_com_caltaria_smartvoicechanger_SoundEffectSelector_applyEffect(
		JNIEnv *env, jclass cls, jstring in, jstring out, jfloat reverb, jint pitch, jfloat echo) {
	return applyEffect(env, in, out, reverb, pitch, echo);
}

JNIEXPORT jstring JNICALL Java_com_caltaria_smartvoicechanger_SoundEffectSelector_applyVocoderEffect(
		JNIEnv *env, jclass cls, jstring in, jstring carrier, jstring out) {
	return applyVocoderEffect(env, in, carrier, out);
}
