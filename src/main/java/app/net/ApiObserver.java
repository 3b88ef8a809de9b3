/*
 * Turns an RxJava Subscriber's callbacks into this app's two hooks, onError and onComplete, which
 * subclasses override. Every failure is wrapped in the network library's Throwable with a code and
 * a message. Subclasses get each result through onNext, which stays as Subscriber defines it.
 */
package app.net;

import com.syvafen.library.net.neterror.Throwable;

import java.io.IOException;

import retrofit2.HttpException;
import rx.Subscriber;

/**
 * Receives one server answer: onNext with the whole BaseResponse, then onComplete; or onError
 * with the failure.
 */
public abstract class ApiObserver<T> extends Subscriber<T> {

    /**
     * Overload taking the library's Throwable; the final onError below always reaches this one,
     * never the raw one.
     */
    public void onError(Throwable e) {
    }

    public void onComplete() {
    }

    @Override
    public final void onError(java.lang.Throwable e) {
        if (e instanceof HttpException) {
            // An HTTP failure keeps its status code, which also goes into the message.
            onError(new Throwable(e, ((HttpException) e).code(), "服务器错误 " + ((HttpException) e).code()));
        } else if (e instanceof IOException) {
            // Network I/O failures and all other errors get code -1.
            onError(new Throwable(e, -1, "网络连接失败"));
        } else {
            // String.valueOf turns a null message into the text "null".
            onError(new Throwable(e, -1, String.valueOf(e.getMessage())));
        }
    }

    @Override
    public final void onCompleted() {
        onComplete();
    }
}
