/*
 * Supplies ResetPwViewModel instances to the Android lifecycle library, and every instance shares
 * the one ResetPwAgentImpl made in the constructor. create builds the view model when the
 * requested class can accept a ResetPwViewModel. Any exception during that construction is
 * rethrown as IllegalArgumentException.
 */
package com.galsario.remote.resetpw;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.BraravikProvider;
import com.galsario.remote.lookup.LookupEnvironment;

import viewmodel.ResetPwViewModel;

public class ResetPwViewModelFactory implements ViewModelProvider.Factory {
    private ResetPwAgent agent;

    public ResetPwViewModelFactory(BraravikProvider holder, LookupEnvironment lookUpHolder) {

        agent = new ResetPwAgentImpl(holder, lookUpHolder);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(ResetPwViewModel.class)) {
            try {
                return (T) new ResetPwViewModel(agent);
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return null;
    }
}
