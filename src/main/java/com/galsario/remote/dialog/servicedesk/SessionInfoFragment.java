/*
 * Fills a read-only session details screen from two LiveData streams of a parent-scoped
 * SessionParamsViewModel: the support session and the device's server info. Each update caches its
 * value in a field, and both paths end in updateServerStatus with the latest pair. The device
 * section is therefore correct whichever stream delivers first, and it is redrawn when either
 * changes. updateSession also chooses visible rows by the session's category and assistant ids,
 * colours the status label by state, and fills the custom-field list.
 */
package com.galsario.remote.dialog.servicedesk;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import databinding.SessionInfoBinding;

import com.galsario.braravik.json.BraravikSSServerInfoJson;
import com.galsario.remote.AppResources;
import com.galsario.remote.adapters.RecyclerViewAdapters.CustomFieldAdapter;
import com.galsario.remote.servicedesk.ServiceDeskViewModelFactory2;
import com.galsario.remote.servicedesk.SessionParamsViewModel;
import com.galsario.remote.servicedesk.SupportSession;
import com.galsario.remote.utils.DateTimeUtils;
import com.galsario.remote.utils.StringUtils;

public class SessionInfoFragment extends Fragment {
    private SessionInfoBinding binding;
    private SessionParamsViewModel viewModel;
    private BraravikSSServerInfoJson serverInfo;
    private SupportSession session;
    /**
     * Shown for any empty value, and in every device field when that section is withheld.
     */
    private final String placeholder = "--";

    /**
     * Null info is ignored, so the previously shown device stays on screen. Non-null info is
     * paired with whatever session arrived before, which may be none.
     */
    private void updateServerInfo(@Nullable BraravikSSServerInfoJson serverInfo) {
        if (serverInfo == null) {
            return;
        }
        this.serverInfo = serverInfo;
        updateServerStatus(serverInfo, session);

    }

    /**
     * Caching the session lets a later server-info update check whether it is closed.
     */
    private void updateSession(SupportSession session) {
        if (session == null) {
            return;
        }
        this.session = session;
        binding.valueSsName.setText(session.getName());
        binding.valueSsId.setText(session.getCode());
        binding.valueSsCustomerName.setText(valueOrPlaceholder(session.getCustomerName()));
        binding.valueSsCustomerIssue.setText(valueOrPlaceholder(session.getCustomerIssue()));
        // The channel value is taken from the view model, not from the session object.
        binding.valueSsChannel.setText(valueOrPlaceholder(viewModel.getChannelId()));

        binding.valueTech.setText(valueOrPlaceholder(session.getAssigneeEmail()));

        binding.valueSsTech1.setText(valueOrPlaceholder(session.getAssistant1Email()));

        binding.valueSsTech2.setText(valueOrPlaceholder(session.getAssistant2Email()));
        // The two assistant rows are shown or hidden as a pair and disappear only when both ids
        // are 0. For example, ids 5 and 0 keep both rows visible, and the second row shows "--".
        if (session.getAssistant1Id() == 0 && session.getAssistant2Id() == 0) {
            binding.ssTech1.setVisibility(View.GONE);
            binding.valueSsTech1.setVisibility(View.GONE);
            binding.ssTech2.setVisibility(View.GONE);
            binding.valueSsTech2.setVisibility(View.GONE);
        } else {
            binding.ssTech1.setVisibility(View.VISIBLE);
            binding.valueSsTech1.setVisibility(View.VISIBLE);
            binding.ssTech2.setVisibility(View.VISIBLE);
            binding.valueSsTech2.setVisibility(View.VISIBLE);
        }

        // Category 40 or 43 hides the name row, 38 hides the customer name row, and 37 hides both
        // the customer name and customer issue rows.
        if (session.getCategory() == 40 || session.getCategory() == 43) {
            binding.ssName.setVisibility(View.GONE);
            binding.valueSsName.setVisibility(View.GONE);
        }
        if (session.getCategory() == 38) {
            binding.ssCustomerName.setVisibility(View.GONE);
            binding.valueSsCustomerName.setVisibility(View.GONE);
        }
        if (session.getCategory() == 37) {
            binding.ssCustomerName.setVisibility(View.GONE);
            binding.valueSsCustomerName.setVisibility(View.GONE);
            binding.ssCustomerIssue.setVisibility(View.GONE);
            binding.valueSsCustomerIssue.setVisibility(View.GONE);
        }

        // update status label.
        updateStatus(binding.ssStatusText, binding.valueSsStatus, session);

        // A null or empty custom-field list hides the list view. Otherwise a new adapter is built
        // on each session update.
        if (session.getCustomFieldBeans() == null || session.getCustomFieldBeans().size() == 0) {
            binding.customField.setVisibility(View.GONE);
        } else {
            binding.customField.setVisibility(View.VISIBLE);
            CustomFieldAdapter adapter = new CustomFieldAdapter(session.getCustomFieldBeans());
            binding.customField.setAdapter(adapter);
        }

        // session source.
        String label = "";
        switch (session.getCategory()) {
            case 37:
                label = getString(AppResources.StringIds.session_source_37);
                break;
            case 38:
                label = getString(AppResources.StringIds.session_source_38);
                break;
            case 40:
                label = getString(AppResources.StringIds.session_source_40);
                break;
            case 43:
                label = getString(AppResources.StringIds.session_source_43);
                break;
        }
        if (!StringUtils.isEmpty(label)) {
            binding.valueSsSource.setText(label);
        }
        // update device info.
        updateServerStatus(serverInfo, session);

    }

    /**
     * Whatever StringUtils.isEmpty treats as empty is shown as "--".
     */
    private String valueOrPlaceholder(String value) {
        return StringUtils.isEmpty(value) ? placeholder : value;
    }

