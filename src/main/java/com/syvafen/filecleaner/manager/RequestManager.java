package com.syvafen.filecleaner.manager;

import com.syvafen.filecleaner.MintsApplication;
import com.syvafen.filecleaner.mvp.model.BaseResponse;

import mainthread.MainThreadSchedulers;

import reactive.Stream;
import reactive.StreamSubscriber;
import reactive.StreamSubscription;
import reactive.TaskScheduler;

import transform.ResponseDataFunction;

public class RequestManager {
    private static RequestManager instance;
    private MintsApplication application;

    private RequestManager(MintsApplication application) {
        this.application = application;
    }

    /**
     * The first caller's application is kept, and the argument is ignored on later calls.
     */
    public static synchronized RequestManager getInstance(MintsApplication application) {
        if (instance != null) {
            return instance;
        }
        instance = new RequestManager(application);
        return instance;
    }

    /**
     * Cached as a raw type so one instance serves every T; the cast to the typed transformer is
     * unchecked.
     */
    private Stream.Transformer baseResponseTransformer = null;

    public <T> Stream.Transformer<BaseResponse<T>, T> getBaseResponseTransformer() {
        if (baseResponseTransformer != null) {
            return baseResponseTransformer;
        }
        baseResponseTransformer = new Stream.Transformer() {
            @Override
            public Object call(Object observable) {
                return ((Stream) observable).map(new ResponseDataFunction<>());
            }
        };
        return baseResponseTransformer;
    }

    final Stream.Transformer dataTransformer = new Stream.Transformer() {
        @Override
        public Object call(Object obj) {
            TaskScheduler config = application.getApiConfig();
            // Work and unsubscription run on the app's background scheduler, and results are
            // delivered on the main thread.
            return ((Stream) obj).subscribeOn(config).unsubscribeOn(config).observeOn(MainThreadSchedulers.mainThread());
        }
    };

    /**
     * 发起请求
     */
    public StreamSubscription call(Stream observable, StreamSubscriber subscriber) {
        // Threading is applied, and the subscriber receives the whole BaseResponse: every caller
        // reads its status and message as well as its data.
        return observable.compose(dataTransformer).subscribe(subscriber);
    }

}
