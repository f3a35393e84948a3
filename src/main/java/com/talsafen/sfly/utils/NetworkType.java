/*
 * Seven constants naming kinds of network connection: mobile generations, WiFi, VPN and unknown.
 */
package com.talsafen.sfly.utils;

public enum NetworkType {
    MOBILE,
    MOBILE_2G,
    MOBILE_3G,
    MOBILE_4G,
    WIFI,
    VPN,
    UNKNOWN
}
