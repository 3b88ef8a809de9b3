package reactive;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Func1;

/**
 * The app's name for an RxJava 1 Observable: each operator hands on to the Observable it wraps.
 */
public class Stream<T> {
    private final Observable<T> observable;

    public Stream(Observable<T> observable) {
        this.observable = observable;
    }

    /** Turns one Stream into another, as Observable.Transformer does. */
    public interface Transformer<T, R> extends Func1<Stream<T>, Stream<R>> {
    }

    public <R> Stream<R> map(Func1<? super T, ? extends R> function) {
        return new Stream<>(observable.map(function));
    }

    public Stream<T> subscribeOn(Scheduler scheduler) {
        return new Stream<>(observable.subscribeOn(scheduler));
    }

    public Stream<T> unsubscribeOn(Scheduler scheduler) {
        return new Stream<>(observable.unsubscribeOn(scheduler));
    }

    public Stream<T> observeOn(Scheduler scheduler) {
        return new Stream<>(observable.observeOn(scheduler));
    }

    @SuppressWarnings("unchecked")
    public <R> Stream<R> compose(Transformer<? super T, ? extends R> transformer) {
        return (Stream<R>) ((Transformer<T, R>) transformer).call(this);
    }

    public StreamSubscription subscribe(StreamSubscriber<? super T> subscriber) {
        return new StreamSubscription(observable.subscribe(subscriber));
    }
}
