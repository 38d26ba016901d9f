package com.galsario.remote.progress;

class STProgressState$1 implements Runnable {
	final STProgressState progressState;
	final Runnable runnable;

	STProgressState$1(STProgressState paramSTProgressState,
			Runnable paramRunnable) {
		this.progressState = paramSTProgressState;
		this.runnable = paramRunnable;
	}

	@Override
	public void run() {
		// A throwing step is printed and swallowed, leaving the transient state in place.
		try {
			this.runnable.run();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
}
