package reactive;

import rx.Subscription;

/**
 * The app's name for an RxJava 1 Subscription: hands on to the one it wraps.
 */
public class StreamSubscription implements Subscription {
    private final Subscription subscription;

    public StreamSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    @Override
    public void unsubscribe() {
        subscription.unsubscribe();
    }

    @Override
    public boolean isUnsubscribed() {
        return subscription.isUnsubscribed();
    }
}
