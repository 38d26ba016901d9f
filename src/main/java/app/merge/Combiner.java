package app.merge;

import androidx.annotation.Nullable;

/**
 * Combines an input with a result.
 *
 * @param <TInput> the input type, which is also the returned type
 * @param <TResult> the result type
 */
public interface Combiner<TInput, TResult> {
  /**
   * @param input the input
   * @param result the result
   * @return the combined value, possibly null
   */
  @Nullable
  TInput combine(TInput input, TResult result);
}
