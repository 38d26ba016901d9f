package androidx.work.impl.utils.taskexecutor;

import java.util.concurrent.Executor;

/**
 * Executor plus one boolean query, C3: work-runtime's SerialExecutor (hasPendingTasks), which
 * c_2.c() returns.
 */
public interface a_2 extends Executor {
    boolean C3();
}