    /**
     * Device details are revealed only when server info exists and the session is either not yet
     * known or not closed. For example, a closed session shows "--" in every device field even
     * with server info present. Server info that arrives before any session is shown in full.
     */
    private void updateServerStatus(@Nullable BraravikSSServerInfoJson serverInfo, @Nullable SupportSession session) {
        boolean summaryReveal = (session == null || !session.isClosed()) && serverInfo != null;
        if (!summaryReveal) {
            binding.valueSsDeviceName.setText(placeholder);
            binding.valueSsOs.setText(placeholder);
            binding.valueSsIp.setText(placeholder);
            binding.valueSsDeviceStatus.setText(placeholder);

            binding.valueSsRemoteSession.setText(placeholder);
        } else {
            binding.valueSsDeviceName.setText(valueOrPlaceholder(serverInfo.getName()));
            binding.valueSsOs.setText(valueOrPlaceholder(serverInfo.getOsVersion()));
            binding.valueSsIp.setText(valueOrPlaceholder(serverInfo.getPublicIp()));
            // Online-since takes precedence over offline-since, and with neither the status shows
            // the placeholder. Timestamps are converted from UTC to local text.
            String connectedAt = serverInfo.getOnlineSince();
            if (connectedAt != null) {
                binding.valueSsDeviceStatus.setText(getString(AppResources.StringIds.device_online_since, DateTimeUtils.utcToLocalString(connectedAt)));
            } else {
                String offlineAt = serverInfo.getOfflineSince();
                if (offlineAt != null) {
                    binding.valueSsDeviceStatus.setText(getString(AppResources.StringIds.device_offline_since, DateTimeUtils.utcToLocalString(offlineAt)));
                } else {
                    binding.valueSsDeviceStatus.setText(valueOrPlaceholder(""));
                }
            }


            // With no last remote session, the remote-session field is left unchanged rather than
            // reset.
            if (serverInfo.getLastSessions() != null && serverInfo.getLastSessions().getRemote() != null) {
                binding.valueSsRemoteSession.setText(valueOrPlaceholder(DateTimeUtils.utcToLocalString(serverInfo.getLastSessions().getRemote().getConnectedAt())));
            }
        }
    }

    /**
     * Does nothing once the fragment is detached because colours need a context, and in that case
     * even the state text is not updated. The label's background must be a GradientDrawable for
     * the cast to succeed.
     */
    private void updateStatus(TextView label, TextView value, SupportSession session) {
        Context context = getContext();
        if (context == null) return;

        label.setVisibility(View.VISIBLE);
        int status = session.getState();
        value.setText(session.getStateLabel());
        GradientDrawable background = (GradientDrawable) label.getBackground();
        switch (status) {
            // States 1 to 4 tint text and background with the same colour. The background is drawn
            // at alpha 26 of 255, roughly 10 percent, giving a faint fill behind coloured text.
            case 1:
                label.setText(AppResources.StringIds.session_status_1);
                label.setTextColor(context.getResources().getColor(AppResources.ColorIds.session_status_1));
                background.setColor(context.getResources().getColor(AppResources.ColorIds.session_status_1));
                background.setAlpha(26);
                break;
            case 2:
                label.setText(AppResources.StringIds.session_status_2);
                label.setTextColor(context.getResources().getColor(AppResources.ColorIds.session_status_2));
                background.setColor(context.getResources().getColor(AppResources.ColorIds.session_status_2));
                background.setAlpha(26);
                break;
            case 3:
                label.setText(AppResources.StringIds.session_status_3);
                label.setTextColor(context.getResources().getColor(AppResources.ColorIds.session_status_3));
                background.setColor(context.getResources().getColor(AppResources.ColorIds.session_status_3));
                background.setAlpha(26);
                break;
            case 4:
                label.setText(AppResources.StringIds.session_status_4);
                label.setTextColor(context.getResources().getColor(AppResources.ColorIds.session_status_4));
                background.setColor(context.getResources().getColor(AppResources.ColorIds.session_status_4));
                background.setAlpha(26);
                break;
            // State 5 uses separate text and background colours and a fully opaque background.
            case 5:
                label.setText(AppResources.StringIds.session_status_5);
                label.setTextColor(context.getResources().getColor(AppResources.ColorIds.session_status_5_text));
                background.setColor(context.getResources().getColor(AppResources.ColorIds.session_status_5_background));
                background.setAlpha(255);
                break;
            // Any other state hides the label with INVISIBLE, so it still keeps its space in the
            // layout.
            default:
                label.setVisibility(View.INVISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = SessionInfoBinding.inflateWithParent(inflater, container, false);
        return binding.getRoot();
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ServiceDeskViewModelFactory2 dataFactory = new ServiceDeskViewModelFactory2();
        // Requires a parent fragment, since the parent scope is what lets this fragment share
        // session data with its siblings.
        viewModel = new ViewModelProvider(getParentFragment(), dataFactory).get(SessionParamsViewModel.class);

        // Assistant row captions become "- " plus the tech label plus 1 or 2.
        String ssTech = getString(AppResources.StringIds.session_tech_label);
        binding.ssTech1.setText("- " + ssTech + "1");
        binding.ssTech2.setText("- " + ssTech + "2");
        // Both observers stop with the view lifecycle. The order of their first delivery does not
        // matter because of the cached fields.
        viewModel.serverInfo.observe(getViewLifecycleOwner(), ss -> {
            updateServerInfo(ss);
        });
        viewModel.sessionData.observe(getViewLifecycleOwner(), ss -> {
            updateSession(ss);
        });
    }
}
