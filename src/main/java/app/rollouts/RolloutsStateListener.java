/*
 * Callback taking a non-null rollouts config state string and the new RolloutsState.
 */
package app.rollouts;

import androidx.annotation.NonNull;

import com.google.firebase.remoteconfig.interop.rollouts.RolloutsState;

public interface RolloutsStateListener {

  void onRolloutsStateChanged(@NonNull String rolloutsConfigState, @NonNull RolloutsState newState);
}
