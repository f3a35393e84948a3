/*
 * Marker type without fields, so an instance carries nothing but its class.
 */
package com.talsafen.sfly.data.misc;

public class UserStatusEvent {
}
