/*
 * Stand-in for libpdnsd-ctl.so, the pdnsd-ctl control client that proxy.PdnsdCtl runs
 * in-process to tell the pdnsd daemon new upstream servers. pdnsd-ctl is a one-shot command,
 * not a daemon: with no real pdnsd to talk to, pdnsdCtlMain returns 0 at once, and
 * Terminate and Reload have nothing to act on.
 */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_com_talsafen_sfly_proxy_PdnsdCtl_pdnsdCtlMain(JNIEnv *env, jclass clazz, jobjectArray args)
{
	return 0;
}

JNIEXPORT void JNICALL
Java_com_talsafen_sfly_proxy_PdnsdCtl_Terminate(JNIEnv *env, jclass clazz)
{
}

JNIEXPORT void JNICALL
Java_com_talsafen_sfly_proxy_PdnsdCtl_Reload(JNIEnv *env, jclass clazz)
{
}
