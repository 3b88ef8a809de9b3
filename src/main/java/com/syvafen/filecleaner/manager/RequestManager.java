/*
 * Singleton that runs RxJava requests with the application's IO scheduler. call subscribes on that
 * scheduler and delivers results on the Android main thread. getBaseResponseTransformer maps a
 * BaseResponse down to its data through ResponseDataFunction, for callers that want only the
 * payload.
 */
package com.syvafen.filecleaner.manager;

import com.syvafen.filecleaner.MintsApplication;
import com.syvafen.filecleaner.mvp.model.BaseResponse;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import transform.ResponseDataFunction;

public class RequestManager {
    private static RequestManager instance;
    private MintsApplication application;

    private RequestManager(MintsApplication application) {
        this.application = application;
    }

    /**
     * Only the first call's application is kept; later calls return the same instance whatever
     * they pass.
     */
    public static synchronized RequestManager getInstance(MintsApplication application) {
        if (instance != null) {
            return instance;
        }
        instance = new RequestManager(application);
        return instance;
    }

    /**
     * Raw and built once, then returned for every T; type erasure lets one instance serve all
     * payload types.
     */
    private Observable.Transformer baseResponseTransformer = null;

    public <T> Observable.Transformer<BaseResponse<T>, T> getBaseResponseTransformer() {
        if (baseResponseTransformer != null) {
            return baseResponseTransformer;
        }
        baseResponseTransformer = new Observable.Transformer() {
            @Override
            public Object call(Object observable) {
                return ((Observable) observable).map(new ResponseDataFunction<>());
            }
        };
        return baseResponseTransformer;
    }

    final Observable.Transformer dataTransformer = new Observable.Transformer() {
        @Override
        public Object call(Object obj) {
            Scheduler scheduler = application.getApiScheduler();
            // Work and unsubscription both run on the IO scheduler, and callbacks arrive on the
            // main thread so subscribers can update views.
            return ((Observable) obj).subscribeOn(scheduler).unsubscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread());
        }
    };

    /**
     * 发起请求
     */
    public Subscription call(Observable observable, Subscriber subscriber) {
        // Threading is applied, and the subscriber receives the whole BaseResponse: every caller
        // reads its status and message as well as its data.
        return observable.compose(dataTransformer).subscribe(subscriber);
    }

}
