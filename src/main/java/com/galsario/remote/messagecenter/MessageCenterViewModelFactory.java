package com.galsario.remote.messagecenter;

import androidx.annotation.NonNull;
import androidx.lifecycle.C0_2;
import androidx.lifecycle.z0_2;

import com.galsario.remote.service.MessageRepository;

public class MessageCenterViewModelFactory implements C0_2.c_2 {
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
    public <T extends z0_2> T b(@NonNull Class<T> modelClass) {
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
