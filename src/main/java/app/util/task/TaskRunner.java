package app.util.task;

import androidx.annotation.WorkerThread;

/**
 * Runs a task and returns its result.
 */
@WorkerThread
public interface TaskRunner {
    <T>
    T runTask(Task<T> task);

    /**
     * A task to run with return value
     * @param <T> type of the result
     */
    interface Task<T> {
        /**
         * Declares no checked exceptions, so a task must handle its own.
         */
        T call();
    }
}
