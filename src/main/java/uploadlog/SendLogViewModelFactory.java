package uploadlog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.lookup.LookupEnvironment;
import com.galsario.remote.preference.FragmentSendLog;
import com.galsario.remote.preference.sendlog.SendLogAgentImpl;

/**
 * Builds the SendLogViewModel over a SendLogAgentImpl that saves the log id of a successful upload.
 */
public class SendLogViewModelFactory implements ViewModelProvider.Factory {
    private final RemoteApp app;
    private final LookupEnvironment lookup;
    private final String accountId;
    private final FragmentSendLog.LogIdStorage logIdStorage;

    public SendLogViewModelFactory(Context context, LookupEnvironment lookup, String accountId,
                                   FragmentSendLog.LogIdStorage logIdStorage) {
        this.app = (RemoteApp) context.getApplicationContext();
        this.lookup = lookup;
        this.accountId = accountId;
        this.logIdStorage = logIdStorage;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        SendLogAgentImpl agent = new SendLogAgentImpl(app.getLogHolder(), app.getBraravikProvider(), lookup);
        agent.setPersistCallback(logIdStorage);
        return (T) new SendLogViewModel(agent, app.getLogHolder().find(accountId));
    }
}
