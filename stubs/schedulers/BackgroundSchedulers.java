package schedulers;

import reactive.TaskScheduler;
import rx.schedulers.Schedulers;

/**
 * The app's background scheduler, on RxJava 1's IO scheduler.
 */
public class BackgroundSchedulers {
    public static TaskScheduler background() {
        return new TaskScheduler(Schedulers.io());
    }
}
