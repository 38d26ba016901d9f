/*
 * Shows the personal plans in a list that has no action button. onCreate fetches the view model,
 * and onCreateView inflates the list binding and runs setupView. setupView attaches an adapter,
 * observes the personal-plan LiveData and starts loading that plan type, after which onChanged
 * passes each emitted list to the adapter.
 */
package com.galsario.remote.iap.view;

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

import app.ui.binding.InfoListBinding;
import app.businfo.BusInfo;
import catalog.PlanCatalog;

import com.galsario.remote.iap.viewmodel.IapPlanListViewModel;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersonalFragment extends Fragment implements Observer<ArrayList<BusInfo>>{
    private final Logger logger = LoggerFactory.getLogger("ST-IAP");

    private InfoListBinding binding;
    private ProductAdapter adapter;
    private IapPlanListViewModel viewModel;

    /**
     * The adapter is created first because onChanged writes into it. The observer is tied to the
     * view lifecycle so it is removed along with the view.
     */
    private void setupView() {
        adapter = new ProductAdapter();

        binding.infoList.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.infoList.setAdapter(adapter);

        viewModel.getPersonalPlans().observe(getViewLifecycleOwner(), this);
        viewModel.loadPlans(PlanCatalog.PlanType.PERSONAL);

    }

    @Override
    public void onChanged(ArrayList<BusInfo> productInfoBeans) {
        logger.trace("");
        adapter.setItems(productInfoBeans);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is scoped to this fragment and is ready before onCreateView calls
        // setupView.
        viewModel = new ViewModelProvider(this).get(IapPlanListViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = InfoListBinding.inflate(inflater, container, false);
        setupView();
        return binding.getRoot();
    }
}
