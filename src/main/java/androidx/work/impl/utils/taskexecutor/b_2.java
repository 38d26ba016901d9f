package androidx.work.impl.utils.taskexecutor;

import androidx.annotation.NonNull;

import kotlinx.coroutines.M_2;
import kotlinx.coroutines.z0_2;

public final class b_2 {

   // Runs the task on the task executor's serial executor
   public final static void a(c_2 taskExecutor, @NonNull Runnable runnable) {
      a_2 executor = taskExecutor.c();
      executor.execute(runnable);
   }

   @NonNull
   public static final M_2 b(c_2 taskExecutor) {
      // Not cached: z0_2.c is called on every call, unlike d_2.b(), which returns one stored
      // value.
      return z0_2.c(taskExecutor.c());
   }
}
