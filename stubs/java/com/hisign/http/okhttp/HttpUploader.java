/*
 * Stand-in for com.hisign.http.okhttp.HttpUploader (a private okhttp-utils style library, not
 * published): a multipart POST upload over OkHttp 2.7.5, used as
 * HttpUploader.post().addFile(name, fileName, file).url(url).headers(map).addHeader(k, v)
 * .build().execute(callback). The reply body goes to onResponse for a 2xx status, anything else
 * to onError; both are delivered on the main thread.
 */
package com.hisign.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.hisign.http.okhttp.callback.UploadCallback;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpUploader {
	private static final OkHttpClient client = new OkHttpClient();

	public static PostBuilder post() {
		return new PostBuilder();
	}

	public static class PostBuilder {
		private final List<String[]> fileNames = new ArrayList<String[]>();
		private final List<File> files = new ArrayList<File>();
		private final Headers.Builder headers = new Headers.Builder();
		private String url;

		public PostBuilder addFile(String name, String fileName, File file) {
			fileNames.add(new String[]{name, fileName});
			files.add(file);
			return this;
		}

		public PostBuilder url(String url) {
			this.url = url;
			return this;
		}

		public PostBuilder headers(Map<String, String> map) {
			for (Map.Entry<String, String> e : map.entrySet()) {
				headers.set(e.getKey(), e.getValue());
			}
			return this;
		}

		public PostBuilder addHeader(String name, String value) {
			headers.add(name, value);
			return this;
		}

		public UploadCall build() {
			return new UploadCall(this);
		}
	}

	public static class UploadCall {
		private final PostBuilder builder;

		UploadCall(PostBuilder builder) {
			this.builder = builder;
		}

		private Request buildRequest() {
			MultipartBuilder body = new MultipartBuilder().type(MultipartBuilder.FORM);
			for (int i = 0; i < builder.files.size(); i++) {
				String[] names = builder.fileNames.get(i);
				String type = URLConnection.guessContentTypeFromName(names[1]);
				body.addFormDataPart(names[0], names[1], RequestBody.create(
						MediaType.parse(type != null ? type : "application/octet-stream"), builder.files.get(i)));
			}
			return new Request.Builder().url(builder.url).headers(builder.headers.build())
					.post(body.build()).build();
		}

		public void execute(final UploadCallback callback) {
			final Handler mainHandler = new Handler(Looper.getMainLooper());
			final Request request;
			try {
				request = buildRequest();
			} catch (final RuntimeException e) {
				deliverError(mainHandler, callback, null, e);
				return;
			}
			client.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Request failed, IOException e) {
					deliverError(mainHandler, callback, failed, e);
				}

				@Override
				public void onResponse(Response response) {
					try {
						final String text = response.body().string();
						if (!response.isSuccessful()) {
							deliverError(mainHandler, callback, request, new IOException("HTTP " + response.code() + ": " + text));
							return;
						}
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onResponse(text);
							}
						});
					} catch (IOException e) {
						deliverError(mainHandler, callback, request, e);
					}
				}
			});
		}

		private static void deliverError(Handler mainHandler, final UploadCallback callback, final Request request, final Exception e) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onError(request, e);
				}
			});
		}
	}
}
