/*
 * Stand-in for com.hisign.http.okhttp.callback.UploadCallback (a private okhttp-utils style
 * library, not published). HttpUploader calls these on the main thread.
 */
package com.hisign.http.okhttp.callback;

import com.squareup.okhttp.Request;

public interface UploadCallback {
	/** request is null when the request could not be built (for example a bad url). */
	void onError(Request request, Exception e);

	void onResponse(String response);
}
