/*
 * Keeps one lazily created RequestManager per process, which owns a Volley RequestQueue, a
 * BitmapLruCache and an ImageLoader built from the two. getInstance constructs it from the
 * application context, and initialize fills all three fields. addQueue sets a retry policy and
 * enqueues the request. getVolleyCache reads a request's stored entry from the queue's cache and
 * parses it as JSON. Queue access goes through ensureRequestQueue, which rebuilds the static queue
 * under the class lock if it is null.
 */
package com.talsafen.sfly.network;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.talsafen.sfly.SFlyApplication;

import org.json.JSONObject;

public class RequestManager {

    private volatile static RequestManager instance = null;
    private volatile static RequestQueue requestQueue;
    private ImageLoader.ImageCache imageCache;
    private ImageLoader imageLoader;

    protected RequestManager(Context context){
        initialize(context);
    }

    public static RequestManager getInstance(){
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from building two managers.
        if (instance == null){
            synchronized (RequestManager.class){
                if (instance == null){
                    instance = new RequestManager(SFlyApplication.getInstance().getAppContext());
                }
            }
        }

        return instance;
    }

    /**
     * Returns the static field as is, without the null check that getCache and addQueue get from
     * ensureRequestQueue.
     */
    public RequestQueue getRequestQueue1() {
            return requestQueue;
    }

    private void initialize(Context context){
        requestQueue = Volley.newRequestQueue(context, 10);
        imageCache = new BitmapLruCache();
        imageLoader = new ImageLoader(requestQueue, imageCache);
    }

    private RequestQueue ensureRequestQueue(){
        if (requestQueue == null) {
            synchronized (RequestManager.class){
                if (requestQueue == null ){
                    requestQueue = Volley
                            .newRequestQueue(SFlyApplication.getInstance().getApplicationContext(), 10);
                }
            }
        }

        return requestQueue;
    }

    public Cache getCache (){
        return ensureRequestQueue().getCache();
    }

    /**
     * 将请求添加到请求队列
     * @param request
     */
    public void addQueue(Request<?> request){
        // 5000 ms first timeout, up to 3 retries and a backoff multiplier of 1.0: Volley adds
        // timeout times multiplier after each failure, so the attempts wait 5000, 10000, 20000 and
        // 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        ensureRequestQueue().add(request);
    }

    public void addQueue(Request<?> request, int timeOut, int maxNumRetries){
        request.setRetryPolicy(new DefaultRetryPolicy(timeOut, maxNumRetries, 1.0F));
        ensureRequestQueue().add(request);
    }

    /**
     * 获取缓存
     * @param request
     * @return
     */
    public JSONObject getVolleyCache(Request<?> request) {
        Cache.Entry cache = null;
        NetworkResponse response = null;
        String strJson = "";
        try{
            // Looks up the entry under the request's cache key. A missing entry returns null, and
            // any failure while decoding or parsing is printed and also yields null.
            cache = ensureRequestQueue().getCache().get(request.getCacheKey());
            if (cache != null){
                response = new NetworkResponse(cache.data, cache.responseHeaders);
                // Decodes the body bytes with the charset named in the stored Content-Type header.
                strJson = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                return new JSONObject(strJson);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }


    public ImageLoader.ImageCache getImageCache() {
        return imageCache;
    }

    public ImageLoader getImageLoader(){
        return imageLoader;
    }

}
