package com.galsario.remote.preference.pad;

import android.view.View;

class FragmentGalsarioAccount$5 implements View.OnClickListener {
    final FragmentGalsarioAccount accountFragment;

    FragmentGalsarioAccount$5(FragmentGalsarioAccount fragment) {
        super();
        accountFragment = fragment;
    }

    /**
     * Only opens the confirmation dialog. Clearing happens in the OK handler.
     */
    @Override
    public void onClick(View view) {
        accountFragment.showClearAllDialog();
    }
}
