/*
 * Runs a Task as a Runnable and passes any Exception it throws to ErrorHandler.
 */
package task;

public final class TaskRunnable implements Runnable{
    public final Task task;

    public TaskRunnable(final Task task) {
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            Task.execute(this.task);
        } catch(final Exception e) {
            // Only Exception is caught, so an Error still propagates to the running thread.
            ErrorHandler.handle(e);
        }
    }
}
