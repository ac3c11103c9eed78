/*
 * Two transformers meant for compose on request observables: one switches threads and the other
 * turns every error into ExceptionHandle's type.
 */
package com.v.common.net;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Describe:请求的线程切换和错误转换
 */
public class CommonObservable {

    /**
     * 请求在io线程，结果回到主线程
     */
    public static <T> ObservableTransformer<T, T> schedulersTransformer() {
        // The work runs on the io scheduler and results arrive on the main thread, so subscribers
        // can update views.
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 所有错误转成ResponeThrowable，交给CommonSubscriber.onError处理
     */
    public static <T> ObservableTransformer<T, T> transformer() {
        // The original throwable is replaced by whatever ExceptionHandle.handleException returns.
        return upstream -> upstream.onErrorResumeNext(
                (Throwable throwable) -> Observable.<T>error(ExceptionHandle.handleException(throwable)));
    }
}
