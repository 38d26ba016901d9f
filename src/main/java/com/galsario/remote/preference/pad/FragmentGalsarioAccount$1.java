package com.galsario.remote.preference.pad;

import android.view.View;

/**
 * Reconnect button handler. It calls login on the shared agent, passing true.
 */
class FragmentGalsarioAccount$1 implements View.OnClickListener {
    final FragmentGalsarioAccount accountFragment;

    FragmentGalsarioAccount$1(FragmentGalsarioAccount fragment) {
        super();
        accountFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        FragmentGalsarioAccount.loginAgent.login(true);
    }
}
