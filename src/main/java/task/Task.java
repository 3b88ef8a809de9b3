package task;

/**
 * A piece of work that TaskRunnable runs.
 */
public interface Task {
    void run() throws Exception;

    /**
     * Rethrows whatever run throws. The caller decides what to do with it.
     */
    static void execute(Task task) throws Exception {
        task.run();
    }
}
