package com.galsario.remote.messagecenter;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.service.MessageRepository;

public class MessageCenterViewModelFactory implements ViewModelProvider.c_2 {
    private final MessageRepository repo;
    private final int page;

    public MessageCenterViewModelFactory(MessageRepository repo1, int page) {
        repo = repo1;
        this.page = page;
    }

    /**
     * Returns a new MessageCenterViewModel for any class it can be assigned to, and null for every
     * other class. The constructor is package-private, so the model is built here.
     */
    @Override
    @NonNull
    public <T extends ViewModel> T b(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(MessageCenterViewModel.class)) {
            try {
                return (T) new MessageCenterViewModel(repo, page);
            } catch (Exception exception) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }

        return null;
    }
}
