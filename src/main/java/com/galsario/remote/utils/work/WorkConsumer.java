/*
 * Callback that receives a Worker of type T to act on.
 */
package com.galsario.remote.utils.work;

import androidx.work.Worker;

public interface WorkConsumer<T extends Worker> {
    void apply(T consumer);
}
