package com.talsafen.sfly.callback;

import com.android.volley.VolleyError;

/**
 * 结果返回
 */
public interface ResultCallback<T> {
    /**
     * 请求成功，返回结果
     * 
     * @param result
     *            通过网络返回的结果
     */
    void onSuccess(T result,int type);
    /**
     * 请求失败
     * 
     * @param error
     *            异常的详细信息
     * @param msg
     *            错误提示
     */
    void onFail(VolleyError error, String msg,int type);
}
