/*
 * Base for HTTP executors. It holds a per-instance enabled flag, host and path set by setConfig,
 * and runs work on one cached thread pool that every instance and subclass shares. Subclasses
 * implement executeRequest, using submit to run work off the caller's thread and toHttpResult to
 * turn a caught Throwable into an outcome. The debug and verbose flags are static, so setting them
 * affects all executors.
 */
package com.galsario.remote.tracking.executor;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/*
 * StHttpExecutor
 * - HTTP request and response handling
 */
public abstract class StHttpExecutor{
	protected static boolean debugEnabled;
	protected static boolean verboseEnabled;

	private final static String TAG 					= "ST-Tracking";
	private final static boolean LOG_ENABLED 			= true;

	/*
	 * Keep this field static
	 */
	private static ExecutorService executorService = Executors.newCachedThreadPool();

	private boolean enabled = false;
	private String host;
	private String path;
	
	/**
	 * Only the latest submit is tracked, and a new submit replaces it, so cancel cannot reach
	 * earlier tasks.
	 */
	private Future<?> pendingTask;

	public void setConfig(boolean enabled, String host, String path) {
		this.enabled = enabled;
		this.host = host;
		this.path = path;
	}

	protected boolean isEnabled() {
		return enabled;
	}

	protected String getHost() {
		return host;
	}

	protected String getPath() {
		return path;
	}

	protected void submit(final Runnable runnable) {
		pendingTask = executorService.submit(new Runnable() {
			public void run() {
				try {
					runnable.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void cancel() {
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		} 
	}

	public abstract void executeRequest(final StHttpRequest stHttpRequest,
			final StHttpExecutor$OnHttpResponseListener listener);

	/*
	 * Helper
	 */
	protected StHttpExecutor$StHttpResult toHttpResult(Throwable t) {
		StHttpExecutor$StHttpResult result = StHttpExecutor$StHttpResult.RESULT_UNKNOWN;

		// Walks the whole cause chain, and the deepest matching cause wins. A RuntimeException
		// wrapping a SocketTimeoutException gives RESULT_TIMEOUT. An InterruptedIOException
		// wrapping a plain IOException gives RESULT_FAILED. No IOException in the chain, or a null
		// argument, leaves RESULT_UNKNOWN.
		Throwable root = t;
		while (root != null) {
			if (root instanceof IOException)
				result = StHttpExecutor$StHttpResult.RESULT_FAILED;

			if (root instanceof InterruptedIOException)
				result = StHttpExecutor$StHttpResult.RESULT_TIMEOUT;

			root = root.getCause();
		}

		return result;
	}
	
	public static void setDebugEnabled(boolean debugEnabled) {
		StHttpExecutor.debugEnabled = debugEnabled;
	}
	
	public static void setVerboseEnabled(boolean verboseEnabled) {
		StHttpExecutor.verboseEnabled = verboseEnabled;
	}
}
