/*
 * Lets the user pick an icon for one joystick slot from four tabbed picker pages. setupTabs builds
 * the picker fragments, registers this dialog as each one's PickerListener, and wires them into a
 * ViewPager with tab titles; a pick arrives in onSelected, which reads the icon from the tapped
 * view's tag, reports it with the slot to the KeySelectionListener and dismisses. setSlot and
 * setListener must be called before a pick for anything to be reported, since slot 0 and a null
 * listener both suppress the callback.
 */
package com.galsario.remote.xpad.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.galsario.remote.xpad.FirstIconPickerFragment;
import com.galsario.remote.xpad.FragmentListAdapter;
import com.galsario.remote.xpad.IconGridFragment;
import com.galsario.remote.xpad.PickerListener;
import com.galsario.remote.xpad.SecondIconPickerFragment;
import com.galsario.remote.xpad.ThirdIconPickerFragment;

import java.util.ArrayList;
import java.util.List;

import databinding.JoystickKeyMapDialogBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xpad.grid.XpadGridIcon;

import res.R;

public class JoystickKeyMapDialogFragment extends DialogFragment implements PickerListener {
    private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");

    public interface KeySelectionListener {
        void onKeySelected(int slot, XpadGridIcon icon);
    }

    public static final String TAG = "XpadJoystickKeyMapDialog";


    private JoystickKeyMapDialogBinding binding;
    protected KeySelectionListener listener;
    /**
     * Target slot; 0, its default, means none was set and blocks the callback in onSelected.
     */
    private int slot;

    private void setupTabs() {
        // Page order is second, first, third, icon grid; the titles list below uses the same
        // order, so pager position n shows titles.get(n).
        final List<Fragment> list = new ArrayList<>(4);

        SecondIconPickerFragment secondIconPickerFragment = new SecondIconPickerFragment();
        secondIconPickerFragment.setListener(this);
        list.add(secondIconPickerFragment);

        FirstIconPickerFragment firstIconPickerFragment = new FirstIconPickerFragment();
        firstIconPickerFragment.setListener(this);
        list.add(firstIconPickerFragment);

        ThirdIconPickerFragment thirdIconPickerFragment = new ThirdIconPickerFragment();
        thirdIconPickerFragment.setListener(this);
        list.add(thirdIconPickerFragment);

        IconGridFragment iconGridFragment = new IconGridFragment();
        iconGridFragment.setListener(this);
        list.add(iconGridFragment);

        TabLayout.Tab secondTab = binding.tabPager.tabLayout.newTab();
        TabLayout.Tab firstTab = binding.tabPager.tabLayout.newTab();
        TabLayout.Tab thirdTab = binding.tabPager.tabLayout.newTab();
        TabLayout.Tab iconTab = binding.tabPager.tabLayout.newTab();

        binding.tabPager.tabLayout.addTab(secondTab);
        binding.tabPager.tabLayout.addTab(firstTab);
        binding.tabPager.tabLayout.addTab(thirdTab);
        binding.tabPager.tabLayout.addTab(iconTab);

        final List<String> titles = new ArrayList<>();
        titles.add(getContext().getResources().getString(R.string.tab_second_icons));
        titles.add(getContext().getResources().getString(R.string.tab_first_icons));
        titles.add(getContext().getResources().getString(R.string.tab_third_icons));
        titles.add(getContext().getResources().getString(R.string.tab_icon_grid));

        // onConfigureTab runs for each pager position, so every page needs a matching entry in
        // titles or titles.get throws IndexOutOfBoundsException.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(binding.tabPager.tabLayout, binding.tabPager.viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(@NonNull  TabLayout.Tab tab, int position) {
                        tab.setText(titles.get(position));
                        tab.setCustomView(R.layout.key_map_tab);
                }
            });

        // The adapter must be set before attach, because the mediator reads the pager's adapter
        // when attaching and rejects a pager without one.
        final FragmentListAdapter adapter = new FragmentListAdapter(this, list);
        binding.tabPager.viewPager.setAdapter(adapter);

        tabLayoutMediator.attach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        binding = JoystickKeyMapDialogBinding.inflate(inflater);
        binding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Back or an outside touch can dismiss the dialog without a pick, and then the listener
        // gets no call.
        setCancelable(true);

        setupTabs();
        return binding.getRoot();
    }

    public void setListener(KeySelectionListener listener) {
        this.listener = listener;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    @Override
    public void onSelected(View view) {
        // The tag must be an XpadGridIcon or null; a null tag is passed on as a null icon.
        XpadGridIcon icon = (XpadGridIcon)view.getTag();
        if (listener != null && slot != 0) {
            listener.onKeySelected(slot, icon);
        }
        // Dismisses after every pick, whether or not the selection was reported.
        dismiss();
    }
}
