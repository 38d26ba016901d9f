/*
 * Carries only the Compose stability annotation and a zero stability field.
 */
package app.compose;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(
   parameters = 1
)
public final class ComposeStabilityFlags {
   public static final int $stable = 0;
}
