package reactive;

import rx.Subscriber;

/**
 * The app's name for an RxJava 1 Subscriber.
 */
public abstract class StreamSubscriber<T> extends Subscriber<T> {
}
