package factory;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.signup.SignUpViewModel;

import com.galsario.remote.BraravikProvider;
import com.galsario.remote.lookup.LookupEnvironment;
import com.galsario.remote.signup.SignUpAgentImpl;

/**
 * Creates the SignUpViewModel with a sign-up agent over the given client and lookup.
 */
public class SignUpViewModelFactory implements ViewModelProvider.Factory {
    private final BraravikProvider holder;
    private final LookupEnvironment lookupHolder;

    public SignUpViewModelFactory(BraravikProvider holder, LookupEnvironment lookupHolder) {
        this.holder = holder;
        this.lookupHolder = lookupHolder;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(SignUpViewModel.class)) {
            return (T) new SignUpViewModel(new SignUpAgentImpl(holder, lookupHolder));
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
