package startup;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galsario.remote.RemoteApp;

/**
 * The portal's first decision: whether the first-run steps (the privacy policy) are done. The
 * portal observes it to show the policy, or to go on to sign-in or the main screen.
 */
public class StartupViewModel extends AndroidViewModel {
    private final MutableLiveData<Boolean> oobeDone = new MutableLiveData<>();

    public StartupViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Reads whether the user agreed to the privacy policy; without reload a value already read
     * is kept.
     */
    public void load(boolean reload) {
        if (reload || oobeDone.getValue() == null) {
            oobeDone.setValue(((RemoteApp) getApplication()).getAppPrefs().getAgreeAppPrivacy());
        }
    }

    public LiveData<Boolean> getOobeDone() {
        return oobeDone;
    }

    /**
     * Posted, so the policy screen finishes its own navigation before the portal routes on.
     */
    public void setPolicyAgreed(boolean agreed) {
        oobeDone.postValue(agreed);
    }
}
