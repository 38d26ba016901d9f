package com.galsario.remote.session.connector.mvvm.view;

import androidx.fragment.app.u_2;

/**
 * Implemented by hosts that return a u_2 from getFragmentManager.
 */
public interface FragmentHost {
    u_2 getFragmentManager();

}
