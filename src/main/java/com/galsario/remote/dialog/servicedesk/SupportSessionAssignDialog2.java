/*
 * Dialog for assigning a support session's two technician slots, each a key/value row whose value
 * tag carries the chosen technician id. Tapping a slot switches the dialog into a pick list built
 * from the channel fetched at startup. The back button writes the checked row into that slot and
 * leaves the list. Confirm is enabled only when the pair of ids differs from the session's; it
 * sends both ids through the view model, and the ssAction result either reports success and
 * dismisses or reports an error. Team id and session come from the arguments, or from saved state
 * after recreation.
 */
package com.galsario.remote.dialog.servicedesk;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.braravik.json.BraravikActionSSJson;
import com.galsario.remote.AppResources;
import com.galsario.remote.servicedesk.ServiceDeskChannel;
import com.galsario.remote.servicedesk.SupportSession;
import com.galsario.remote.servicedesk.Technician;
import com.galsario.remote.utils.StringCompareUtils;
import com.galsario.remote.widget.SimpleTextWatcher;

import app.ui.binding.SessionItemBinding2;

import java.util.ArrayList;
import java.util.List;

import annotations.FieldAnnotation;

public class SupportSessionAssignDialog2 extends BaseSupportSessionDialog {
    public static final String TAG = "SupportSessionAssignDialog";

    /**
     * Which slot the pick list is editing; MODE_DEFAULT means no list is open.
     */
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_ACTION_1 = 1;
    private static final int MODE_ACTION_2 = 2;

    private int selectedAction = MODE_DEFAULT;
    /**
     * Row checked in the open pick list. Its name tag holds the technician id, or 0 for the
     * unassigned row.
     */
    private SessionItemBinding2 selectedItem;

    private int teamId;
    private SupportSession session;
    /**
     * Null until channelInfo succeeds; a list opened before then shows only the unassigned row.
     */
    private ServiceDeskChannel channel;

