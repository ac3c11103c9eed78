/*
 * Observes a raw HTTP response body, decrypts it and parses it into the type T chosen by the
 * subclass, then routes the result to onSuccess or to a two-string onError. Subscribing shows a
 * progress dialog through a handler. Completion or any error dismisses it, and cancelling the
 * dialog disposes the subscription. onNext first checks connectivity, then decrypts the body and
 * checks the common envelope through BaseResponse. It then deserializes the decrypted text into T,
 * using the type argument captured from the concrete subclass. Throwables are mapped to
 * user-facing messages and optional codes before they reach the abstract onError.
 */
package com.v.common.net;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.v.common.CommonApplication;
import com.v.common.data.UserProfileData;
import com.v.common.net.progress.ProgressCancelListener;
import com.v.common.net.progress.ProgressDialogHandler;
import com.v.common.util.GsonUtil;
import com.v.common.util.LogUtils;
import com.v.common.util.NetworkUtil;
import com.v.common.util.RsaUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.HttpException;

public abstract class CommonSubscriber<T> implements Observer<ResponseBody>, ProgressCancelListener {
    private Disposable d;

    private String TAG = CommonSubscriber.class.getSimpleName();
    /**
     * Stays null when showProgress is false, so every show and dismiss call becomes a no-op.
     */
    private ProgressDialogHandler mProgressDialogHandler;

    public abstract void onSuccess(T t);

    public abstract void onError(String msg, String code);

    public CommonSubscriber(Context context) {
        this(context, true, true);
    }

    public CommonSubscriber(Context context, boolean showProgress) {
        this(context, showProgress, true);
    }

    public CommonSubscriber(Context context, boolean showProgress, boolean cancel) {
        if(showProgress) {
            // The handler receives this listener, so cancelling the dialog reaches
            // onCancelProgress.
            mProgressDialogHandler = new ProgressDialogHandler(context, this, cancel);
        }
    }

    private void showProgressDialog() {
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG).sendToTarget();
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
            // Clearing the handler makes dismissal one-shot: a later onComplete or onError sends
            // no second message.
            mProgressDialogHandler = null;
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        this.d = d;
        showProgressDialog();
    }

    @Override
    public void onError(Throwable e) {
        Log.e("error", "Throwable-onError: " +e.getMessage());
        dismissProgressDialog();
        // Matched by message text before any type check; the throwable is then cast to
        // ResponeThrowable to read its code.
        if(e.getMessage() != null && e.getMessage().startsWith("java.io.IOException: unexpected end of stream on Connection")){
            LogUtils.e("IOException："+e.getMessage());
            ExceptionHandle.ResponeThrowable throwable = (ExceptionHandle.ResponeThrowable) e;
            onError("网络错误", ""+throwable.code);
        }else if (e instanceof UnknownHostException) {
            LogUtils.e("请打开网络");
            onError("请打开网络", "");
        } else if (e instanceof SocketTimeoutException) {
            LogUtils.e("网络错误");
            onError("网络错误", "");
        } else if (e instanceof ConnectException) {
            LogUtils.e("连接失败");
            onError("连接失败", "");
        } else if (e instanceof HttpException) {
            // A 429 gets a rate-limit message and any other status a generic network message; both
            // pass the status as the code string.
            if (((HttpException) e).code() == 429){
                onError("请求过于频繁，请稍后重试", ""+((HttpException) e).code());
            }else {
                LogUtils.e("网络错误");
                onError("网络错误", ""+((HttpException) e).code());
            }
        } else if (e instanceof ExceptionHandle.ResponeThrowable) {
            ExceptionHandle.ResponeThrowable throwable = (ExceptionHandle.ResponeThrowable) e;
            if(throwable.code == 429){
                onError("请求过于频繁，请稍后重试", ""+throwable.code);
            }else {
                onError(throwable.message, ""+throwable.code);
            }
        } else {
            LogUtils.e("请求失败");
            onError("请求失败", "");
        }
    }

    @Override
    public void onNext(ResponseBody responseBody) {
        // With no network, a NETWORD_ERROR throwable goes through onError(Throwable) and lands in
        // the ResponeThrowable branch. The caller therefore receives "无可用网络" with code "1002".
        if (!NetworkUtil.isNetworkAvailable(CommonApplication.Companion.getInstance())) {
            ExceptionHandle.ResponeThrowable exception = new ExceptionHandle.ResponeThrowable(new Exception(), ExceptionHandle.ERROR.NETWORD_ERROR);
            exception.message = "无可用网络";
            onError(exception);
            responseBody.close();
            return;
        }
        try {
            // The body can be read only once; it is decrypted before any JSON parsing.
            String response = responseBody.string();
            response = RsaUtils.dataDecrypt(response);
            LogUtils.e(TAG, "response-:" + response);
            BaseResponse baseResponse = GsonUtil.get(response, BaseResponse.class);
            if (baseResponse != null) {
                if (baseResponse.isOk()) {
                    Type type = getType();
                    // By default the whole decrypted text is parsed into T. The package-private
                    // hook lets a subclass in this package pass a narrower part instead.
                    String dataResponse = getParseDataFromResponse(response);
                    Gson gson = new Gson();
                    T t = gson.fromJson(dataResponse, type);
                    // A null parse result throws into the catch below. The exception matches no
                    // specific branch, so the caller gets "请求失败" with an empty code.
                    if (t != null) onSuccess(t);
                    else throw new RuntimeException("数据解析异常");
                }else{
                    // Code -1 triggers a logout carrying the server message instead of onError;
                    // onComplete still runs afterwards.
                    if(baseResponse.getCode() == -1){
                        UserProfileData.INSTANCE.logoutByException(baseResponse.getMsg());
                    }else {
                        onError(baseResponse.getMsg(), String.valueOf(baseResponse.getCode()));
                    }
                }
            } else throw new JSONException("解析异常");
            // Dismisses the dialog once each response is handled; a later onComplete finds the
            // handler null and does nothing.
            onComplete();
        } catch (Exception e) {
            e.printStackTrace();
            onError(e);
        } finally {
            // Runs on every path after the connectivity check, so the body is released even when
            // parsing throws.
            responseBody.close();
        }
    }

    /**
     * Requires a direct subclass with a concrete argument: new
     * CommonSubscriber<UserBean>(ctx){...} yields UserBean, while a raw subclass throws.
     */
    private Type getType() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof Class) {
            LogUtils.v("Missing type parameter.");
            throw new RuntimeException("须传入指定类型");
        }
        ParameterizedType subSuperclass = (ParameterizedType) superclass;
        return subSuperclass.getActualTypeArguments()[0];
    }

    @Override
    public void onComplete() {
        dismissProgressDialog();
    }

    @Override
    public void onCancelProgress() {
        // Assumes onSubscribe has already stored the Disposable.
        if (!d.isDisposed()) {
            d.dispose();
        }
    }

    String getParseDataFromResponse(String response) {
        return response;
    }
}
