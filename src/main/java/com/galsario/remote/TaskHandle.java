/*
 * Wraps a RequestTask so callers can start it with a result callback, cancel it, or reach the task
 * itself; TaskHandleImpl turns the task's listener events into Result objects.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.braravik.task.RequestTask;

public interface TaskHandle<T> {
    void subscribe(ResultCallback<T> callback);

    void cancel();

    RequestTask task();

    interface ResultCallback<T> {
        void onResult(Result<T> result);
    }

    class TaskHandleImpl<T> implements TaskHandle<T> {
        private final RequestTask task;

        public static TaskHandleImpl create(@NonNull RequestTask task) {
            return new TaskHandleImpl(task);
        }

        @Override
        public void subscribe(ResultCallback<T> callback) {
            // Each subscribe call starts the task with a new listener, and events whose result
            // flag is false are ignored. Only state 2 counts as success; every other state becomes
            // an error that carries that state as its code.
            task.startWithListener((task, state, result) -> {
                if (!result) {
                    return;
                }

                if (2 == state) {
                    deliverSuccess(task, callback);
                } else {
                    deliverError(task, state, callback);
                }
            });
        }

        @Override
        public void cancel() {
            task.cancel();
        }

        protected void deliverError(@NonNull RequestTask task, int code, @Nullable ResultCallback<T> callback) {
            if (callback != null) {
                // The task's current state is passed as the error object, and the listener's state
                // number is passed as errorCode.
                callback.onResult(Result.errorWithCode(task.getState(), code));
            }
        }

        protected void deliverSuccess(@NonNull RequestTask task, @Nullable ResultCallback<T> callback) {
            if (callback != null) {
                // The last response's data is cast to T without a check, so a wrong type fails
                // only where the caller uses it.
                callback.onResult(Result.<T>success((T) task.getLastResponse().getData()));
            }
        }

        @Override
        public RequestTask task() {
            return task;
        }

        private TaskHandleImpl(@NonNull RequestTask task) {
            this.task = task;
        }

        /**
         * Unlike the static create, this factory returns a typed TaskHandleImpl<T>.
         */
        public static class Factory<T> {
            public TaskHandleImpl<T> create(@NonNull RequestTask task) {
                return new TaskHandleImpl<>(task);
            }
        }
    }
}
