package com.talsafen.sfly.net;

import com.talsafen.sfly.callback.PlainJsonListener;

import org.json.JSONObject;

/**
 * Verification-code request handler: the PlainJsonListener rules (type 10002).
 */
public class VerifyCodeRequestHandler extends PlainJsonListener {

    public VerifyCodeRequestHandler(RequestListener<JSONObject> listener) {
        // Adds nothing to PlainJsonListener; only the listener type is fixed.
        super(listener);
    }
}
