/*
 * Stand-in for the vendor's native library "hvs" (libhvs.so), which com.quavador.hvs.WtkHvs
 * loads and which can't be had. It implements the natives WtkHvs declares:
 *   newHvs / deleteHvs / authHvs   a handle with its own event queue; authorising always succeeds;
 *   startHvs / feedHvs / stopHvs   one session over 16 kHz mono 16-bit PCM: each buffer reports its
 *                                  volume (event 7); with VAD on, about 0.8 s of silence reports the
 *                                  end of speech (event 6) once; stopHvs then gives exactly one
 *                                  result (3) or error (4);
 *   resetHvs                       cancels the session: the following stopHvs gives nothing;
 *   getHvsMsg                      blocks until an event is there (deleteHvs wakes it) and never
 *                                  returns null.
 * Recognising the speech takes the vendor's cloud. Instead, the result is the semantic request named
 * by the Java system property "quavador.hvs.request" (the JSON the cloud would send); when it is
 * unset or empty the session ends with an error event.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MSG_INVALID 0
#define MSG_RESP_OK 3
#define MSG_RESP_ERR 4
#define MSG_VADEND 6
#define MSG_VOLUME 7

#define SAMPLE_RATE 16000
#define VAD_SILENCE_SAMPLES (SAMPLE_RATE * 8 / 10)
#define SILENCE_RMS 500.0
#define RESULT_DELAY_MS 200

typedef struct event {
	int type;
	int value;
	char *str;
	struct event *next;
} event;

typedef struct hvs {
	jlong id;
	int deleted;
	int waiters;
	int session; /* 1 while a session is open */
	int vad;
	int vad_ended;
	long silence;
	event *head, *tail;
	event *pending; /* the session's answer, handed out once it is due */
	struct timespec due;
	pthread_cond_t cond;
	struct hvs *next;
} hvs;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static hvs *all = NULL;
static jlong next_id = 1;

static hvs *find(jlong id) {
	hvs *h;
	for (h = all; h != NULL; h = h->next) {
		if (h->id == id && !h->deleted) return h;
	}
	return NULL;
}

static event *new_event(int type, int value, const char *str) {
	event *e = calloc(1, sizeof(event));
	e->type = type;
	e->value = value;
	e->str = str ? strdup(str) : NULL;
	return e;
}

static void free_event(event *e) {
	if (e) {
		free(e->str);
		free(e);
	}
}

static void push(hvs *h, event *e) {
	if (h->tail) h->tail->next = e; else h->head = e;
	h->tail = e;
	pthread_cond_broadcast(&h->cond);
}

static void unlink_and_free(hvs *h) {
	hvs **p;
	event *e;
	for (p = &all; *p != NULL; p = &(*p)->next) {
		if (*p == h) { *p = h->next; break; }
	}
	while ((e = h->head) != NULL) { h->head = e->next; free_event(e); }
	free_event(h->pending);
	pthread_cond_destroy(&h->cond);
	free(h);
}

static int due(const hvs *h) {
	struct timespec now;
	clock_gettime(CLOCK_MONOTONIC, &now);
	return now.tv_sec > h->due.tv_sec || (now.tv_sec == h->due.tv_sec && now.tv_nsec >= h->due.tv_nsec);
}

static jobject to_msg(JNIEnv *env, int type, int value, const char *str) {
	jclass cls = (*env)->FindClass(env, "com/quavador/hvs/WtkHvsMsg");
	jobject msg = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
	(*env)->SetIntField(env, msg, (*env)->GetFieldID(env, cls, "msgType", "I"), type);
	(*env)->SetIntField(env, msg, (*env)->GetFieldID(env, cls, "value", "I"), value);
	if (str) {
		(*env)->SetObjectField(env, msg, (*env)->GetFieldID(env, cls, "msgStr", "Ljava/lang/String;"),
				(*env)->NewStringUTF(env, str));
	}
	return msg;
}

/* The request the stand-in hands back: System.getProperty("quavador.hvs.request"), malloc'd, or NULL. */
static char *setting_request(JNIEnv *env) {
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (jstring) (*env)->CallStaticObjectMethod(env, sys, get,
			(*env)->NewStringUTF(env, "quavador.hvs.request"));
	char *copy = NULL;
	if (value != NULL) {
		const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
		if (chars[0] != '\0') copy = strdup(chars);
		(*env)->ReleaseStringUTFChars(env, value, chars);
	}
	return copy;
}

JNIEXPORT jlong JNICALL Java_com_quavador_hvs_WtkHvs_newHvs(JNIEnv *env, jclass cls, jstring key,
		jstring userinfo, jstring params) {
	hvs *h = calloc(1, sizeof(hvs));
	pthread_condattr_t attr;
	pthread_condattr_init(&attr);
	pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
	pthread_cond_init(&h->cond, &attr);
	pthread_condattr_destroy(&attr);
	pthread_mutex_lock(&lock);
	h->id = next_id++;
	h->next = all;
	all = h;
	pthread_mutex_unlock(&lock);
	return h->id;
}

