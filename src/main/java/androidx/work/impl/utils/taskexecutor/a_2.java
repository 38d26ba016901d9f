package androidx.work.impl.utils.taskexecutor;

import java.util.concurrent.Executor;

/**
 * Executor plus one boolean query, C3; c_2.c() returns this type.
 */
public interface a_2 extends Executor {
    boolean C3();
}
