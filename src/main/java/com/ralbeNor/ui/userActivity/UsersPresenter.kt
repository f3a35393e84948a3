/*
 * Loads the user's account status, profile and share data, and shows the profile and avatar on the
 * user screen. subscribe starts status, share and profile requests, picking the token or uuid
 * variant by whether a token is stored, and shows or clears the user at once from cached login
 * state. The status and profile responses write into the LoginState singleton, and the share
 * response builds shareBean. The profile response posts MSG_GET_INFO_OK to mHandler, which
 * refreshes the user and avatar. Avatar updates go to the view through Rx chains kept in
 * mCompositeDisposable, which unsubscribe clears.
 */
package com.ralbeNor.ui.userActivity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.android.volley.VolleyError
import com.android.volley.toolbox.ImageLoader
import com.talsafen.sfly.callback.AuthJsonListener
import com.talsafen.sfly.callback.ResultCallback
import com.talsafen.sfly.callback.UserStatusListener
import com.talsafen.sfly.data.bean.ShareIdBean
import com.talsafen.sfly.data.bean.UserStatusBean
import com.talsafen.sfly.manager.LoginState
import com.talsafen.sfly.manager.UserApi
import com.talsafen.sfly.manager.UserHandler
import com.talsafen.sfly.network.RequestManager
import com.talsafen.sfly.ui.LoginActivity
import com.talsafen.sfly.ui.ShareIDActivity
import com.talsafen.sfly.utils.CommonUtils
import com.talsafen.sfly.utils.Logger2
import com.talsafen.sfly.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import org.json.JSONObject