JNIEXPORT jint JNICALL Java_com_quavador_hvs_WtkHvs_deleteHvs(JNIEnv *env, jclass cls, jlong id) {
	hvs *h;
	pthread_mutex_lock(&lock);
	h = find(id);
	if (h == NULL) {
		pthread_mutex_unlock(&lock);
		return -1;
	}
	h->deleted = 1;
	pthread_cond_broadcast(&h->cond);
	if (h->waiters == 0) unlink_and_free(h);
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_quavador_hvs_WtkHvs_authHvs(JNIEnv *env, jclass cls, jlong id, jint type,
		jstring key, jstring secret) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_quavador_hvs_WtkHvs_resetHvs(JNIEnv *env, jclass cls, jlong id) {
	hvs *h;
	pthread_mutex_lock(&lock);
	h = find(id);
	if (h) {
		h->session = 0;
		free_event(h->pending);
		h->pending = NULL;
	}
	pthread_mutex_unlock(&lock);
	return h ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_quavador_hvs_WtkHvs_startHvs(JNIEnv *env, jclass cls, jlong id,
		jboolean vad, jobjectArray envinfo) {
	hvs *h;
	pthread_mutex_lock(&lock);
	h = find(id);
	if (h) {
		h->session = 1;
		h->vad = vad;
		h->vad_ended = 0;
		h->silence = 0;
		free_event(h->pending);
		h->pending = NULL;
	}
	pthread_mutex_unlock(&lock);
	return h ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_quavador_hvs_WtkHvs_feedHvs(JNIEnv *env, jclass cls, jlong id,
		jbyteArray buffer, jint count) {
	hvs *h;
	jbyte *bytes;
	long samples = count / 2, i;
	double sum = 0, rms;
	int volume;
	if (samples <= 0) return 0;
	bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
	for (i = 0; i < samples; i++) {
		short s = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
		sum += (double) s * s;
	}
	(*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
	rms = sqrt(sum / samples);
	/* 0 for -60 dBFS and below, 100 for full scale */
	volume = rms < 32.768 ? 0 : (int) (100.0 + 100.0 / 60.0 * 20.0 * log10(rms / 32768.0));
	if (volume > 100) volume = 100;

	pthread_mutex_lock(&lock);
	h = find(id);
	if (h == NULL || !h->session) {
		pthread_mutex_unlock(&lock);
		return -1;
	}
	push(h, new_event(MSG_VOLUME, volume, NULL));
	if (h->vad && !h->vad_ended) {
		h->silence = rms < SILENCE_RMS ? h->silence + samples : 0;
		if (h->silence >= VAD_SILENCE_SAMPLES) {
			h->vad_ended = 1;
			push(h, new_event(MSG_VADEND, 0, NULL));
		}
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_quavador_hvs_WtkHvs_stopHvs(JNIEnv *env, jclass cls, jlong id) {
	hvs *h;
	char *request = setting_request(env);
	pthread_mutex_lock(&lock);
	h = find(id);
	if (h && h->session) {
		h->session = 0;
		free_event(h->pending);
		h->pending = request ? new_event(MSG_RESP_OK, 0, request)
				: new_event(MSG_RESP_ERR, 0, "no recognition result (quavador.hvs.request is empty)");
		clock_gettime(CLOCK_MONOTONIC, &h->due);
		h->due.tv_nsec += RESULT_DELAY_MS * 1000000L;
		if (h->due.tv_nsec >= 1000000000L) { h->due.tv_sec++; h->due.tv_nsec -= 1000000000L; }
		pthread_cond_broadcast(&h->cond);
	}
	pthread_mutex_unlock(&lock);
	free(request);
	return h ? 0 : -1;
}

JNIEXPORT jobject JNICALL Java_com_quavador_hvs_WtkHvs_getHvsMsg(JNIEnv *env, jclass cls, jlong id) {
	hvs *h;
	event *e = NULL;
	jobject msg;
	pthread_mutex_lock(&lock);
	h = find(id);
	if (h == NULL) {
		pthread_mutex_unlock(&lock);
		return to_msg(env, MSG_INVALID, 0, NULL);
	}
	h->waiters++;
	while (!h->deleted) {
		if (h->head) {
			e = h->head;
			h->head = e->next;
			if (h->head == NULL) h->tail = NULL;
			break;
		}
		if (h->pending) {
			if (due(h)) {
				e = h->pending;
				h->pending = NULL;
				break;
			}
			pthread_cond_timedwait(&h->cond, &lock, &h->due);
		} else {
			pthread_cond_wait(&h->cond, &lock);
		}
	}
	h->waiters--;
	if (h->deleted && h->waiters == 0) unlink_and_free(h);
	pthread_mutex_unlock(&lock);
	if (e == NULL) return to_msg(env, MSG_INVALID, 0, NULL);
	msg = to_msg(env, e->type, e->value, e->str);
	free_event(e);
	return msg;
}
