/*
 * JNI functions behind com.github.jaltarex.curljava.gen.CurlGlue, on libcurl's easy interface.
 */
#include <stdint.h>
#include <stdio.h>
#include <jni.h>
#include <curl/curl.h>

#define GLUE(name) JNICALL Java_com_github_jaltarex_curljava_gen_CurlGlue_##name
#define CURL_WRITE "com/github/jaltarex/curljava/CurlWrite"

struct writer {
    JNIEnv *env;
    jobject callback;
    jmethodID handleString;
};

static jfieldID field(JNIEnv *env, jobject self, const char *name, const char *sig) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), name, sig);
}

static CURL *handle(JNIEnv *env, jobject self) {
    return (CURL *)(intptr_t)(*env)->GetLongField(env, self, field(env, self, "handle", "J"));
}

/* Hands the received bytes to CurlWrite.handleString; what it returns goes back to libcurl. */
static size_t write_bytes(char *data, size_t size, size_t count, void *userdata) {
    struct writer *w = userdata;
    JNIEnv *env = w->env;
    jbyteArray bytes = (*env)->NewByteArray(env, size * count);
    (*env)->SetByteArrayRegion(env, bytes, 0, size * count, (jbyte *)data);
    jint handled = (*env)->CallIntMethod(env, w->callback, w->handleString, bytes);
    (*env)->DeleteLocalRef(env, bytes);
    return handled;
}

JNIEXPORT jlong GLUE(open)(JNIEnv *env, jclass cls) {
    return (intptr_t)curl_easy_init();
}

JNIEXPORT jint GLUE(setopt__ILjava_lang_String_2)(JNIEnv *env, jobject self, jint option, jstring value) {
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    CURLcode code = curl_easy_setopt(handle(env, self), option, chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return code;
}

JNIEXPORT jint GLUE(setopt__II)(JNIEnv *env, jobject self, jint option, jint value) {
    return curl_easy_setopt(handle(env, self), option, (long)value);
}

JNIEXPORT jint GLUE(setopt__ILcom_github_jaltarex_curljava_CurlWrite_2)(JNIEnv *env, jobject self, jint option, jobject callback) {
    if (option != CURLOPT_WRITEFUNCTION) {
	return CURLE_BAD_FUNCTION_ARGUMENT;
    }
    (*env)->SetObjectField(env, self, field(env, self, "writer", "L" CURL_WRITE ";"), callback);
    return curl_easy_setopt(handle(env, self), CURLOPT_WRITEFUNCTION, callback ? write_bytes : NULL);
}

JNIEXPORT jint GLUE(perform)(JNIEnv *env, jobject self) {
    CURL *curl = handle(env, self);
    struct writer w = { env, (*env)->GetObjectField(env, self, field(env, self, "writer", "L" CURL_WRITE ";")),
	(*env)->GetMethodID(env, (*env)->FindClass(env, CURL_WRITE), "handleString", "([B)I") };
    /* With no CurlWrite, libcurl's own write function writes to the FILE given here. */
    curl_easy_setopt(curl, CURLOPT_WRITEDATA, w.callback ? (void *)&w : stdout);
    return curl_easy_perform(curl);
}

JNIEXPORT void GLUE(cleanup)(JNIEnv *env, jobject self) {
    curl_easy_cleanup(handle(env, self));
    (*env)->SetLongField(env, self, field(env, self, "handle", "J"), 0);
}
