/*
 * Dialog for assigning a support session to a technician. It restores the team id and session,
 * bolds the device name in the subtitle, then fetches the channel. The channelInfo observer fills
 * the action1 row with the current assignee, or with the caller. Tapping that row opens a chooser
 * with an unassigned entry (id 0), the caller's own row and one row per other technician, and the
 * back button copies the pick into action1. action1's tag holds the chosen user id. Each text
 * change re-enables confirm unless that id is already the assignee, and confirm calls assignTech,
 * whose result the ssAction observer reports.
 */
package com.galsario.remote.dialog.servicedesk;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.binding.SessionItemBinding2;

import com.galsario.braravik.json.BraravikActionSSJson;
import com.galsario.remote.AppResources;
import com.galsario.remote.servicedesk.ServiceDeskChannel;
import com.galsario.remote.servicedesk.SupportSession;
import com.galsario.remote.servicedesk.Technician;
import com.galsario.remote.utils.StringCompareUtils;
import com.galsario.remote.widget.SimpleTextWatcher;

public class SupportSessionAssignDialog extends BaseSupportSessionDialog {

    public static final String TAG_NAME = "SupportSessionAssignDialog";

    /**
     * Sent both to fetchChannel and to assignTech.
     */
    private int teamId;
    private SupportSession session;
    private ServiceDeskChannel channelDetail;
    /**
     * The chooser row currently checked; at most one row is checked at a time.
     */
    private SessionItemBinding2 selectedItem;

    /**
     * The row whose userId equals myUserId starts checked. The id is kept in the name tag for
     * onSaveClicked, and tapping anywhere on the row forwards to the check box.
     */
    private void addMemberItem(SessionItemBinding2 itemBinding, String name, int userId, int myUserId) {
        itemBinding.getRoot().setVisibility(View.VISIBLE);
        itemBinding.name.setText(name);
        itemBinding.name.setTag(userId);
        if (myUserId == userId) {
            itemBinding.check.setChecked(true);
            selectedItem = itemBinding;
        } else {
            itemBinding.check.setChecked(false);
        }

        itemBinding.check.setOnClickListener((v) -> {
            // Unchecks the previous row before checking this one, so the list behaves as a single
            // choice.
            if (selectedItem != itemBinding) {
                if (selectedItem != null) {
                    selectedItem.check.setChecked(false);
                }
                itemBinding.check.setChecked(true);
                selectedItem = itemBinding;
            }
        });
        itemBinding.getRoot().setOnClickListener((v) -> itemBinding.check.performClick());
    }

    /**
     * With no row selected, action1 is left as it was; selectedItem is cleared either way, so the
     * next rebuild starts from action1's tag.
     */
    private void onSaveClicked(View v) {
        if (selectedItem != null) {
            final String name = selectedItem.name.getText().toString();
            final int id = (int) selectedItem.name.getTag();
            setValueText(binding.action1.value, name, id);
        }
        selectedItem = null;
        showChooseMode(false);
    }

