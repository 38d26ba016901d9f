/*
 * Presents a drop-down popup where the user chooses which server fields a search filter matches:
 * group, computer name, device name, user, notes and IP. show() copies the caller's filter into a
 * working SearchFilter owned by the popup. It then sets each row's label and enabled state from
 * the ServerListViewState and wires click handlers that flip a checkbox and mirror it into the
 * working copy. Last, it syncs the checkboxes and anchors the popup. Edits stay in the working
 * copy until apply writes them to UserPrefs and hands the copy to the listener; reset clears the
 * copy, and tapping the empty area dismisses without saving.
 */
package com.galsario.remote.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.galsario.remote.AppResources;
import com.galsario.remote.SearchFilter;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.serverlist.ServerListViewState;

import app.serverlist.ViewModeItem;
import app.ui.binding.DeviceInfoBinding;

public class FilterPopupWindow extends PopupWindow {

    private final FilterListener    listener;
    private final UserPrefs         preferences;
    /**
     * Working copy created once per popup and overwritten by copyFrom on every show(), so edits
     * from an earlier showing never carry over.
     */
    private final SearchFilter      filter;

    /**
     * Invoked only from the apply button, and only when a non-null listener was passed to the
     * constructor.
     */
    public interface FilterListener {
        void onFilterConfirmed(SearchFilter filter);
    }

    private DeviceInfoBinding binding;

    /**
     * The layout is inflated without a parent, so the full-width, wrap-height size is set on the
     * window itself. Being focusable and outside-touchable lets a touch outside the popup close
     * it.
     */
    public FilterPopupWindow(final Context context, FilterListener listener, final UserPrefs preferences) {
        binding = DeviceInfoBinding.inflate(LayoutInflater.from(context), null, false);
        setContentView(binding.getRoot());

        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);

