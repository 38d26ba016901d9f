package com.galsario.remote.iap.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.b0_2;

import catalog.PlanCatalog;
import app.businfo.BusInfo;

import java.util.ArrayList;

/**
 * Only uses the manager's plan lookup, so no info listener is set.
 */
public class IapPlanListViewModel extends AndroidViewModel {
    private final IapManager iapManager;

    private final b0_2<ArrayList<BusInfo>> personalPlans = new b0_2<>();
    private final b0_2<ArrayList<BusInfo>> businessSoloPlans = new b0_2<>();
    private final b0_2<ArrayList<BusInfo>> businessProPlans = new b0_2<>();

    public IapPlanListViewModel(Application application) {
        super(application);
        // A separate manager from IapViewModel's, with its own shop listener.
        iapManager = new IapManager(application);
    }

    public b0_2<ArrayList<BusInfo>> getBusinessProPlans() {
        return businessProPlans;
    }

    public b0_2<ArrayList<BusInfo>> getBusinessSoloPlans() {
        return businessSoloPlans;
    }

    public b0_2<ArrayList<BusInfo>> getPersonalPlans() {
        return personalPlans;
    }

    /**
     * Each plan type fills only its own holder; other types change nothing.
     */
    public void loadPlans(PlanCatalog.PlanType type) {
        switch(type) {
            case PERSONAL:
                personalPlans.o(iapManager.getPlans(type));
                break;
            case BUSINESS_SOLO:
                businessSoloPlans.o(iapManager.getPlans(type));
                break;
            case BUSINESS_PRO:
                businessProPlans.o(iapManager.getPlans(type));
                break;
            default:
                break;
        }
    }
}
