package com.galsario.remote.preference.pad;

import android.view.View;

import com.galsario.remote.utils.Common;

class FragmentGalsarioAccount$2 implements View.OnClickListener {
    final FragmentGalsarioAccount accountFragment;

    FragmentGalsarioAccount$2(FragmentGalsarioAccount fragment) {
        super();
        accountFragment = fragment;
    }

    /**
     * Sign-out clears the cloud temp password and restarts to login. The fragment is removed last
     * because the earlier steps still need its activity.
     */
    @Override
    public void onClick(View view) {
        Common.setTempPassword(accountFragment.preferences, null);
        Common.restartToLogin(accountFragment.getActivity(), true, false);
        accountFragment.getActivity().getFragmentManager().beginTransaction().remove(accountFragment).commit();
    }
}
