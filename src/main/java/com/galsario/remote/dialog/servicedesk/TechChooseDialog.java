/*
 * Rebuilds the list from scratch each time the shared channelLiveData emits. It preselects the id
 * currently in channelNameLiveData, or the unassigned row 0 when none is set. Inactive technicians
 * are left out, and the signed-in account goes in the fixed secondItem row marked as you. The back
 * button only hands control to the OnCloseListener.
 */
package com.galsario.remote.dialog.servicedesk;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.AppComponent;
import com.galsario.remote.AppResources;
import com.galsario.remote.servicedesk.MainViewModelFactory;
import com.galsario.remote.servicedesk.ServiceDeskChannel;
import com.galsario.remote.servicedesk.ServiceDeskMainViewModel;
import com.galsario.remote.servicedesk.Technician;
import com.galsario.remote.utils.StringCompareUtils;

import app.ui.binding.ChooseScrollBinding;
import app.ui.binding.SessionItemBinding2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single-choice list of a channel's available technicians. A pick is published at once to
 * channelNameLiveData as (id, email), on the view model taken from the same getParentFragment() owner that
 * CreateCallFragment uses.
 */
public class TechChooseDialog extends Fragment {
    private Logger logger = LoggerFactory.getLogger("ST-CallCard");
    public static final String TAG = "TechChooseDialog";
    private ChooseScrollBinding binding;
    private ServiceDeskMainViewModel viewModel;
    /**
     * Row currently checked; bindOption sets it for the preselected row and on each pick.
     */
    private SessionItemBinding2 selectedItem;
    /**
     * Account id compared against technician emails to find the current user's row.
     */
    protected String currentUserName;
    private TechChooseDialog.OnCloseListener listener;

    /**
     * Unlike the assign dialog's version, rows are never disabled here, and each new pick is
     * published at once rather than on a confirm step. Clicking the row that is already checked
     * publishes nothing.
     */
    private void bindOption(SessionItemBinding2 item, String name, int id, int selectId) {
        item.name.setText(name);
        item.name.setTag(id);
        if (selectId == id) {
            item.check.setChecked(true);
            selectedItem = item;
        } else {
            item.check.setChecked(false);
        }

        item.check.setOnClickListener(view -> {
            if (selectedItem != item) {
                if (selectedItem != null) {
                    selectedItem.check.setChecked(false);
                }
                item.check.setChecked(true);
                selectedItem = item;
                // The pair is (tag id, shown email): CreateCallFragment displays the second part
                // and sends the first on confirm.
                viewModel.channelNameLiveData.setValue(new Pair<>((Integer) item.name.getTag(), item.name.getText().toString()));
            }
        });

        item.getRoot().setOnClickListener(view -> item.check.performClick());
    }

    /**
     * Called on every channel emission. Inflated rows are cleared, while firstItem and secondItem
     * are reused.
     */
    private void showChannels(ServiceDeskChannel channel) {
        binding.dynamicItemLayout.removeAllViews();
        int selectedId;
        // If nothing has been published yet, the unassigned row 0 is preselected.
        if (viewModel.channelNameLiveData.getValue() == null) {
            selectedId = 0;
        } else {
            selectedId = viewModel.channelNameLiveData.getValue().first;
        }
        bindOption(binding.firstItem,
                getString(AppResources.StringIds.unassigned),
                0,
                selectedId);

        if (channel != null && channel.getTechnicians() != null) {
            for (Technician technician : channel.getTechnicians()) {
                if (!technician.isActive()) {
                    continue;
                }
                SessionItemBinding2 item;
                if (StringCompareUtils.equals2(technician.email, currentUserName)) {
                    item = binding.secondItem;
                    item.you.setVisibility(View.VISIBLE);
                } else {
                    item = SessionItemBinding2.inflate(LayoutInflater.from(getContext()),
                            binding.dynamicItemLayout,
                            false);
                    binding.dynamicItemLayout.addView(item.getRoot());
                }
                bindOption(item,
                        technician.email,
                        technician.id,
                        selectedId);
            }
        }
    }

    /**
     * Must be set before the back button is tapped, because its handler calls the listener without
     * a null check.
     */
    public void setListener(TechChooseDialog.OnCloseListener onCloseListener) {
        this.listener = onCloseListener;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ChooseScrollBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        AppComponent appComponent = (AppComponent) getContext().getApplicationContext();
        currentUserName = appComponent.getLoginSession().getAccount().accountId;
        // Uses the same owner as CreateCallFragment, so this fragment also needs a parent
        // fragment.
        viewModel = new ViewModelProvider(getParentFragment(), new MainViewModelFactory()).get(ServiceDeskMainViewModel.class);

        binding.listNameText.setText(AppResources.StringIds.technicianLabel);
        binding.pageTitleText.setText(AppResources.StringIds.chooseTechnicianTitle);
        binding.backButton.setOnClickListener(view1 -> {
            listener.onClose();
        });
        // Null channels are ignored, so no rows are bound until the form's fetch publishes a
        // channel.
        viewModel.channelLiveData.observe(getViewLifecycleOwner(), channel -> {
            if (channel == null) {
                return;
            }
            showChannels(channel);
        });
    }

    public interface OnCloseListener {
        void onClose();
    }
}
