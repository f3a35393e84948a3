package com.talsafen.sfly.net;

import com.talsafen.sfly.callback.AuthJsonListener;

import org.json.JSONObject;

/**
 * JSON request handler of the payment and unlock screens: the AuthJsonListener rules (type 10007,
 * code 102 clears the login).
 */
public class JsonRequestHandler extends AuthJsonListener {

    public JsonRequestHandler(RequestListener<JSONObject> listener) {
        // All behaviour comes from AuthJsonListener; this only fixes the listener type.
        super(listener);
    }
}
