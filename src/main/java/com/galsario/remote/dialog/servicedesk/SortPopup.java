/*
 * Shows a popup for choosing the sort field and the sort order, and writes each choice straight
 * into the given SessionSortOptions while checking exactly one field button and one order button.
 * The constructor wires every button to setSortBy or setSortOrder, then calls both with the
 * sorter's current values so the popup opens showing the existing selection. The popup takes focus
 * and closes on a touch outside it, and apart from its binding it keeps no state of its own.
 */
package com.galsario.remote.dialog.servicedesk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galsario.remote.servicedesk.SessionSortOptions;

import app.ui.binding.SortMenuBinding;

public class SortPopup extends PopupWindow {
    private SortMenuBinding binding;
    private final SessionSortOptions sorter;

    public SortPopup(Context context, SessionSortOptions sorter) {
        super(context);
        final SortPopup _this = this;
        this.sorter = sorter;

        final LayoutInflater inflater = LayoutInflater.from(context);
        binding = SortMenuBinding.inflate(inflater, null, false);

        setContentView(binding.getRoot());
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);

        // Field codes are 0 name, 1 OS, 2 status and 3 time. Order codes are 0 ascending and 1
        // descending.
        binding.sortbyName.setOnClickListener((v) -> _this.setSortBy(0));
        binding.sortbyOs.setOnClickListener((v) -> _this.setSortBy(1));
        binding.sortbyStatus.setOnClickListener((v) -> _this.setSortBy(2));
        binding.sortbyTime.setOnClickListener((v) -> _this.setSortBy(3));

        binding.sortbyAscending.setOnClickListener((v) -> _this.setSortOrder(0));
        binding.sortbyDescending.setOnClickListener((v) -> _this.setSortOrder(1));

        // This first sync writes the sorter's own values back into it, which leaves it unchanged
        // while setting the check states.
        setSortBy(sorter.getSortBy());
        setSortOrder(sorter.getSortOrder());
    }

    /**
     * The value is stored in the sorter before the checks are updated. A value outside 0 to 3 is
     * still stored but leaves all four checks as they were.
     */
    public void setSortBy(int sortBy) {
        sorter.setSortBy(sortBy);
        switch (sortBy) {
            case 0: {
                binding.sortbyName.setChecked(true);
                binding.sortbyOs.setChecked(false);
                binding.sortbyStatus.setChecked(false);
                binding.sortbyTime.setChecked(false);
            }
            break;
            case 1: {
                binding.sortbyName.setChecked(false);
                binding.sortbyOs.setChecked(true);
                binding.sortbyStatus.setChecked(false);
                binding.sortbyTime.setChecked(false);
            }
            break;
            case 2: {
                binding.sortbyName.setChecked(false);
                binding.sortbyOs.setChecked(false);
                binding.sortbyStatus.setChecked(true);
                binding.sortbyTime.setChecked(false);
            }
            break;
            case 3: {
                binding.sortbyName.setChecked(false);
                binding.sortbyOs.setChecked(false);
                binding.sortbyStatus.setChecked(false);
                binding.sortbyTime.setChecked(true);
            }
            break;
        }
    }

    /**
     * A value other than 0 or 1 is still stored in the sorter but leaves both order checks
     * unchanged.
     */
    public void setSortOrder(int sortOrder) {
        sorter.setSortOrder(sortOrder);
        switch (sortOrder) {
            case 0: {
                binding.sortbyAscending.setChecked(true);
                binding.sortbyDescending.setChecked(false);
            }
            break;
            case 1: {
                binding.sortbyAscending.setChecked(false);
                binding.sortbyDescending.setChecked(true);
            }
            break;
        }
    }
}
