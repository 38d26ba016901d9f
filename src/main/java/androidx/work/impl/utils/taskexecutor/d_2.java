package androidx.work.impl.utils.taskexecutor;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.work.impl.utils.M_2;

import java.util.concurrent.Executor;

import kotlinx.coroutines.z0_2;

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
    private final M_2 a;
    private final kotlinx.coroutines.M_2 b;

    public d_2(@NonNull Executor executor) {
        // Handler on the main looper, so tasks passed to a() run on the main thread whatever
        // thread submits them.
        this.c = new Handler(Looper.getMainLooper());
        a = new M_2(executor);
        // b is derived from a, so it must be created after a is assigned.
        b = z0_2.c(a);
    }

    @NonNull
    @Override
    public Executor a() {
        return d;
    }

    @Override
    @NonNull
    public kotlinx.coroutines.M_2 b() {
        return b;
    }


    @Override
    public void d(Runnable runnable) {
        b_2.a(this, runnable);
    }

    @NonNull
    @Override
    public M_2 c() {
        return a;
    }

}
