/*
 * Callback contract that hands each new, non-null state value to a listener.
 */
package app.listener;

import androidx.annotation.NonNull;

public interface StateListener<StateT> {
    void onStateChanged(@NonNull StateT state);
}
