package com.galsario.remote.progress;

import android.os.Bundle;

import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Observable state machine. Each command acts only from its allowed state, sets a transient state
 * at once and finishes on a shared cached thread pool.
 */
public class STProgressState extends Observable {
	private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

	private static ExecutorService sExecutor = Executors.newCachedThreadPool();

	private volatile STProgressState$State mState = STProgressState$State.ST_UNKNOWN;

	private Future<?> mFuture;

	protected void submit(final Runnable runnable) {

		// Only the latest future is kept, so cancel affects only the last submitted step.
		mFuture = sExecutor.submit(new STProgressState$1(this, runnable));

	}

	public void cancel() {
		if (mFuture != null) {
			mFuture.cancel(true);
			mFuture = null;
		}
	}

	/**
	 * Repeated starts while starting or started are ignored.
	 */
	public synchronized void doStart(final Bundle options) {
		if (this.isState(STProgressState$State.ST_STOPPED)
				|| this
						.isState(STProgressState$State.ST_UNKNOWN)) {
			this.setState(STProgressState$State.ST_STARTING);
			submit(new STProgressState$2(this, options));
		}
	}

	public synchronized void doCancel() {
		if (this.isState(STProgressState$State.ST_STARTING)) {
			this
					.setState(STProgressState$State.ST_CANCELING);
			submit(new STProgressState$3(this));
		}
	}

	public synchronized void doStop() {
		if (isState(STProgressState$State.ST_STARTED)) {
			this
					.setState(STProgressState$State.ST_STOPPING);
			this.submit(new STProgressState$4(this));
		}
	}

	protected boolean onStart(Bundle bundle) {
		return true;
	}

	protected boolean onCancel() {
		return true;
	}

	protected boolean onStop() {
		return true;
	}

	public STProgressState$State getState() {
		return mState;
	}

	public boolean isState(STProgressState$State state) {
		return mState.equals(state);
	}

	/**
	 * Observers hear only real changes, on whichever thread sets the state.
	 */
	final synchronized void setState(STProgressState$State state) {
		if (!mState.equals(state)) {
			mState = state;
			this.setChanged();
			this.notifyObservers(mState);
		}
	}

	/**
	 * Public so STLoginAgent can re-announce an unchanged state.
	 */
	@Override
	public void setChanged() {
		super.setChanged();
	}
}
