package com.talsafen.sfly.data.misc;

/**
 * EventBus event: the VIP information changed and the home screen should redraw it.
 */
public class VipInfoEvent {
}
