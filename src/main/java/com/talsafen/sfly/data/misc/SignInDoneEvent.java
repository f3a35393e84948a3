package com.talsafen.sfly.data.misc;

/**
 * EventBus event: the daily sign-in succeeded.
 */
public class SignInDoneEvent {
}
