/*
 * Stand-in for libpdnsd.so, the pdnsd DNS proxy daemon that proxy.DnsProxy runs in-process.
 * The daemon is not rebuilt: pdnsdMain blocks until Terminate is called and returns 0, and
 * Reload wakes nothing.
 */
#include <jni.h>
#include <pthread.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cond = PTHREAD_COND_INITIALIZER;
/* Bumped by each Terminate; a run waits for a Terminate made after it began. */
static unsigned long gen;

JNIEXPORT jint JNICALL
Java_com_talsafen_sfly_proxy_DnsProxy_pdnsdMain(JNIEnv *env, jclass clazz, jobjectArray argv)
{
	unsigned long start;

	pthread_mutex_lock(&lock);
	start = gen;
	while (start == gen)
		pthread_cond_wait(&cond, &lock);
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT void JNICALL
Java_com_talsafen_sfly_proxy_DnsProxy_Terminate(JNIEnv *env, jclass clazz)
{
	pthread_mutex_lock(&lock);
	gen++;
	pthread_cond_broadcast(&cond);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_talsafen_sfly_proxy_DnsProxy_Reload(JNIEnv *env, jclass clazz)
{
}
