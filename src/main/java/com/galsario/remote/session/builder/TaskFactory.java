package com.galsario.remote.session.builder;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.task.RequestTask;

/**
 * Creates a RequestTask bound to the given BraravikClient.
 */
public interface TaskFactory {
    RequestTask createTask(BraravikClient braravikClient);
}