    public static SupportSessionAssignDialog newInstance(int teamId, final SupportSession bean) {
        SupportSessionAssignDialog dialog = new SupportSessionAssignDialog();

        Bundle args = new Bundle();
        args.putInt("teamId", teamId);
        args.putSerializable("session", bean);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Only active technicians are considered. If one is the current assignee, their email and id
     * are shown and the method returns. Otherwise the account name is shown with the id of the
     * active technician whose email matches it, or with 0 if none matches, which is the unassigned
     * entry's id.
     */
    private void populateChannels(ServiceDeskChannel bean) {
        if (bean == null) {
            logger.warn("SSAssignDialog, null channelDetail");
            return;
        }

        // Stored before any value is set, so confirm and the chooser can use it; setValueText
        // below always follows, which gives action1 a tag.
        channelDetail = bean;

        int myId = 0;
        for (Technician item : bean.getTechnicians()) {
            if (!item.isActive()) {
                continue;
            }

            if (session.hasAssignee() && session.isAssignee(item.id)) {
                setValueText(binding.action1.value, item.email, item.id);
                return;
            }

            if (StringCompareUtils.equals2(item.email, accountName)) {
                myId = item.id;
            }
        }

        setValueText(binding.action1.value, accountName, myId);
    }

    /**
     * The dynamic rows are cleared on every open so reopening does not duplicate them. secondItem
     * is hidden and reused only for the caller's own entry, and listName becomes visible once
     * another technician's row is added.
     */
    private void rebuildMemberList(View v) {
        showChooseMode(true);
        binding.listName.setText(AppResources.StringIds.technicianLabel);
        binding.listName.setVisibility(View.INVISIBLE);
        binding.pageTitle.setText(AppResources.StringIds.chooseTechnicianTitle);

        binding.secondItem.getRoot().setVisibility(View.GONE);
        binding.dynamicItemLayout.removeAllViews();

        // Preselects the id already held by action1; with no tag it falls back to 0, the
        // unassigned entry.
        int checkId = 0;
        if (binding.action1.value.getTag() != null) {
            checkId = (int) binding.action1.value.getTag();
        }

        addMemberItem(binding.firstItem, getString(AppResources.StringIds.unassignedLabel), 0, checkId);

        ServiceDeskChannel channelDetail = this.channelDetail;
        if (channelDetail != null && channelDetail.getTechnicians() != null) {
            // Unlike populateChannels, inactive technicians are listed here too.
            for (Technician item : this.channelDetail.getTechnicians()) {
                SessionItemBinding2 itemBinding;
                if (StringCompareUtils.equals2(item.email, accountName)) {
                    itemBinding = binding.secondItem;
                    itemBinding.you.setVisibility(View.VISIBLE);
                } else {
                    itemBinding = SessionItemBinding2.inflate(LayoutInflater.from(getContext()), binding.dynamicItemLayout, false);
                    binding.dynamicItemLayout.addView(itemBinding.getRoot());
                    binding.listName.setVisibility(View.VISIBLE);
                }
                addMemberItem(itemBinding, item.email, item.id, checkId);
            }
        }
    }

    /**
     * Confirm stays disabled until a tag exists, then enables only when the chosen id is not the
     * current assignee; for example, with assignee 12, a tag of 12 keeps it off and a tag of 0
     * turns it on.
     */
    private void updateAssignEnabled() {
        binding.confirmButton.setEnabled(false);

        Object objUserId = binding.action1.value.getTag();
        if (objUserId == null) {
            return;
        }

        final boolean isAssignee = session.isAssignee((int) objUserId);
        binding.confirmButton.setEnabled(!isAssignee);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("teamId", teamId);
        outState.putSerializable("session", session);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Saved state wins over arguments here, which is the reverse order from
        // SupportSessionActionDialog.
        if (savedInstanceState != null) {
            teamId = savedInstanceState.getInt("teamId");
            session = (SupportSession) savedInstanceState.getSerializable("session");
        } else {
            Bundle bundle = getArguments();
            teamId = bundle.getInt("teamId");
            session = (SupportSession) bundle.getSerializable("session");
        }

        final String deviceName = session.getName();
        String displayText = getString(AppResources.StringIds.assignMessage,
                deviceName);

        SpannableStringBuilder spannable = new SpannableStringBuilder(displayText);
        // The bold span covers the first occurrence of the device name in the formatted text; for
        // example, a 5-character name found at index 7 is bolded from 7 to 12.
        int boldStart = displayText.indexOf(deviceName);
        int boldEnd = boldStart + deviceName.length();
        spannable.setSpan(
                new StyleSpan(Typeface.BOLD),
                boldStart,
                boldEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        binding.title.setText(AppResources.StringIds.assignTitle);
        binding.subTitle.setText(spannable);
        binding.confirmButton.setText(AppResources.StringIds.assignButton);
        // Stays disabled until the first value reaches action1 and updateAssignEnabled runs.
        binding.confirmButton.setEnabled(false);

        // INVISIBLE rather than GONE, so the unused row still takes up its space.
        binding.action2.getRoot().setVisibility(View.INVISIBLE);
        binding.action1.key.setText(AppResources.StringIds.technicianLabel);

        // In choose mode, the back button commits the selection and returns to the action layout.
        binding.backButton.setOnClickListener(this::onSaveClicked);
        binding.action1.getRoot().setOnClickListener(this::rebuildMemberList);

        binding.action1.value.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                updateAssignEnabled();
            }
        });

        // Taps before the channel has loaded are ignored; once channelDetail is set,
        // populateChannels has also tagged action1, so the cast below has a value.
        binding.confirmButton.setOnClickListener((v) -> {
            if (channelDetail == null) {
                return;
            }

            int assigneeId = (int) binding.action1.value.getTag();
            viewModel.assignTech(
                    appComponent.get(),
                    teamId, session.getId(),
                    channelDetail.getChannelId(),
                    assigneeId
            );
        });

        viewModel.channelInfo.observe(this, (result) -> {
            if (result == null) {
                return;
            }
            switch (result.status) {
                case LOADING:
                    setActionLoading(binding.action1, true);
                    break;
                case SUCCESS: {
                    setActionLoading(binding.action1, false);
                    populateChannels(result.data);
                    break;
                }
                case ERROR: {
                    setActionLoading(binding.action1, false);
                    if (callback != null) {
                        // A failed channel load always sets FLAG_FIRST; error codes 41416 and
                        // 43404 also add FLAG_SECOND, giving 3.
                        int flags = ActionCallback.FLAG_FIRST;
                        if (result.errorCode == 41416 || result.errorCode == 43404) {
                            flags = ActionCallback.FLAG_FIRST | ActionCallback.FLAG_SECOND;
                        }
                        callback.onError(result.message, flags, TAG_NAME);
                    }
                    break;
                }
            }
        });

        // Reports the result of assignTech: LOADING shows the activity's progress dialog, and the
        // other states close it.
        viewModel.ssAction.observe(this, (result) -> {
            if (result == null) {
                return;
            }
            switch (result.status) {
                case LOADING: {
                    showProgress(true);
                    break;
                }
                case SUCCESS: {
                    showProgress(false);
                    if (callback != null) {
                        callback.onActionSuccess(result.data);
                    }
                    // Only success reaches onActionSuccess and dismiss. Errors report through onError
                    // and leave the dialog as it is.
                    dismiss();
                    break;
                }
                case ERROR: {
                    showProgress(false);
                    if (callback != null) {
                        // An action error starts at FLAG_NONE, so only codes 41416 and 43404
                        // produce flags, giving 3.
                        int flags = ActionCallback.FLAG_NONE;
                        if (result.errorCode == 41416 || result.errorCode == 43404) {
                            flags = ActionCallback.FLAG_FIRST | ActionCallback.FLAG_SECOND;
                        }
                        callback.onError(result.message, flags, TAG_NAME);
                    }
                    break;
                }
            }
        });

        // Runs after both observers are registered; its result arrives through channelInfo.
        viewModel.fetchChannel(
                appComponent.get(),
                teamId, session.getChannelId()
        );
    }
}
