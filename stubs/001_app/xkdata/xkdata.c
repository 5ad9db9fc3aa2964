/*
 * Stand-in for the native wallpaper-data library libxkdata behind ad.mediation.getData (the real one fetches the
 * lists from the maker's servers and is not in the tree). It answers from files in the folder that the Java system
 * property "xkdata.dir" names, read again at every call:
 *   index.tsv          the category list, one line per category: name, path, longName, mode, id, color (tab-separated;
 *                      lines starting with # are comments)
 *   list/<path>.json   getDataV2(path): {"wdata":[...]} of that category
 *   find.json          getFindDataV2(): the search list, same shape
 * A missing folder or file (or a malformed index line) is a failure: null from getIndexListV2, "httpErr" from the
 * other two, as the callers expect. Built by 001_app's build with gcc into target/native/libxkdata.so.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* The folder named by System.getProperty("xkdata.dir"), malloc'd, or NULL. */
static char *data_dir(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "xkdata.dir"));
    if (value == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *dir = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return dir;
}

/* The whole file <xkdata.dir>/<name>, NUL-terminated and malloc'd, or NULL. */
static char *read_data(JNIEnv *env, const char *name, size_t *length) {
    char *dir = data_dir(env);
    if (dir == NULL) {
        return NULL;
    }
    char *path = malloc(strlen(dir) + strlen(name) + 2);
    sprintf(path, "%s/%s", dir, name);
    free(dir);
    FILE *file = fopen(path, "rb");
    free(path);
    if (file == NULL) {
        return NULL;
    }
    size_t size = 0, capacity = 4096;
    char *text = malloc(capacity + 1);
    size_t n;
    while ((n = fread(text + size, 1, capacity - size, file)) > 0) {
        size += n;
        if (size == capacity) {
            capacity *= 2;
            text = realloc(text, capacity + 1);
        }
    }
    fclose(file);
    text[size] = 0;
    *length = size;
    return text;
}

/* A Java String from UTF-8 bytes (new String(bytes, "UTF-8")). */
static jstring utf8(JNIEnv *env, const char *bytes, size_t length) {
    jbyteArray array = (*env)->NewByteArray(env, (jsize) length);
    (*env)->SetByteArrayRegion(env, array, 0, (jsize) length, (const jbyte *) bytes);
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    jstring result = (jstring) (*env)->NewObject(env, string,
            (*env)->GetMethodID(env, string, "<init>", "([BLjava/lang/String;)V"), array, charset);
    (*env)->DeleteLocalRef(env, array);
    (*env)->DeleteLocalRef(env, charset);
    (*env)->DeleteLocalRef(env, string);
    return result;
}

static jstring answer(JNIEnv *env, const char *name) {
    size_t length;
    char *text = read_data(env, name, &length);
    if (text == NULL) {
        return (*env)->NewStringUTF(env, "httpErr");
    }
    jstring result = utf8(env, text, length);
    free(text);
    return result;
}

JNIEXPORT jstring JNICALL Java_ad_mediation_getData_getDataV2(JNIEnv *env, jclass cls, jstring input) {
    if (input == NULL) {
        return (*env)->NewStringUTF(env, "httpErr");
    }
    const char *path = (*env)->GetStringUTFChars(env, input, NULL);
    char *name = malloc(strlen(path) + 11);
    sprintf(name, "list/%s.json", path);
    (*env)->ReleaseStringUTFChars(env, input, path);
    jstring result = answer(env, name);
    free(name);
    return result;
}

JNIEXPORT jstring JNICALL Java_ad_mediation_getData_getFindDataV2(JNIEnv *env, jclass cls) {
    return answer(env, "find.json");
}

JNIEXPORT jobject JNICALL Java_ad_mediation_getData_getIndexListV2(JNIEnv *env, jclass cls) {
    size_t length;
    char *text = read_data(env, "index.tsv", &length);
    if (text == NULL) {
        return NULL;
    }
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, listClass, (*env)->GetMethodID(env, listClass, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    jclass fqdata = (*env)->FindClass(env, "ad/mediation/fqdata");
    jmethodID init = (*env)->GetMethodID(env, fqdata, "<init>",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;IILjava/lang/String;)V");
    char *next = text;
    while (next != NULL && *next != 0) {
        char *line = next;
        next = strchr(line, '\n');
        if (next != NULL) {
            *next++ = 0;
        }
        line[strcspn(line, "\r")] = 0;
        if (*line == 0 || *line == '#') {
            continue;
        }
        /* name, path, longName, mode, id, color */
        char *field[6];
        int count = 0;
        for (char *f = line; f != NULL && count < 6; count++) {
            field[count] = f;
            f = strchr(f, '\t');
            if (f != NULL) {
                *f++ = 0;
            }
        }
        if (count < 6) {
            free(text);
            return NULL;
        }
        jobject item = (*env)->NewObject(env, fqdata, init, utf8(env, field[0], strlen(field[0])),
                utf8(env, field[1], strlen(field[1])), utf8(env, field[2], strlen(field[2])), atoi(field[3]),
                atoi(field[4]), utf8(env, field[5], strlen(field[5])));
        (*env)->CallBooleanMethod(env, list, add, item);
        (*env)->DeleteLocalRef(env, item);
    }
    free(text);
    return list;
}
