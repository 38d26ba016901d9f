package com.galsario.remote.preference.pad;

import com.galsario.remote.progress.STProgressState;
import com.galsario.remote.progress.ProgressListener;

//implement the listener
class FragmentGalsarioAccount$7 extends ProgressListener {
    final FragmentGalsarioAccount accountFragment;

    FragmentGalsarioAccount$7(FragmentGalsarioAccount fragment) {
        super();
        accountFragment = fragment;
    }

    /**
     * Each state change is logged, then handed to the UI thread. The fragment must still have an
     * activity, which removing the observer in onStop keeps true.
     */
    @Override
    protected void onStateChanged(STProgressState.State state, int i, String s, String s1, String s2) {
        FragmentGalsarioAccount.logger.trace("state:{}", state);
        accountFragment.getActivity().runOnUiThread(new LoginStateRunnable(accountFragment, state));
    }
}
