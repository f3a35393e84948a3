/*
 * Stand-in for libpnat.so, the native packet/NAT engine: the TUN packet handler
 * (vpn.TunPacketHandler), the UDP hook (vpn.UdpHookHandler), its TCP socket cache
 * (vpn.TcpSocketCache) and error counters (vpn.ErrorStorage), and the proxy daemons it links
 * (proxy.SocksClient and proxy.Core redsocks, proxy.Core 3proxy, proxy.SSLocal ss-local).
 * The device and daemons are not rebuilt: each handler/main call blocks until its stop call and
 * then returns (0 for the mains), reloads wake nothing, the cache holds no entry and the counters
 * are left as the Java side set them.
 */
#include <jni.h>
#include <pthread.h>

/* One blocking loop: a run waits until a stop call made after it began. */
struct loop {
	pthread_mutex_t lock;
	pthread_cond_t cond;
	unsigned long gen;
};

#define LOOP_INIT { PTHREAD_MUTEX_INITIALIZER, PTHREAD_COND_INITIALIZER, 0 }

static struct loop tun_loop = LOOP_INIT;
static struct loop udp_loop = LOOP_INIT;
static struct loop redsocks_loop = LOOP_INIT;
static struct loop three_proxy_loop = LOOP_INIT;
static struct loop sslocal_loop = LOOP_INIT;

static void loop_run(struct loop *l)
{
	unsigned long gen;

	pthread_mutex_lock(&l->lock);
	gen = l->gen;
	while (gen == l->gen)
		pthread_cond_wait(&l->cond, &l->lock);
	pthread_mutex_unlock(&l->lock);
}

static void loop_stop(struct loop *l)
{
	pthread_mutex_lock(&l->lock);
	l->gen++;
	pthread_cond_broadcast(&l->cond);
	pthread_mutex_unlock(&l->lock);
}

/* vpn.TunPacketHandler */

JNIEXPORT void JNICALL
Java_com_talsafen_sfly_vpn_TunPacketHandler_createGlobalRef(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL
Java_com_talsafen_sfly_vpn_TunPacketHandler_handleTun(JNIEnv *env, jobject self, jint tunFd)
{
	loop_run(&tun_loop);
}

JNIEXPORT void JNICALL
Java_com_talsafen_sfly_vpn_TunPacketHandler_stopServer(JNIEnv *env, jobject self)
{
	loop_stop(&tun_loop);
}

/* vpn.UdpHookHandler */

JNIEXPORT void JNICALL
Java_com_talsafen_sfly_vpn_UdpHookHandler_handleUDP(JNIEnv *env, jobject self, jint tunnelFd)
{
	loop_run(&udp_loop);
}

JNIEXPORT void JNICALL
Java_com_talsafen_sfly_vpn_UdpHookHandler_stopServer(JNIEnv *env, jobject self)
{
	loop_stop(&udp_loop);
}

/* vpn.TcpSocketCache: no connection is intercepted, so no key has an entry. */

JNIEXPORT jlong JNICALL
Java_com_talsafen_sfly_vpn_TcpSocketCache_getCacheEntry(JNIEnv *env, jclass clazz, jint entryId)
{
	return 0;
}

/* vpn.ErrorStorage: no native errors are counted; the array keeps what Java put there. */

JNIEXPORT void JNICALL
Java_com_talsafen_sfly_vpn_ErrorStorage_updateNativeCounters(JNIEnv *env, jclass clazz, jintArray nativeCounters)
{
}

/* proxy.SocksClient and proxy.Core share the one redsocks of this library. */

JNIEXPORT jint JNICALL
Java_com_talsafen_sfly_proxy_SocksClient_redsocksMain(JNIEnv *env, jclass clazz, jobjectArray argv)
{
	loop_run(&redsocks_loop);
	return 0;
}

JNIEXPORT void JNICALL
Java_com_talsafen_sfly_proxy_SocksClient_redsocksTerminate(JNIEnv *env, jclass clazz)
{
	loop_stop(&redsocks_loop);
}

JNIEXPORT void JNICALL
Java_com_talsafen_sfly_proxy_SocksClient_redsocksReload(JNIEnv *env, jclass clazz)
{
}

JNIEXPORT jint JNICALL
Java_com_talsafen_sfly_proxy_Core_redsocksMain(JNIEnv *env, jclass clazz, jobjectArray argv)
{
	loop_run(&redsocks_loop);
	return 0;
}

JNIEXPORT void JNICALL
Java_com_talsafen_sfly_proxy_Core_redsocksTerminate(JNIEnv *env, jclass clazz)
{
	loop_stop(&redsocks_loop);
}

JNIEXPORT void JNICALL
Java_com_talsafen_sfly_proxy_Core_redsocksReload(JNIEnv *env, jclass clazz)
{
}

/* proxy.Core 3proxy */

JNIEXPORT jint JNICALL
Java_com_talsafen_sfly_proxy_Core_threeProxyMain(JNIEnv *env, jclass clazz, jobjectArray argv)
{
	loop_run(&three_proxy_loop);
	return 0;
}

JNIEXPORT void JNICALL
Java_com_talsafen_sfly_proxy_Core_threeProxyTerminate(JNIEnv *env, jclass clazz)
{
	loop_stop(&three_proxy_loop);
}

JNIEXPORT void JNICALL
Java_com_talsafen_sfly_proxy_Core_threeProxyReload(JNIEnv *env, jclass clazz)
{
}

/* proxy.SSLocal ss-local */

JNIEXPORT jint JNICALL
Java_com_talsafen_sfly_proxy_SSLocal_sslocalMain(JNIEnv *env, jclass clazz, jobjectArray argv)
{
	loop_run(&sslocal_loop);
	return 0;
}

JNIEXPORT void JNICALL
Java_com_talsafen_sfly_proxy_SSLocal_Terminate(JNIEnv *env, jclass clazz)
{
	loop_stop(&sslocal_loop);
}

JNIEXPORT void JNICALL
Java_com_talsafen_sfly_proxy_SSLocal_Reload(JNIEnv *env, jclass clazz)
{
}
