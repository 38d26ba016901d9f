/*
 * Holds one ChannelDataViewModel and one ServiceDeskViewModel so that screens sharing this
 * ViewModel reach the same two instances. Nothing here creates them, and each getter returns null
 * until its setter has been called.
 */
package com.galsario.remote.servicedesk;

import androidx.lifecycle.ViewModel;

public class ServiceDeskSharedViewModel extends ViewModel {
   private ChannelDataViewModel sessionListDataViewModel;
   private ServiceDeskViewModel serviceDeskViewModel;

   public ServiceDeskViewModel getServiceDeskViewModel() {
      return this.serviceDeskViewModel;
   }

   public ChannelDataViewModel getSessionListDataViewModel() {
      return this.sessionListDataViewModel;
   }

   public void setServiceDeskViewModel(ServiceDeskViewModel serviceDeskViewModel) {
      this.serviceDeskViewModel = serviceDeskViewModel;
   }

   public void setSessionListDataViewModel(ChannelDataViewModel sessionListDataViewModel) {
      this.sessionListDataViewModel = sessionListDataViewModel;
   }
}
