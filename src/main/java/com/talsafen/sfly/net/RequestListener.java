package com.talsafen.sfly.net;

import com.talsafen.sfly.callback.ResultCallback;

/**
 * The result callback under the name the payment and unlock screens use.
 */
public interface RequestListener<T> extends ResultCallback<T> {
}
