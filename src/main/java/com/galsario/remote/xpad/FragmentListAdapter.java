/*
 * Feeds a ViewPager2 from a prebuilt list of fragments, one page per entry.
 */
package com.galsario.remote.xpad;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class FragmentListAdapter extends FragmentStateAdapter {
    private List<Fragment> fragments;

    public FragmentListAdapter(@NonNull Fragment fragment, List<Fragment> fragments) {
        super(fragment);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the instance already in the list rather than a new fragment.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list yields no pages.
        return fragments != null ? fragments.size() : 0;
    }

}