        this.listener = listener;
        this.preferences = preferences;
        // Initial values come from SearchFilter's own handling of preferences; show() replaces
        // them before anything is displayed.
        this.filter = new SearchFilter(preferences);
    }

    /**
     * Click listeners are re-registered on each call, replacing the previous ones. The checkboxes
     * are synced from the caller's filter, which is dereferenced directly, so it must not be null.
     */
    public void show(@NonNull ServerListViewState conditionSet, @NonNull View anchor, SearchFilter filter) {
        this.filter.copyFrom(filter);

        binding.groupItem.label.setText(AppResources.StringIds.filter_group);
        binding.computerItem.label.setText(AppResources.StringIds.filter_computer_name);
        binding.deviceItem.label.setText(AppResources.StringIds.filter_device_name);
        binding.userItem.label.setText(AppResources.StringIds.filter_user);
        binding.notesItem.label.setText(AppResources.StringIds.filter_notes);
        binding.ipItem.label.setText(AppResources.StringIds.filter_ip);

        // The group filter is available in group view mode or for group type 3
        binding.groupItem.label.setEnabled((conditionSet.getViewType() == ViewModeItem.ViewMode.VP_GROUP) || (conditionSet.getGroupType() == 3));
        binding.groupItem.checkbox.setEnabled((conditionSet.getViewType() == ViewModeItem.ViewMode.VP_GROUP) || (conditionSet.getGroupType() == 3));
        binding.groupItem.getRoot().setEnabled((conditionSet.getViewType() == ViewModeItem.ViewMode.VP_GROUP) || (conditionSet.getGroupType() == 3));
        // Disabled rows stay on screen but are covered by the overlay. For example, in a non-group
        // view with group type 1 the condition is false, so the row is disabled and the overlay is
        // VISIBLE. A disabled root does not deliver clicks to the listener set below.
        binding.groupItem.disabledOverlay.setVisibility(((conditionSet.getViewType() == ViewModeItem.ViewMode.VP_GROUP) || (conditionSet.getGroupType() == 3)) ? View.GONE : View.VISIBLE);

        // Device name, user and notes rows follow the same enable-plus-overlay pattern, each
        // driven by whether the list shows that field. The computer and IP rows are not touched
        // here.
        binding.deviceItem.label.setEnabled(conditionSet.isShowDeviceName());
        binding.deviceItem.checkbox.setEnabled(conditionSet.isShowDeviceName());
        binding.deviceItem.getRoot().setEnabled(conditionSet.isShowDeviceName());
        binding.deviceItem.disabledOverlay.setVisibility(conditionSet.isShowDeviceName() ? View.GONE : View.VISIBLE);

        binding.userItem.label.setEnabled(conditionSet.isShowLogonUser());
        binding.userItem.checkbox.setEnabled(conditionSet.isShowLogonUser());
        binding.userItem.getRoot().setEnabled(conditionSet.isShowLogonUser());
        binding.userItem.disabledOverlay.setVisibility(conditionSet.isShowLogonUser() ? View.GONE : View.VISIBLE);

        binding.notesItem.label.setEnabled(conditionSet.isShowNotes());
        binding.notesItem.checkbox.setEnabled(conditionSet.isShowNotes());
        binding.notesItem.getRoot().setEnabled(conditionSet.isShowNotes());
        binding.notesItem.disabledOverlay.setVisibility(conditionSet.isShowNotes() ? View.GONE : View.VISIBLE);

        binding.groupItem.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is flipped first and its new state is then read back, so the filter
                // flag always equals what is displayed; an unchecked row becomes checked and calls
                // setGroupName(true).
                binding.groupItem.checkbox.setChecked(!binding.groupItem.checkbox.isChecked());
                FilterPopupWindow.this.filter.setGroupName(binding.groupItem.checkbox.isChecked());
            }
        });

        binding.computerItem.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.computerItem.checkbox.setChecked(!binding.computerItem.checkbox.isChecked());
                FilterPopupWindow.this.filter.setComputerName(binding.computerItem.checkbox.isChecked());
            }
        });

        binding.ipItem.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.ipItem.checkbox.setChecked(!binding.ipItem.checkbox.isChecked());
                FilterPopupWindow.this.filter.setIp(binding.ipItem.checkbox.isChecked());
            }
        });

        binding.notesItem.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.notesItem.checkbox.setChecked(!binding.notesItem.checkbox.isChecked());
                FilterPopupWindow.this.filter.setNotes(binding.notesItem.checkbox.isChecked());
            }
        });

        binding.deviceItem.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.deviceItem.checkbox.setChecked(!binding.deviceItem.checkbox.isChecked());
                FilterPopupWindow.this.filter.setDeviceName(binding.deviceItem.checkbox.isChecked());
            }
        });

        binding.userItem.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.userItem.checkbox.setChecked(!binding.userItem.checkbox.isChecked());
                FilterPopupWindow.this.filter.setUser(binding.userItem.checkbox.isChecked());
            }
        });

        binding.resetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset only changes the working copy and the checkboxes; nothing is stored or
                // reported until apply is pressed.
                FilterPopupWindow.this.filter.clear();
                applyFilter(FilterPopupWindow.this.filter);
            }
        });

        binding.applyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are written only when a listener exists; without one, apply just
                // dismisses and the next show() overwrites the edits.
                if (listener != null) {
                    preferences.setSearchFilterDevice(FilterPopupWindow.this.filter.deviceName);
                    preferences.setSearchFilterGroup(FilterPopupWindow.this.filter.groupName);
                    preferences.setSearchFilterName(FilterPopupWindow.this.filter.computerName);
                    preferences.setSearchFilterNotes(FilterPopupWindow.this.filter.notes);
                    preferences.setSearchFilterIp(FilterPopupWindow.this.filter.ip);
                    preferences.setSearchFilterUser(FilterPopupWindow.this.filter.user);

                    // The listener receives the popup's own working instance, whose contents the
                    // next show() replaces through copyFrom.
                    listener.onFilterConfirmed(FilterPopupWindow.this.filter);
                }
                dismiss();
            }
        });
        // Dismisses without writing preferences or notifying the listener.
        binding.emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        applyFilter(filter);

        showAsDropDown(anchor);
    }

    /**
     * Touches only the checkboxes: setChecked does not run the row click listeners, so the working
     * filter is left unchanged here.
     */
    public void applyFilter(@NonNull SearchFilter filter) {
        binding.groupItem.checkbox.setChecked(filter.groupName);
        binding.computerItem.checkbox.setChecked(filter.computerName);
        binding.deviceItem.checkbox.setChecked(filter.deviceName);
        binding.notesItem.checkbox.setChecked(filter.notes);
        binding.userItem.checkbox.setChecked(filter.user);
        binding.ipItem.checkbox.setChecked(filter.ip);
    }
}
