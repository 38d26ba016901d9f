package androidx.work.impl.utils.taskexecutor;

import androidx.annotation.NonNull;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

public final class b_2 {

   // Runs the task on the task executor's serial executor
   public final static void a(c_2 taskExecutor, @NonNull Runnable runnable) {
      SerialExecutor executor = taskExecutor.c();
      executor.execute(runnable);
   }

   @NonNull
   public static final CoroutineDispatcher b(c_2 taskExecutor) {
      // Not cached: ExecutorsKt.from is called on every call, unlike d_2.b(), which returns one
      // stored value.
      return ExecutorsKt.from(taskExecutor.c());
   }
}
