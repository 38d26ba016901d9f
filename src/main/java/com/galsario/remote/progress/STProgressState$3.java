package com.galsario.remote.progress;

class STProgressState$3 implements Runnable {
	final STProgressState progressState;

	STProgressState$3(STProgressState paramSTProgressState) {
		this.progressState = paramSTProgressState;
	}

	@Override
	public void run() {
		// A false onCancel leaves the state at ST_CANCELING.
		if (this.progressState.onCancel())
			this.progressState.setState(STProgressState$State.ST_STOPPED);
	}
}
