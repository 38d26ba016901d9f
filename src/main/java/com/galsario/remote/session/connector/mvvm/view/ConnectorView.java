/*
 * Callback surface that ConnectorPresenter drives. It has one method per connect status, per
 * suspend reason group and per handled error code, and each method receives the ConnectResult that
 * led to it.
 */
package com.galsario.remote.session.connector.mvvm.view;

import androidx.annotation.NonNull;

import com.galsario.remote.session.connector.mvvm.model.ConnectResult;

public interface ConnectorView {
    void onCancelled(@NonNull ConnectResult data);

    void onRunning(@NonNull ConnectResult data);

    void onSuccess(@NonNull ConnectResult data);

    void onErrorCode100(@NonNull ConnectResult data);

    void onErrorCode101(@NonNull ConnectResult data);

    void onErrorCode102(@NonNull ConnectResult data);

    void onErrorCode103(@NonNull ConnectResult data);

    void onErrorCode104(@NonNull ConnectResult data);

    void onErrorCode105(@NonNull ConnectResult data);

    void onErrorCode106(@NonNull ConnectResult data);

    void onErrorCode401(@NonNull ConnectResult data);

    void onErrorCode200(@NonNull ConnectResult data);

    void onErrorCode201(@NonNull ConnectResult data);

    void onErrorCode203(@NonNull ConnectResult data);

    void onErrorCode204(@NonNull ConnectResult data);

    void onErrorCode205(@NonNull ConnectResult data);

    void onErrorCode206(@NonNull ConnectResult data);

    void onErrorCode300(@NonNull ConnectResult data);

    void onSuspendStateOne(@NonNull ConnectResult data);

    void onSuspendStateTwo(@NonNull ConnectResult data);

    /**
     * Reached for suspend reason 3, and also for reason 14 when the server's access flags have
     * flag 8 set.
     */
    void onSuspendStateThree(@NonNull ConnectResult data);

    void onSuspendStateFour(@NonNull ConnectResult data);

    void onSuspendStateFive(@NonNull ConnectResult data);

    void onSuspendStateSix(@NonNull ConnectResult data);

    void onSuspendStateSeven(@NonNull ConnectResult data);

    void onSuspendStateEight(@NonNull ConnectResult data);

    void onSuspendStateNine(@NonNull ConnectResult data);

    void onSuspendStateTen(@NonNull ConnectResult data);

    void onSuspendStateEleven(@NonNull ConnectResult data);

    /**
     * Shared by suspend reasons 12 and 13. There is no separate callback for 13.
     */
    void onSuspendStateTwelve(@NonNull ConnectResult data);

    void onSuspendStateFifteen(@NonNull ConnectResult data);

    void onErrorCodeTwo(@NonNull ConnectResult data);

    void onErrorCodeFive(@NonNull ConnectResult data);

    /**
     * Catch-all for error code 400, for error codes without their own method, and for suspend
     * reason 14 when flag 8 is not set. Implementations should not assume the result's status is
     * ERROR.
     */
    void onUnknownError(@NonNull ConnectResult data);

    void onErrorCode7(@NonNull ConnectResult data);

    void onErrorCode8(@NonNull ConnectResult data);

    void onErrorCode3(@NonNull ConnectResult data);

    void onErrorCode4(@NonNull ConnectResult data);

}
