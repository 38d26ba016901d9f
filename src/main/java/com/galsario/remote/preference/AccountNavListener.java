/*
 * Click listener that opens the account destination through the navigation controller found from
 * the given fragment's view. It returns true to mark the click handled, and the fragment must have
 * a view when clicked.
 */
package com.galsario.remote.preference;

import androidx.annotation.NonNull;
import androidx.navigation.Navigation;
import androidx.preference.Preference;

import com.galsario.remote.AppResources;

class AccountNavListener implements Preference.OnPreferenceClickListener {
    final FragmentGeneral fragment;
    AccountNavListener(final FragmentGeneral fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(@NonNull Preference preference) {
        Navigation.findNavController(fragment.getView())
                                 .navigate(AppResources.Id.accountDestination);
        return true;
    }
}
