package reactive;

import rx.Scheduler;

/**
 * The app's name for an RxJava 1 scheduler: hands its work on to the scheduler it wraps.
 */
public class TaskScheduler extends Scheduler {
    private final Scheduler scheduler;

    public TaskScheduler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public Worker createWorker() {
        return scheduler.createWorker();
    }
}
