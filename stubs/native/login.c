/*
 * Stand-in for liblogin.so, the native sign-in client behind com.talsafen.sfly.manager.UserHandler.
 * Each native method of UserHandler forwards to the static Java method of the same name and
 * parameters in stubs.login.LoginClient, which does the account calls; its result is returned as it
 * is, and any Java exception stays pending, so it reaches the Java caller unchanged.
 */
#include <jni.h>

#define CLIENT "stubs/login/LoginClient"
#define BEAN(name) "Lcom/talsafen/sfly/data/bean/" name ";"
#define STR "Ljava/lang/String;"

/* Looks up LoginClient.name(sig); NULL with the Java exception pending when it is missing. */
static jmethodID client_method(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
	*cls = (*env)->FindClass(env, CLIENT);
	if (*cls == NULL)
		return NULL;
	return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

JNIEXPORT jstring JNICALL
Java_com_talsafen_sfly_manager_UserHandler_getDeviceUuid(JNIEnv *env, jclass clazz)
{
	jclass cls;
	jmethodID m = client_method(env, &cls, "getDeviceUuid", "()" STR);
	return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m);
}

JNIEXPORT void JNICALL
Java_com_talsafen_sfly_manager_UserHandler_clearUserInfo(JNIEnv *env, jobject self)
{
	jclass cls;
	jmethodID m = client_method(env, &cls, "clearUserInfo", "()V");
	if (m != NULL)
		(*env)->CallStaticVoidMethod(env, cls, m);
}

JNIEXPORT jobject JNICALL
Java_com_talsafen_sfly_manager_UserHandler_loginByEmail(JNIEnv *env, jobject self, jstring email, jstring psw)
{
	jclass cls;
	jmethodID m = client_method(env, &cls, "loginByEmail", "(" STR STR ")" BEAN("UserLoginToCBean"));
	return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m, email, psw);
}

JNIEXPORT jobject JNICALL
Java_com_talsafen_sfly_manager_UserHandler_loginByPhone(JNIEnv *env, jobject self, jstring phone, jstring psw)
{
	jclass cls;
	jmethodID m = client_method(env, &cls, "loginByPhone", "(" STR STR ")" BEAN("UserLoginToCBean"));
	return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m, phone, psw);
}

JNIEXPORT jobject JNICALL
Java_com_talsafen_sfly_manager_UserHandler_getLoginedUserInfo(JNIEnv *env, jobject self)
{
	jclass cls;
	jmethodID m = client_method(env, &cls, "getLoginedUserInfo", "()" BEAN("UserStatusToCBean"));
	return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m);
}

JNIEXPORT jobject JNICALL
Java_com_talsafen_sfly_manager_UserHandler_getUnloginedUserInfo(JNIEnv *env, jobject self)
{
	jclass cls;
	jmethodID m = client_method(env, &cls, "getUnloginedUserInfo", "()" BEAN("UserStatusToCBean"));
	return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m);
}

JNIEXPORT jobject JNICALL
Java_com_talsafen_sfly_manager_UserHandler_getUserInfo(JNIEnv *env, jobject self)
{
	jclass cls;
	jmethodID m = client_method(env, &cls, "getUserInfo", "()" BEAN("UserStatusToCBean"));
	return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m);
}

JNIEXPORT jobject JNICALL
Java_com_talsafen_sfly_manager_UserHandler_registerAccount(JNIEnv *env, jobject self, jstring phone,
		jstring psw, jstring phoneCountry, jstring code, jstring channel, jstring uuid)
{
	jclass cls;
	jmethodID m = client_method(env, &cls, "registerAccount",
			"(" STR STR STR STR STR STR ")" BEAN("UserRegisterToCBean"));
	return m == NULL ? NULL
			: (*env)->CallStaticObjectMethod(env, cls, m, phone, psw, phoneCountry, code, channel, uuid);
}

JNIEXPORT jobject JNICALL
Java_com_talsafen_sfly_manager_UserHandler_resetUserPassword(JNIEnv *env, jobject self, jstring phone,
		jstring psw, jstring phoneCountry, jstring code, jstring channel)
{
	jclass cls;
	jmethodID m = client_method(env, &cls, "resetUserPassword",
			"(" STR STR STR STR STR ")" BEAN("UserRegisterToCBean"));
	return m == NULL ? NULL
			: (*env)->CallStaticObjectMethod(env, cls, m, phone, psw, phoneCountry, code, channel);
}
