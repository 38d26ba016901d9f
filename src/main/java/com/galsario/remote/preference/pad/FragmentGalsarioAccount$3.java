package com.galsario.remote.preference.pad;

import android.content.Intent;
import android.view.View;

import com.galsario.remote.iap.IAPShopViewPagerActivity;
import com.galsario.remote.progress.STLoginAgent;
import com.galsario.remote.utils.NetworkHelper;

class FragmentGalsarioAccount$3 implements View.OnClickListener {
    final FragmentGalsarioAccount accountFragment;

    FragmentGalsarioAccount$3(FragmentGalsarioAccount fragment) {
        super();
        accountFragment = fragment;
    }

    /**
     * The shop opens only with a network connection and no pending login. Otherwise the host
     * activity shows dialog 27.
     */
    @Override
    public void onClick(View view) {
        if (NetworkHelper.isNetworkConnected(accountFragment.featureShopLink.getContext()) && !STLoginAgent.isLoginRequired())
            accountFragment.startActivity(new Intent(accountFragment.getActivity(), IAPShopViewPagerActivity.class));
        else {
            accountFragment.getActivity().showDialog(27);
        }
    }
}
