package chat;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import history.HistoryStore;

/**
 * Makes the {@link HistoryManager} of a screen over the given store.
 */
public class HistoryManagerFactory implements ViewModelProvider.Factory {

    private final HistoryStore store;

    public HistoryManagerFactory(@NonNull HistoryStore store) {
        this.store = store;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(HistoryManager.class)) {
            return modelClass.cast(new HistoryManager(store));
        }
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