class UsersPresenter internal constructor(
        private val mView: UsersContract.View
) : UsersContract.Presenter {
    private var shareBean: ShareIdBean? = null
    private val mView1: Void? = null
    private val MSG_GET_INFO_OK = 0
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the presenter, so
     * profile updates posted from callback reach the view on that thread. Messages with any other
     * what value are ignored.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_GET_INFO_OK -> {
                    if (LoginState.getInstance().isLoginStatus) {
                        mView.showUser()
                    }
                    // optString yields an empty string for a missing headimgurl, so a profile
                    // without an icon URL skips the avatar reload.
                    if (!TextUtils.isEmpty(LoginState.getInstance().userIcon)) {
                        setUserHead()
                    }
                }
            }
        }
    }

    /**
     * Kotlin runs initializers in declaration order. This block runs after mHandler exists but
     * before mCompositeDisposable and the three listeners below are set, so setPresenter must not
     * call back into the presenter synchronously.
     */
    init {
        mView.setPresenter(this)
    }

    private val mCompositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * A null result is ignored. A logged-in user gets VIP, unlock and timer fields copied, and a
     * guest gets only uuidLife and timer.
     */
    private val usercallback = UserStatusListener(object : ResultCallback<UserStatusBean> {
        override fun onSuccess(result: UserStatusBean?, code: Int) {
            result?.let {
                if (LoginState.getInstance().isLoginStatus) {
                    LoginState.getInstance().vipLife = it.vipLife
                    LoginState.getInstance().setIsVip(it.isVip)
                    LoginState.getInstance().isUnlocked = it.isUnlocked
                    LoginState.getInstance().timer = it.time
                } else {
                    LoginState.getInstance().uuidLife = it.uuidLife
                    LoginState.getInstance().timer = it.time
                }
            }
        }

        override fun onFail(error: VolleyError?, ret: String, code: Int) {

        }

    }, true)

    /**
     * Logged-out users go to the login screen with a custom transition and return early. Otherwise
     * the share screen receives shareBean, which is still null if no share response has succeeded
     * yet.
     */
    override fun jumpShareActivity(context: Activity) {
        if (!LoginState.getInstance().isLoginStatus) {
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.activity_start, R.anim.activity_stay)
            return
        }
        val intent = Intent(context, ShareIDActivity::class.java)
        intent.putExtra("SHAREBEAN", shareBean)
        context.startActivity(intent)
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so a missing token selects the uuid-only
     * status request. The same token test picks the share request below.
     */
    override fun subscribe() {
        if (!TextUtils.isEmpty(LoginState.getInstance().token))
            UserHandler().getUserStatus(LoginState.getInstance().uuid, LoginState.getInstance().token, usercallback)
        else
            UserHandler().getUserStatusUUID(LoginState.getInstance().uuid, usercallback)
        if (LoginState.getInstance().isLoginStatus) {
            mView.showUser()
        } else {
            mView.clearUser()
            clearUserIcon()
        }

        if (!TextUtils.isEmpty(LoginState.getInstance().token))
            UserApi.getShareUser(getShareCallback)
        else
            UserApi.getShareUnUser(getShareCallback)
        // This runs with the cached userIcon, before getPersonalInfo replies. The reply later
        // triggers a second load through mHandler.
        setUserHead()
        UserApi.getPersonalInfo(callback)
        if (!CommonUtils.isMIUI() && !CommonUtils.isHUAWEI()) {
            mView.clearMIHUA()
        }
    }

    /**
     * A logged-out user gets the icon cleared without any network call.
     */
    private fun setUserHead() {
        if (!LoginState.getInstance().isLoginStatus) {
            clearUserIcon()
            return
        }
        val imageLoader = RequestManager.getInstance().imageLoader

        imageLoader.get(LoginState.getInstance().userIcon, object : ImageLoader.ImageListener {
            override fun onErrorResponse(error: VolleyError) {
                clearUserIcon()
            }

            override fun onResponse(response: ImageLoader.ImageContainer, isImmediate: Boolean) {
                Logger2.logI("response.bitmap" + response.bitmap)
                // Volley's ImageLoader calls onResponse immediately with a null bitmap on a cache
                // miss, then again once loaded. The icon is therefore cleared first and shown on
                // the second call.
                if (response.bitmap == null) {
                    clearUserIcon()
                } else {
                    showUserIcon(response.bitmap)
                }
            }
        })
    }

    /**
     * Only the Rx chains from clearUserIcon and showUserIcon are disposed. Pending network
     * callbacks and queued mHandler messages are not affected.
     */
    override fun unsubscribe() {
        mCompositeDisposable.clear()
    }


    /**
     * Missing keys become empty strings in LoginState. The view update is deferred to mHandler
     * rather than done inside this callback.
     */
    internal var callback = AuthJsonListener(object : ResultCallback<JSONObject> {
        override fun onSuccess(result: JSONObject?, code: Int) {
            result?.let {
                LoginState.getInstance().userID = it.optString("id")
                LoginState.getInstance().userIcon = it.optString("headimgurl")
                LoginState.getInstance().nickName = it.optString("nickname")
                LoginState.getInstance().userGender = it.optString("sex")
                mHandler.sendEmptyMessage(MSG_GET_INFO_OK)
            }
        }

        override fun onFail(error: VolleyError?, ret: String, code: Int) {
        }

    })

    override fun destroy() {
    }

    /**
     * Missing fields fall back to 0 for the counts and days, false for is_open, and an empty
     * string for the strings.
     */
    internal var getShareCallback = AuthJsonListener(object : ResultCallback<JSONObject> {
        override fun onSuccess(result: JSONObject, code: Int) {
            val shareIdBean = ShareIdBean()
            shareIdBean.count = result.optLong("count", 0)
            shareIdBean.days_des = result.optLong("days_des", 0)
            shareIdBean.days_src = result.optLong("days_src", 0)
            shareIdBean.code = result.optString("code")
            shareIdBean.is_open = result.optBoolean("is_open", false)
            shareIdBean.ad_url = result.optString("ad_url")
            shareIdBean.ad_vnet_url = result.optString("ad_vnet_url", "")
            // shareBean is assigned only here. Until a share response succeeds, jumpShareActivity
            // passes null and the share screen requests the code itself.
            shareBean = shareIdBean
        }

        override fun onFail(error: VolleyError?, ret: String, code: Int) {
        }
    })

    override fun clearUserIcon() {
        // subscribeOn(mainThread) makes fromCallable run mView.clearUserIcon on the main thread,
        // while the log consumers run on an io thread. Each call adds another disposable that
        // stays until unsubscribe.
        val userIconDisposable = Observable.fromCallable { mView.clearUserIcon(); true }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .subscribe(Consumer<Boolean> { b -> Logger2.logI("clear user icon true") },
                        Consumer<Throwable> { throwable -> Logger2.logI("clear user icon false") })
        mCompositeDisposable.add(userIconDisposable)
    }

    override fun showUserIcon(bitmap: Bitmap) {
        // The bitmap is already loaded, so just emits it at once. observeOn(mainThread) delivers
        // it to the view on the main thread, and errors are only printed.
        val disposable = Observable.just(bitmap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Bitmap> { user_icon -> mView.showUserIcon(user_icon) },
                        Consumer<Throwable> { throwable -> throwable.printStackTrace() })

        mCompositeDisposable.add(disposable)
    }

}
