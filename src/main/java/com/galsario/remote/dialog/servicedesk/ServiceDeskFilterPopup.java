/*
 * Shows a dropdown of checkboxes for session status, flags, device types and channels, and edits a
 * working copy of a SessionFilter the caller owns. Each checkbox writes straight into
 * workingFilter through bindCheckBox. showAt copies the caller's filter into workingFilter and
 * syncs the boxes, and Reset clears only the working copy. Show Result copies the working copy
 * back only when it differs, then dismisses and reports whether the filter changed. Channel rows
 * exist only when isHome is true and can be rebuilt with refreshChannels; policy feature checks
 * made at construction decide which optional flag rows appear.
 */
package com.galsario.remote.dialog.servicedesk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galsario.remote.R;
import com.galsario.remote.service.PolicyController;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.servicedesk.ServiceDeskChannel;
import com.galsario.remote.servicedesk.SessionFilter;

import app.ui.binding.ChannelDetailBinding;
import app.ui.binding.CheckItemBinding;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceDeskFilterPopup extends PopupWindow {

    private final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");

    private final Context context;
    /**
     * These constants only select which SessionFilter setter bindCheckBox calls.
     */
    private final static int TYPE_STATUS = 0;
    private final static int TYPE_FLAG = 1;
    private final static int TYPE_PRIORITY = 2;
    private final static int TYPE_CHANNEL = 3;

    public interface OnFilterChangedListener {
        // when filter state changes
        void onFilterChanged(boolean hasAppliedFilter);
    }

    /**
     * When no listener is set, an applied filter is still written into filter, but nobody is told.
     */
    private OnFilterChangedListener filterListener;
    private ChannelDetailBinding binding;
    /**
     * The caller's object, kept by reference and changed in place by Show Result.
     */
    private final SessionFilter filter;
    /**
     * Scratch state edited by the checkboxes; it reaches filter only through Show Result.
     */
    private final SessionFilter workingFilter;

    // dynamic views
    private List<CheckItemBinding> channelItems;

    public ServiceDeskFilterPopup(Context context,
                                  SessionFilter filter,
                                  boolean isHome,
                                  List<ServiceDeskChannel> channels,
                                  int height) {
        super(context);
        this.context = context;
        this.filter = filter;
        workingFilter = new SessionFilter();
        // Without braces, only this assignment depends on isHome; otherwise channelItems stays
        // null and updateChecks skips channels.
        if (isHome)
            channelItems = new ArrayList<>();
        binding = ChannelDetailBinding.inflate(LayoutInflater.from(context), null, false);
        bindStatusOptions();
        bindFlagOptions();
        bindPriorityOptions();
        populateChannels(isHome, channels);
        setContentView(binding.getRoot());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(height);
        // Outside touches and focus let the popup close on a tap outside it.
        setOutsideTouchable(true);
        setFocusable(true);
        // Dismisses without applying; edits left in workingFilter are overwritten by the next
        // showAt.
        binding.fakeEmpty.setOnClickListener(v -> dismiss());
        binding.btReset.setOnClickListener(v -> {
            // updateChecks then unticks each box, and the change listeners write the same cleared
            // values back into workingFilter.
            workingFilter.clear();
            updateChecks(workingFilter);
        });
        binding.btShowResult.setOnClickListener(v -> {
            // isSame is taken before copying, so ticking and then unticking a box before Show
            // Result reports false and leaves filter untouched.
            boolean isSame = SessionFilter.isSameFilter(filter, workingFilter);
            if (!isSame) {
                filter.copyFrom(workingFilter);
            }
            // The popup is dismissed before the listener runs, so the listener sees filter already
            // updated.
            dismiss();
            if (filterListener != null) {
                filterListener.onFilterChanged(!isSame);
            }
        });
    }

    private void bindCheckBox(
            final CheckItemBinding checkBinding,
            final int type,
            final int index) {
        // A tap anywhere on the row goes through performClick, so it toggles the box and fires the
        // same change listener.
        checkBinding.getRoot().setOnClickListener(v -> checkBinding.checkbox.performClick());
        // Also fires for programmatic setChecked in updateChecks, so syncing the boxes rewrites
        // workingFilter with the same values.
        checkBinding.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            switch (type) {
                case TYPE_STATUS:
                    workingFilter.setStatusFilter(index, isChecked);
                    break;
                case TYPE_FLAG:
                    workingFilter.setRoleFilter(index, isChecked);
                    break;
                case TYPE_PRIORITY:
                    workingFilter.setTypeFilter(index, isChecked);
                    break;
                case TYPE_CHANNEL:
                    workingFilter.setChannelFilter(index, isChecked);
                    break;
                default:
                    break;
            }
        });
    }

    private void bindStatusOptions() {
        binding.active.name.setText(R.string.ss_st_support_sessions_label_active);
        binding.inQueue.name.setText(R.string.ss_st_support_sessions_label_in_queue);
        binding.waiting.name.setText(R.string.ss_st_support_sessions_label_waiting_for_tech);
        binding.expired.name.setText(R.string.ss_st_support_sessions_label_expired);
        binding.closed.name.setText(R.string.ss_st_support_sessions_label_closed);
        // Indexes 0 to 4 must match the statuses values that updateChecks tests.
        bindCheckBox(binding.active, TYPE_STATUS, 0);
        bindCheckBox(binding.inQueue, TYPE_STATUS, 1);
        bindCheckBox(binding.waiting, TYPE_STATUS, 2);
        bindCheckBox(binding.expired, TYPE_STATUS, 3);
        bindCheckBox(binding.closed, TYPE_STATUS, 4);
    }

    private void bindPriorityOptions() {
        binding.windows.name.setText(R.string.ss_st_support_sessions_label_windows);
        binding.mac.name.setText(R.string.ss_st_support_sessions_label_mac);
        binding.noDevice.name.setText(R.string.ss_st_support_sessions_filter_label_channel_no_device);
        binding.ios.name.setText(R.string.ss_st_support_sessions_label_ios);
        binding.android.name.setText(R.string.ss_st_support_sessions_label_android);
        // Indexes do not follow screen order (noDevice 0, ios 1, android 2, windows 3, mac 4), and
        // updateChecks uses the same mapping, so both must change together.
        bindCheckBox(binding.windows, TYPE_PRIORITY, 3);
        bindCheckBox(binding.mac, TYPE_PRIORITY, 4);
        bindCheckBox(binding.noDevice, TYPE_PRIORITY, 0);
        bindCheckBox(binding.android, TYPE_PRIORITY, 2);
        bindCheckBox(binding.ios, TYPE_PRIORITY, 1);
    }

    private void bindFlagOptions() {
        // The three feature checks gate the optional flag rows; the primary-tech row is always
        // shown and bound with index 0.
        PolicyController pm = PolicyManager.getInstance();
        boolean allowSosCall = pm.isFeatureAllowed(45);
        boolean allowIntegration = pm.isFeatureAllowed(50);
        boolean allowSupportForm = pm.isFeatureAllowed(71);

        binding.primaryTech.name.setText(R.string.ss_st_support_sessions_filter_label_primary);
        binding.primaryTech.description.setVisibility(View.VISIBLE);
        binding.primaryTech.description.setText(R.string.ss_st_support_sessions_filter_label_primary_desc);
        binding.primaryTech.name.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_primary_tech,0);
        bindCheckBox(binding.primaryTech, TYPE_FLAG, 0);

        // set SOS call visibility
        binding.sosCall.getRoot().setVisibility(allowSosCall ? View.VISIBLE : View.GONE);
        binding.sosCallLine.setVisibility(allowSosCall ? View.VISIBLE : View.GONE);
        // Hidden rows are never bound, so updateChecks can tick them without writing anything into
        // workingFilter.
        if (allowSosCall) {
            binding.sosCall.name.setText(R.string.ss_st_support_sessions_by_sos_call);
            binding.sosCall.name.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_sos_call,0);
            bindCheckBox(binding.sosCall, TYPE_FLAG, 1);
        }

        // set support form visibility
        binding.supportForm.getRoot().setVisibility(allowSupportForm ? View.VISIBLE : View.GONE);
        binding.supportFormLine.setVisibility(allowSupportForm ? View.VISIBLE : View.GONE);
        if (allowSupportForm) {
            binding.supportForm.name.setText(R.string.ss_st_support_sessions_form_label_contact);
            binding.supportForm.name.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_support_form,0);
            bindCheckBox(binding.supportForm, TYPE_FLAG, 2);
        }

        // set integration visibility
        binding.integration.getRoot().setVisibility(allowIntegration ? View.VISIBLE : View.GONE);
        binding.integrationLine.setVisibility(allowIntegration ? View.VISIBLE : View.GONE);
        if (allowIntegration) {
            binding.integration.name.setText(R.string.ss_st_support_sessions_by_integration);
            binding.integration.name.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_integration,0);
            bindCheckBox(binding.integration, TYPE_FLAG, 3);
        }
    }

    /**
     * With isHome false it only hides the channel section; with isHome true and a null list it
     * leaves existing rows as they are.
     */
    private void populateChannels(boolean isHome, List<ServiceDeskChannel> channelBeans) {
        if (!isHome) {
            // outside home, hide the channel section
            binding.channelDivider.setVisibility(View.GONE);
            binding.tvChannelTitle.setVisibility(View.GONE);
            binding.llChannelContainer.setVisibility(View.GONE);
        } else  if (channelBeans != null) {
            // channel section is already visible, just populate data
            channelItems.clear();
            binding.llChannelContainer.removeAllViews();
            for (int i = 0; i < channelBeans.size(); i++) {
                String teamName = channelBeans.get(i).getName();
                Integer tid = channelBeans.get(i).getChannelId();
                // Unboxing here requires each channel to have a non-null id, or a
                // NullPointerException is thrown.
                int channelId = tid;
                // Inflated against the container for layout params but not attached, then added
                // explicitly on the next line.
                CheckItemBinding item = CheckItemBinding.inflate(LayoutInflater.from(context), binding.llChannelContainer, false);
                binding.llChannelContainer.addView(item.getRoot());
                item.name.setText(teamName);
                item.getRoot().setTag(tid);
                channelItems.add(item);
                // The filter key is the channel id, not the row position: a channel with id 17 in
                // the first row calls setChannelFilter(17, ...).
                bindCheckBox(item, TYPE_CHANNEL, channelId);
            }
        }
    }

    /**
     * Sets every box from the given filter's sets, each compared with the same index its
     * bindCheckBox call used.
     */
    private void updateChecks(SessionFilter filter) {
        // status
        binding.active.checkbox.setChecked(filter.statuses.contains(0));
        binding.inQueue.checkbox.setChecked(filter.statuses.contains(1));
        binding.waiting.checkbox.setChecked(filter.statuses.contains(2));
        binding.expired.checkbox.setChecked(filter.statuses.contains(3));
        binding.closed.checkbox.setChecked(filter.statuses.contains(4));
        // role
        binding.primaryTech.checkbox.setChecked(filter.roles.contains(0));
        binding.sosCall.checkbox.setChecked(filter.roles.contains(1));
        binding.supportForm.checkbox.setChecked(filter.roles.contains(2));
        binding.integration.checkbox.setChecked(filter.roles.contains(3));
        // priority
        binding.android.checkbox.setChecked(filter.types.contains(2));
        binding.ios.checkbox.setChecked(filter.types.contains(1));
        binding.windows.checkbox.setChecked(filter.types.contains(3));
        binding.mac.checkbox.setChecked(filter.types.contains(4));
        binding.noDevice.checkbox.setChecked(filter.types.contains(0));
        // channel
        if (channelItems != null) {
            for (int i = 0; i < channelItems.size(); i++) {
                CheckItemBinding bind = channelItems.get(i);
                // The cast depends on populateChannels having stored an Integer tag on each row.
                int channelId = (int) bind.getRoot().getTag();
                bind.checkbox.setChecked(filter.channelIds.contains(channelId));
            }
        }
    }

    public void setFilterListener(OnFilterChangedListener callback) {
        filterListener = callback;
    }

    public void showAt(View anchor) {
        // Each opening copies filter into workingFilter again, so edits left from a dismissed
        // opening are discarded.
        showAsDropDown(anchor);
        workingFilter.copyFrom(filter);
        updateChecks(workingFilter);
    }

    /**
     * New channel rows start unticked until the next showAt syncs them with the filter.
     */
    public void refreshChannels(boolean isHome, List<ServiceDeskChannel> channelBeans) {
        populateChannels(isHome, channelBeans);
    }
}
