package androidx.work.impl.utils.taskexecutor;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.work.impl.utils.SerialExecutorImpl;

import java.util.concurrent.Executor;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class d_2 implements c_2 {

    final Handler c;
    // Posts every task to the main thread
    private final Executor d = new Executor() {
        @Override
        public void execute(@NonNull Runnable runnable) {
            c.post(runnable);
        }
    };
    private final SerialExecutorImpl a;
    private final CoroutineDispatcher b;

    public d_2(@NonNull Executor executor) {
        // Handler on the main looper, so tasks passed to a() run on the main thread whatever
        // thread submits them.
        this.c = new Handler(Looper.getMainLooper());
        a = new SerialExecutorImpl(executor);
        // b is derived from a, so it must be created after a is assigned.
        b = ExecutorsKt.from(a);
    }

    @NonNull
    @Override
    public Executor a() {
        return d;
    }

    @Override
    @NonNull
    public CoroutineDispatcher b() {
        return b;
    }


    @Override
    public void d(Runnable runnable) {
        b_2.a(this, runnable);
    }

    @NonNull
    @Override
    public SerialExecutorImpl c() {
        return a;
    }

}
