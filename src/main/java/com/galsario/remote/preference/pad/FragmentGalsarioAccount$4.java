package com.galsario.remote.preference.pad;

import android.preference.PreferenceActivity;
import android.view.View;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.progress.STLoginAgent;
import com.galsario.remote.utils.NetworkHelper;

class FragmentGalsarioAccount$4 implements View.OnClickListener {
    final FragmentGalsarioAccount accountFragment;

    FragmentGalsarioAccount$4(FragmentGalsarioAccount fragment) {
        super();
        accountFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Same gate as the shop link: network connected and no login required, else dialog 27.
        if (NetworkHelper.isNetworkConnected(accountFragment.accountInfoLink.getContext()) && !STLoginAgent.isLoginRequired()) {
            // The cast holds only when the host is a PreferenceActivity. The target fragment is
            // named by a class string, so renaming FragmentAccountInfo must update it.
            PreferenceActivity preferenceactivity =
                    (PreferenceActivity) accountFragment.getActivity();
            preferenceactivity.startPreferencePanel("com.galsario.remote.preference.pad.FragmentAccountInfo", null, R.string.settings_header_account_info, null, null, 0);
        } else {
            accountFragment.getActivity().showDialog(27);
        }
    }
}