    /**
     * onViewCreated reads these arguments back; the session is passed as a Serializable.
     */
    public static SupportSessionAssignDialog2 newInstance(int teamId,
                                                          SupportSession session) {
        SupportSessionAssignDialog2 fragment = new SupportSessionAssignDialog2();

        Bundle args = new Bundle();
        args.putInt("teamId", teamId);
        args.putSerializable("session", session);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds the pick list for one slot. The ids that may not be picked are collected in opt: the
     * other slot's id when it is above 0, and the session's assignee when it has one. Example:
     * tapping slot 1 while slot 2 holds 17 and the assignee is 5 gives opt = [17, 5], so those two
     * rows are shown but disabled and the unassigned row stays enabled.
     */
    private void onSessionSlotClick(View view, final int action) {
        showChooseMode(true);
        selectedAction = action;

        binding.listNameText.setText(AppResources.StringIds.technicianLabel);
        // The technician heading stays hidden until a row other than the current user's is added
        // below.
        binding.listNameText.setVisibility(View.INVISIBLE);

        String actionStr = getString(AppResources.StringIds.chooseTechnicianTitle);
        if (action == MODE_ACTION_1) {
            binding.pageTitleText.setText(actionStr + "1");
        } else {
            binding.pageTitleText.setText(actionStr + "2");
        }

        // Only inflated rows are removed; firstItem and secondItem are reused and rebound each
        // time.
        binding.dynamicItemLayout.removeAllViews();
        // Unboxes the slot's tag, so the tag must already hold an Integer; that value becomes the
        // preselected row.
        int selectedId = (int) (selectedAction == MODE_ACTION_1 ? binding.assistant1Layout.value.getTag() : binding.assistant2Layout.value.getTag());
        List<Integer> opt = new ArrayList<>();
        final Integer value;
        if (MODE_ACTION_1 == action) {
            value = (Integer) binding.assistant2Layout.value.getTag();
        } else {
            value = (Integer) binding.assistant1Layout.value.getTag();
        }
        if (value != null && value > 0) {
            opt.add(value);
        }
        if(session.hasAssignee()) {
            opt.add(session.getAssigneeId());
        }

        bindOption(binding.firstItem,
                getString(AppResources.StringIds.unassigned),
                0,
                selectedId,
                opt);

        // Inactive technicians are skipped. The signed-in account, matched by email against
        // accountName, goes into the fixed secondItem row marked as you; everyone else gets a
        // newly inflated row.
        if (channel != null && channel.getTechnicians() != null) {
            for (Technician technician : channel.getTechnicians()) {

                if (!technician.isActive()) {
                    continue;
                }
                SessionItemBinding2 item;
                if (StringCompareUtils.equals2(technician.email, accountName)) {
                    item = binding.secondItem;
                    item.you.setVisibility(View.VISIBLE);
                } else {
                    item = SessionItemBinding2.inflate(LayoutInflater.from(getContext()),
                            binding.dynamicItemLayout,
                            false);
                    binding.dynamicItemLayout.addView(item.getRoot());
                    binding.listNameText.setVisibility(View.VISIBLE);
                }
                bindOption(item,
                        technician.email,
                        technician.id,
                        selectedId,
                        opt);
            }
        }
    }

    /**
     * Binds one row: shows it and stores the id in the name's tag. It checks the row and makes it
     * selectedItem when the id matches selectId, and disables it when the id is in opt. Clicking
     * the check keeps a single selection by unchecking the previous row, and a click on the row is
     * forwarded to the check, so both paths share one handler.
     */
    private void bindOption(SessionItemBinding2 item, String name, int id, int selectId, @FieldAnnotation List<Integer> opt) {
        item.getRoot().setVisibility(View.VISIBLE);
        item.name.setText(name);
        item.name.setTag(id);
        if (selectId == id) {
            item.check.setChecked(true);
            selectedItem = item;
        } else {
            item.check.setChecked(false);
        }

        if (opt.contains(id)) {
            item.check.setEnabled(false);
            item.name.setEnabled(false);
            item.getRoot().setEnabled(false);
        } else {
            item.check.setEnabled(true);
            item.name.setEnabled(true);
            item.getRoot().setEnabled(true);
        }

        item.check.setOnClickListener(view -> {
            if (selectedItem != item) {
                if (selectedItem != null) {
                    selectedItem.check.setChecked(false);
                }
                item.check.setChecked(true);
                selectedItem = item;
            }
        });

        item.getRoot().setOnClickListener(view -> item.check.performClick());
    }

    /**
     * Back button handler. With a row checked, it commits that row's text and id to the slot being
     * edited, then clears the pick state and leaves choose mode. Because bindOption preselects the
     * slot's current row, going back without a new pick rewrites the same value.
     */
    private void onAssignClick(View view) {
        if (selectedItem != null) {
            String text = selectedItem.name.getText().toString();
            int value = (int) selectedItem.name.getTag();
            setValueText(selectedAction == MODE_ACTION_1 ? binding.assistant1Layout.value : binding.assistant2Layout.value, text, value);
        }
        selectedItem = null;
        selectedAction = MODE_DEFAULT;
        showChooseMode(false);
    }

    /**
     * Confirm stays off unless both slot tags are set and the pair differs from the session's own
     * ids. Example: session ids (3, 0) with slots (3, 8) enable it; setting slot 2 back to 0
     * disables it again.
     */
    private void updateConfirmEnabled() {
        binding.confirmButton.setEnabled(false);
        Object o1 = binding.assistant1Layout.value.getTag();
        Object o2 = binding.assistant2Layout.value.getTag();
        if (o1 == null || o2 == null) {
            return;
        }
        boolean noChange = session.getAssistant1Id() == (int) o1
                && session.getAssistant2Id() == (int) o2;
        binding.confirmButton.setEnabled(!noChange);
    }

    /**
     * Saves the same two values newInstance puts in the arguments, so onViewCreated can read from
     * either source.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("teamId", teamId);
        outState.putSerializable("session", session);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved state takes precedence over the arguments when it is present.
        if (savedInstanceState != null) {
            teamId = savedInstanceState.getInt("teamId");
            session = (SupportSession) savedInstanceState.getSerializable("session");
        } else {
            Bundle args = getArguments();
            teamId = args.getInt("teamId");
            session = (SupportSession) args.getSerializable("session");
        }

        // Bolds the first occurrence of the session name inside the formatted message.
        String format = getString(AppResources.StringIds.assignSessionMessage, session.getName());
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(format);
        int s = format.indexOf(session.getName());
        int e = s + session.getName().length();
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD); // Span to make text bold
        spannableStringBuilder.setSpan(boldSpan, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        binding.titleText.setText(AppResources.StringIds.assignSessionTitle);
        binding.messageText.setText(spannableStringBuilder);
        binding.confirmButton.setText(AppResources.StringIds.assignButton);
        binding.confirmButton.setEnabled(false);

        String technicianLabel = getString(AppResources.StringIds.technicianLabel);
        binding.assistant1Layout.key.setText(technicianLabel + "1");
        binding.assistant2Layout.key.setText(technicianLabel + "2");

        binding.backButton.setOnClickListener(this::onAssignClick);
        binding.assistant1Layout.getRoot().setOnClickListener(view1 -> onSessionSlotClick(view1, MODE_ACTION_1));
        binding.assistant2Layout.getRoot().setOnClickListener(view1 -> onSessionSlotClick(view1, MODE_ACTION_2));

        // Any text change on either slot value rechecks whether confirm should be enabled.
        binding.assistant1Layout.value.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmEnabled();
            }
        });
        binding.assistant2Layout.value.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmEnabled();
            }
        });
        // Sends the two slot ids as they stand; updateConfirmEnabled only enables this button once
        // both tags are set.
        binding.confirmButton.setOnClickListener(view1 -> {
            int id1 = (int) binding.assistant1Layout.value.getTag();
            int id2 = (int) binding.assistant2Layout.value.getTag();
            viewModel.setTechnicians(appComponent.get(), teamId, session.getId(), id1, id2);
        });

        // Empty emails show the unassigned label, while the slot keeps the session's id.
        String assistant1 = TextUtils.isEmpty(session.getAssistant1Email()) ? getString(AppResources.StringIds.unassigned) : session.getAssistant1Email();
        setValueText(binding.assistant1Layout.value, assistant1, session.getAssistant1Id());
        String assistant2 = TextUtils.isEmpty(session.getAssistant2Email()) ? getString(AppResources.StringIds.unassigned) : session.getAssistant2Email();
        setValueText(binding.assistant2Layout.value, assistant2, session.getAssistant2Id());

        // Channel fetch result: both slot rows show spinners and are disabled while it loads, and
        // success keeps the channel for later pick lists.
        viewModel.channelInfo.observe(this, result -> {
            if (result == null) {
                return;
            }
            switch (result.status) {
                case LOADING:
                    setActionLoading(binding.assistant1Layout, true);
                    setActionLoading(binding.assistant2Layout, true);
                    break;
                case SUCCESS:
                    setActionLoading(binding.assistant1Layout, false);
                    setActionLoading(binding.assistant2Layout, false);
                    channel = result.data;
                    break;
                case ERROR:
                    setActionLoading(binding.assistant1Layout, false);
                    setActionLoading(binding.assistant2Layout, false);
                    if (callback != null) {
                        // these two error codes are reported with type 3
                        int errorType = result.errorCode == 41416
                                || result.errorCode == 43404
                                ? 3
                                : 1;
                        // Other codes are reported as type 1 here, whereas the assignment result
                        // below uses 0.
                        callback.onError(result.message, errorType, TAG);
                    }
                    break;
            }
        });

        // Assignment result: success hands the data to the callback and closes the dialog. An
        // error leaves the dialog open.
        viewModel.ssAction.observe(this, result -> {
            if (result == null) {
                return;
            }
            switch (result.status) {
                case LOADING:
                    showProgress(true);
                    break;
                case SUCCESS:
                    showProgress(false);
                    if (callback != null) {
                        callback.onActionSuccess(result.data);
                    }
                    dismiss();
                    break;
                case ERROR:
                    showProgress(false);
                    if (callback != null) {
                        // these two error codes are reported with type 3
                        int errorType = result.errorCode == 41416
                                || result.errorCode == 43404
                                ? 3
                                : 0;
                        callback.onError(result.message, errorType, TAG);
                    }
                    break;
            }
        });

        // Starts the channel fetch last, once both observers are attached.
        viewModel.fetchChannel(appComponent.get(), teamId, session.getChannelId());
    }
}
