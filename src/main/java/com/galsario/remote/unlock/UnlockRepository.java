/*
 * Contract for unlocking with an email and password, reporting progress through a single callback:
 * onLoading first, then one of success, failure or cancel.
 */
package com.galsario.remote.unlock;

public interface UnlockRepository {

    void unlock(String email, String password);

    void setCallback(UnlockCallback callback);

    interface UnlockCallback {
        void onLoading();

        void onSuccess(UnlockResult result);

        void onFailure(UnlockResult result);

        void onCancel();
    }
}
