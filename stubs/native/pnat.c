/*
 * Stand-in for libpnat.so, the native packet/NAT engine: the TUN packet handler
 * (vpn.TunPacketHandler), the UDP hook (vpn.UdpHookHandler), its TCP socket cache
 * (vpn.TcpSocketCache) and error counters (vpn.ErrorStorage), and the proxy daemons it links
 * (proxy.SocksClient and proxy.Core redsocks, proxy.Core 3proxy, proxy.SSLocal ss-local).
 * The device and daemons are not rebuilt: each handler/main call blocks until its stop call and
 * then returns (0 for the mains), reloads wake nothing, the cache holds no entry and the counters
 * are left as the Java side set them. Only 3proxy's SOCKS5 part, which PC sharing runs, is
 * written: threeProxyMain reads the "socks -p<port>" line of the config file named by argv[1],
 * serves SOCKS5 (no authentication, CONNECT to an IPv4 address or a domain name) on that port
 * and relays each connection both ways until threeProxyTerminate; then it closes the port and
 * its connections and returns 0.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <netdb.h>
#include <netinet/in.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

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

/* proxy.Core 3proxy: its SOCKS5 server */

/* Written to by threeProxyTerminate; the listener and every relay poll its read end. */
static int stop_pipe[2] = {-1, -1};

__attribute__((constructor)) static void open_stop_pipe(void)
{
	pipe(stop_pipe);
}

static int read_full(int fd, unsigned char *buf, size_t len)
{
	size_t got = 0;
	while (got < len) {
		ssize_t n = read(fd, buf + got, len - got);
		if (n <= 0)
			return -1;
		got += n;
	}
	return 0;
}

static int write_full(int fd, const unsigned char *buf, size_t len)
{
	while (len > 0) {
		ssize_t n = write(fd, buf, len);
		if (n <= 0)
			return -1;
		buf += n;
		len -= n;
	}
	return 0;
}

/* The greeting and the CONNECT request; returns the connected target's socket, or -1. */
static int socks5_connect(int client)
{
	unsigned char buf[262], reply[10] = {5, 1, 0, 1};
	char host[256], port[8];
	struct addrinfo hints, *res, *ai;
	int target = -1;

	if (read_full(client, buf, 2) || buf[0] != 5 || read_full(client, buf + 2, buf[1]))
		return -1;
	if (!memchr(buf + 2, 0, buf[1])) {
		write_full(client, (unsigned char *) "\5\377", 2);
		return -1;
	}
	if (write_full(client, (unsigned char *) "\5\0", 2) || read_full(client, buf, 4) || buf[0] != 5)
		return -1;
	if (buf[3] == 1) {
		if (read_full(client, buf + 4, 6))
			return -1;
		inet_ntop(AF_INET, buf + 4, host, sizeof(host));
		snprintf(port, sizeof(port), "%d", buf[8] << 8 | buf[9]);
	} else if (buf[3] == 3) {
		if (read_full(client, buf + 4, 1) || read_full(client, buf + 5, buf[4] + 2))
			return -1;
		memcpy(host, buf + 5, buf[4]);
		host[buf[4]] = 0;
		snprintf(port, sizeof(port), "%d", buf[5 + buf[4]] << 8 | buf[6 + buf[4]]);
	} else {
		reply[1] = 8; /* address type not supported */
		write_full(client, reply, sizeof(reply));
		return -1;
	}
	if (buf[1] != 1) {
		reply[1] = 7; /* command not supported */
		write_full(client, reply, sizeof(reply));
		return -1;
	}
	memset(&hints, 0, sizeof(hints));
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(host, port, &hints, &res) == 0) {
		for (ai = res; ai && target < 0; ai = ai->ai_next) {
			target = socket(ai->ai_family, SOCK_STREAM, 0);
			if (target >= 0 && connect(target, ai->ai_addr, ai->ai_addrlen) < 0) {
				close(target);
				target = -1;
			}
		}
		freeaddrinfo(res);
	}
	if (target < 0) {
		reply[1] = 5; /* connection refused */
		write_full(client, reply, sizeof(reply));
		return -1;
	}
	reply[1] = 0;
	if (write_full(client, reply, sizeof(reply))) {
		close(target);
		return -1;
	}
	return target;
}

static void *relay(void *arg)
{
	int client = (int) (long) arg, target = socks5_connect(client);
	unsigned char buf[16384];

	if (target >= 0) {
		struct pollfd fds[3] = {{client, POLLIN}, {target, POLLIN}, {stop_pipe[0], POLLIN}};
		for (;;) {
			if (poll(fds, 3, -1) < 0 || fds[2].revents)
				break;
			int from = fds[0].revents ? 0 : 1;
			if (!fds[from].revents)
				continue;
			ssize_t n = read(fds[from].fd, buf, sizeof(buf));
			if (n <= 0 || write_full(fds[1 - from].fd, buf, n))
				break;
		}
		close(target);
	}
	close(client);
	return NULL;
}

static int config_port(const char *path)
{
	char line[256];
	int port = -1;
	FILE *f = fopen(path, "r");

	if (!f)
		return -1;
	while (port < 0 && fgets(line, sizeof(line), f)) {
		char *p = strstr(line, "-p");
		if (strncmp(line, "socks", 5) == 0 && p)
			port = atoi(p + 2);
	}
	fclose(f);
	return port;
}

JNIEXPORT jint JNICALL
Java_com_talsafen_sfly_proxy_Core_threeProxyMain(JNIEnv *env, jclass clazz, jobjectArray argv)
{
	struct sockaddr_in addr;
	int one = 1, port = -1, server;
	char c;

	if ((*env)->GetArrayLength(env, argv) > 1) {
		jstring arg = (*env)->GetObjectArrayElement(env, argv, 1);
		const char *path = (*env)->GetStringUTFChars(env, arg, NULL);
		port = config_port(path);
		(*env)->ReleaseStringUTFChars(env, arg, path);
	}
	if (port <= 0 || port > 65535)
		return 1;
	/* a run waits for a Terminate made after it began: earlier ones are drained */
	while (poll(&(struct pollfd){stop_pipe[0], POLLIN}, 1, 0) > 0 && read(stop_pipe[0], &c, 1) == 1)
		;
	server = socket(AF_INET, SOCK_STREAM, 0);
	setsockopt(server, SOL_SOCKET, SO_REUSEADDR, &one, sizeof(one));
	memset(&addr, 0, sizeof(addr));
	addr.sin_family = AF_INET;
	addr.sin_addr.s_addr = htonl(INADDR_ANY);
	addr.sin_port = htons(port);
	if (server < 0 || bind(server, (struct sockaddr *) &addr, sizeof(addr)) < 0 || listen(server, 16) < 0) {
		if (server >= 0)
			close(server);
		return 1;
	}
	for (;;) {
		struct pollfd fds[2] = {{server, POLLIN}, {stop_pipe[0], POLLIN}};
		if (poll(fds, 2, -1) < 0 || fds[1].revents)
			break;
		int client = accept(server, NULL, NULL);
		pthread_t thread;
		if (client >= 0 && pthread_create(&thread, NULL, relay, (void *) (long) client) == 0)
			pthread_detach(thread);
		else if (client >= 0)
			close(client);
	}
	close(server);
	return 0;
}

JNIEXPORT void JNICALL
Java_com_talsafen_sfly_proxy_Core_threeProxyTerminate(JNIEnv *env, jclass clazz)
{
	if (stop_pipe[1] >= 0)
		write(stop_pipe[1], "x", 1);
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
