package com.galsario.remote.session.connector.mvvm.view;

import androidx.fragment.app.FragmentActivity;

/**
 * Implemented by hosts that return a FragmentActivity from getFragmentManager.
 */
public interface FragmentHost {
    FragmentActivity getFragmentManager();

}
