package com.galsario.remote.progress;

class STProgressState$4 implements Runnable {
	final STProgressState progressState;

	STProgressState$4(STProgressState paramSTProgressState) {
		this.progressState = paramSTProgressState;
	}

	@Override
	public void run() {
		// A false onStop returns the state to ST_STARTED.
		this.progressState
				.setState(this.progressState.onStop() ? STProgressState$State.ST_STOPPED
						: STProgressState$State.ST_STARTED);
	}
}
