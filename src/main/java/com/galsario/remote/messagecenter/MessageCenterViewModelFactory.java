/*
 * Lets ViewModelProvider build MessageCenterViewModel, whose constructor needs a store and a page
 * and is package-private. Every model this factory creates shares the same store and page.
 */
package com.galsario.remote.messagecenter;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.service.MessageStore;

public class MessageCenterViewModelFactory implements ViewModelProvider.Factory {
    private final MessageStore repo;
    private final int page;

    public MessageCenterViewModelFactory(MessageStore repo, int page) {
        this.repo = repo;
        this.page = page;
    }

    @Override
    @NonNull
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom accepts MessageCenterViewModel or any of its supertypes. A request for
        // any other class falls through and gets null.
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
