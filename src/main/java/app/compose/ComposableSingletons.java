/*
 * Holds one eagerly created instance behind a private constructor, alongside a Compose stability
 * field set to zero.
 */
package app.compose;

import androidx.compose.runtime.internal.StabilityInferred;

import annotations.NonNull;

@StabilityInferred(
   parameters = 1
)
public final class ComposableSingletons {
   public static final int $stable = 0;
   @NonNull
   public static final ComposableSingletons INSTANCE = new ComposableSingletons();

   private ComposableSingletons() {
   }
}
