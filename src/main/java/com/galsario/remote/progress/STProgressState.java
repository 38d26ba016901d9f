/*
 * Keeps a start/cancel/stop lifecycle as an Observable state machine whose hooks run off the
 * caller's thread. doStart, doCancel and doStop each check the current state under the lock, move
 * to an in-between state and submit a step to a shared thread pool. Each step calls the subclass
 * hook and sets the final state from its result. Observers are told of each real state change.
 */
package com.galsario.remote.progress;

import android.os.Bundle;

import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class STProgressState extends Observable {
	private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

	/**
	 * Shared by every instance; a cached pool lets a blocking onStart hold one thread without
	 * delaying other steps.
	 */
	private static ExecutorService sExecutor = Executors.newCachedThreadPool();

	/**
	 * Volatile so getState and isState, which take no lock, see changes made on the executor
	 * thread.
	 */
	private volatile State mState = State.ST_UNKNOWN;

	private Future<?> mFuture;

	protected void submit(final Runnable runnable) {

		mFuture = sExecutor.submit(new GuardedStep(this, runnable));

	}

	public void cancel() {
		if (mFuture != null) {
			// Passing true interrupts a running step, so a hook blocked in a wait gets an
			// InterruptedException.
			mFuture.cancel(true);
			mFuture = null;
		}
	}

	/**
	 * Starts only from STOPPED or UNKNOWN; for example, a second call while STARTING or STARTED is
	 * ignored.
	 */
	public synchronized void doStart(final Bundle options) {
		if (this.isState(State.ST_STOPPED)
				|| this
						.isState(State.ST_UNKNOWN)) {
			this.setState(State.ST_STARTING);
			submit(new StartStep(this, options));
		}
	}

	public synchronized void doCancel() {
		if (this.isState(State.ST_STARTING)) {
			this
					.setState(State.ST_CANCELING);
			submit(new CancelStep(this));
		}
	}

	public synchronized void doStop() {
		if (isState(State.ST_STARTED)) {
			this
					.setState(State.ST_STOPPING);
			this.submit(new StopStep(this));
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

	public State getState() {
		return mState;
	}

	public boolean isState(State state) {
		return mState.equals(state);
	}

	/**
	 * Notifies only on a real change, on the calling thread, which for steps is the pool thread.
	 */
	final synchronized void setState(State state) {
		if (!mState.equals(state)) {
			mState = state;
			this.setChanged();
			this.notifyObservers(mState);
		}
	}

	@Override
	public void setChanged() {
		// Public here, unlike Observable's, so owners can force a notification of the current
		// state.
		super.setChanged();
	}

	public enum State {
		ST_UNKNOWN,
		ST_STARTED,
		ST_STOPPED,
		ST_STARTING,
		ST_CANCELING,
		ST_STOPPING;
	}

	private static class GuardedStep implements Runnable {
		final STProgressState progressState;
		final Runnable runnable;

		GuardedStep(STProgressState progressState,
				Runnable runnable) {
			this.progressState = progressState;
			this.runnable = runnable;
		}

		@Override
		public void run() {
			try {
				this.runnable.run();
			} catch (Exception e) {
				// An exception from a hook is printed and dropped, so the state stays at its
				// in-between value.
				e.printStackTrace();
			}
		}
	}

	private static class StartStep implements Runnable {
		final STProgressState progressState;
		final Bundle bundle;

		StartStep(STProgressState progressState, Bundle bundle) {
			this.progressState = progressState;
			this.bundle = bundle;
		}

		@Override
		public void run() {
			this.progressState
					.setState(this.progressState.onStart(this.bundle) ? State.ST_STARTED
							: State.ST_STOPPED);
		}
	}

	private static class CancelStep implements Runnable {
		final STProgressState progressState;

		CancelStep(STProgressState progressState) {
			this.progressState = progressState;
		}

		@Override
		public void run() {
			// If onCancel returns false, the state stays CANCELING.
			if (this.progressState.onCancel())
				this.progressState.setState(State.ST_STOPPED);
		}
	}

	private static class StopStep implements Runnable {
		final STProgressState progressState;

		StopStep(STProgressState progressState) {
			this.progressState = progressState;
		}

		@Override
		public void run() {
			// A failed stop returns to STARTED rather than STOPPED.
			this.progressState
					.setState(this.progressState.onStop() ? State.ST_STOPPED
							: State.ST_STARTED);
		}
	}
}
