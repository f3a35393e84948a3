/*
 * Stands in for the Android device's TUN driver under Robolectric (test side): the shadow of
 * VpnService.Builder (src/test/java/com/talsafen/sfly/ShadowVpnBuilder.java) opens /dev/net/tun
 * and this attaches that descriptor to a new tunN interface with the builder's address and MTU,
 * and brings it up, as a device's establish() does. No route is added. The interface lives while
 * the descriptor is open.
 */
#include <jni.h>
#include <string.h>
#include <unistd.h>
#include <sys/ioctl.h>
#include <sys/socket.h>
#include <net/if.h>
#include <linux/if_tun.h>
#include <netinet/in.h>
#include <arpa/inet.h>

JNIEXPORT jstring JNICALL
Java_com_talsafen_sfly_ShadowVpnBuilder_attach(JNIEnv *env, jclass cls, jint fd, jint mtu, jstring address)
{
	struct ifreq ifr;
	memset(&ifr, 0, sizeof ifr);
	ifr.ifr_flags = IFF_TUN | IFF_NO_PI;
	strncpy(ifr.ifr_name, "tun%d", IFNAMSIZ - 1);
	if (ioctl(fd, TUNSETIFF, &ifr) < 0)
		return NULL;
	int s = socket(AF_INET, SOCK_DGRAM, 0);
	if (s < 0)
		return NULL;
	ifr.ifr_mtu = mtu;
	int ok = ioctl(s, SIOCSIFMTU, &ifr) == 0;
	struct sockaddr_in *sin = (struct sockaddr_in *) &ifr.ifr_addr;
	memset(sin, 0, sizeof *sin);
	sin->sin_family = AF_INET;
	const char *a = (*env)->GetStringUTFChars(env, address, NULL);
	inet_pton(AF_INET, a, &sin->sin_addr);
	(*env)->ReleaseStringUTFChars(env, address, a);
	ok = ok && ioctl(s, SIOCSIFADDR, &ifr) == 0;
	ok = ok && ioctl(s, SIOCGIFFLAGS, &ifr) == 0;
	ifr.ifr_flags |= IFF_UP | IFF_RUNNING;
	ok = ok && ioctl(s, SIOCSIFFLAGS, &ifr) == 0;
	close(s);
	return ok ? (*env)->NewStringUTF(env, ifr.ifr_name) : NULL;
}
