/*
 * Accepts a cloud API request and returns a Future for its run.
 */
package com.galsario.remote.cloud2.executor;

import java.util.concurrent.Future;

import com.galsario.remote.cloud2.api.request.CloudApiRequest;

public interface IBraravikExecutor {

	Future<?> submit(CloudApiRequest request);
}
