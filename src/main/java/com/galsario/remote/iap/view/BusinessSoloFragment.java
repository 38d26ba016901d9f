/*
 * Shows the business-solo plans in a list and links its button to a website. onCreate obtains the
 * view model before onCreateView runs, and onCreateView then inflates the binding and runs
 * setupView. setupView makes the adapter, observes the business-solo plan LiveData with this
 * fragment and starts loading that plan type. Each list delivered later reaches the adapter
 * through onChanged.
 */
package com.galsario.remote.iap.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.binding.IncludedPanelBinding;
import app.businfo.BusInfo;
import catalog.PlanCatalog;

import com.galsario.remote.AppResources;
import com.galsario.remote.iap.viewmodel.IapPlanListViewModel;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as both the observer of the plan list and the listener for the included button.
 */
public class BusinessSoloFragment extends Fragment implements Observer<ArrayList<BusInfo>>, View.OnClickListener {
    private final Logger logger = LoggerFactory.getLogger("ST-IAP");

    private IncludedPanelBinding binding;
    private ProductAdapter adapter;
    private IapPlanListViewModel viewModel;

    /**
     * The adapter must exist before the observe call because every emitted list is handed straight
     * to it. The subscription is bound to the view lifecycle, so it ends with the view and does
     * not outlive the binding.
     */
    private void setupView() {
        adapter = new ProductAdapter();

        binding.includedLayout.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.includedLayout.recyclerView.setAdapter(adapter);

        binding.includedLayout.button.setOnClickListener(this);
        viewModel.getBusinessSoloPlans().observe(getViewLifecycleOwner(), this);
        viewModel.loadPlans(PlanCatalog.PlanType.BUSINESS_SOLO);
    }

    void openWebsite() {
        // The website address comes from a string resource that this fragment shares with the
        // business-pro screen.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(AppResources.StringIds.iap_business_website_uri)));
        // With FLAG_ACTIVITY_NO_HISTORY the opened viewer does not stay in the task history after
        // the user navigates away.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no activity resolves the intent, the exception is printed and the screen stays as
            // it is.
            e.printStackTrace();
        }
    }

    @Override
    public void onChanged(ArrayList<BusInfo> productInfoBeans) {
        logger.trace("");
        adapter.setItems(productInfoBeans);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A provider keyed on this fragment returns the same view model instance after the
        // fragment is recreated for a configuration change.
        viewModel = new ViewModelProvider(this).get(IapPlanListViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = IncludedPanelBinding.inflate(inflater, container, false);
        setupView();
        return binding.getRoot();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // The button id is compared because this listener is registered only for that one view.
        if (viewId == AppResources.Id.button) {
            openWebsite();
        }
    }
}
