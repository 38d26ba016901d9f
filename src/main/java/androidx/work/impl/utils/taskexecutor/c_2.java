package androidx.work.impl.utils.taskexecutor;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.concurrent.Executor;

import kotlinx.coroutines.CoroutineDispatcher;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface c_2 {


    @NonNull
    Executor a();

    @NonNull
    CoroutineDispatcher b();


    /**
     * d_2 implements this by running the task on the executor from c(), not on a().
     */
    public void d(@NonNull Runnable runnable);

    @NonNull
    SerialExecutor c();
}
