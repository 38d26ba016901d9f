/*
 * Exposes one LiveData of plans for each plan type and fills it on demand from PlanCatalog through
 * an IapManager. The IapManager is created without an info listener, so only its plan lookup is
 * used here.
 */
package com.galsario.remote.iap.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import catalog.PlanCatalog;
import app.businfo.BusInfo;

import java.util.ArrayList;

public class IapPlanListViewModel extends AndroidViewModel {
    private final IapManager iapManager;

    private final MutableLiveData<ArrayList<BusInfo>> personalPlans = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<BusInfo>> businessSoloPlans = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<BusInfo>> businessProPlans = new MutableLiveData<>();

    public IapPlanListViewModel(Application application) {
        super(application);
        iapManager = new IapManager(application);
    }

    public MutableLiveData<ArrayList<BusInfo>> getBusinessProPlans() {
        return businessProPlans;
    }

    public MutableLiveData<ArrayList<BusInfo>> getBusinessSoloPlans() {
        return businessSoloPlans;
    }

    public MutableLiveData<ArrayList<BusInfo>> getPersonalPlans() {
        return personalPlans;
    }

    /**
     * postValue lets this be called from any thread; observers get the list later on the main
     * thread. Only the LiveData that matches the type changes, and any other type value is
     * ignored.
     */
    public void loadPlans(PlanCatalog.PlanType type) {
        switch(type) {
            case PERSONAL:
                personalPlans.postValue(iapManager.getPlans(type));
                break;
            case BUSINESS_SOLO:
                businessSoloPlans.postValue(iapManager.getPlans(type));
                break;
            case BUSINESS_PRO:
                businessProPlans.postValue(iapManager.getPlans(type));
                break;
            default:
                break;
        }
    }
}
