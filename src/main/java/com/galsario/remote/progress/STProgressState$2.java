package com.galsario.remote.progress;

import android.os.Bundle;

class STProgressState$2 implements Runnable {
	final STProgressState progressState;
	final Bundle bundle;

	STProgressState$2(STProgressState paramSTProgressState, Bundle paramBundle) {
		this.progressState = paramSTProgressState;
		this.bundle = paramBundle;
	}

	@Override
	public void run() {
		// onStart's result picks the end state: true gives ST_STARTED and false gives ST_STOPPED.
		this.progressState
				.setState(this.progressState.onStart(this.bundle) ? STProgressState$State.ST_STARTED
						: STProgressState$State.ST_STOPPED);
	}
}
