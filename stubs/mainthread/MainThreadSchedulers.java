package mainthread;

import reactive.TaskScheduler;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The app's main-thread scheduler, on RxAndroid 1's.
 */
public class MainThreadSchedulers {
    public static TaskScheduler mainThread() {
        return new TaskScheduler(AndroidSchedulers.mainThread());
    }
}
