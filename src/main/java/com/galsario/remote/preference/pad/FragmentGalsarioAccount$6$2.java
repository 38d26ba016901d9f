package com.galsario.remote.preference.pad;

import android.content.DialogInterface;

import com.galsario.remote.serverlist.ServerListFilter;

class FragmentGalsarioAccount$6$2 implements android.content.DialogInterface.OnClickListener {
    final FragmentGalsarioAccount$6 dialogFragment;

    FragmentGalsarioAccount$6$2(FragmentGalsarioAccount$6 fragment) {
        super();
        dialogFragment = fragment;
    }

    /**
     * Runs only on OK. The account fragment must still be attached, because clearAll is given its
     * activity.
     */
    @Override
    public void onClick(DialogInterface dialog, int chosenOption) {
        //clear the osc list
        ServerListFilter.getInstance(dialogFragment.accountFragment.getActivity()).clearAll();
    }
}
