/*
 * Factory that builds ConnectorViewModel instances, all sharing the one SessionConnectorImpl made
 * from the context at construction.
 */
package app.proxy;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.session.connector.mvvm.model.SessionConnector;
import com.galsario.remote.session.connector.mvvm.model.SessionConnectorImpl;
import com.galsario.remote.session.connector.mvvm.viewmodel.ConnectorViewModel;

public class ViewModelFactory implements ViewModelProvider.Factory {

    private final SessionConnector repository;

    public ViewModelFactory(@NonNull Context context) {
        this.repository = new SessionConnectorImpl(context);
    }

    @Override
    @NonNull
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also matches any supertype of ConnectorViewModel, ViewModel itself
        // included. Any other class skips this branch and reaches the null return.
        if (modelClass.isAssignableFrom(ConnectorViewModel.class)) {
            try {
                // The cast is unchecked; it holds because the branch only runs when T can receive
                // a ConnectorViewModel.
                return (T) new ConnectorViewModel(repository);
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return null;
    }
}
