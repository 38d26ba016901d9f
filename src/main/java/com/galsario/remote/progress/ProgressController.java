package com.galsario.remote.progress;

import android.content.Context;

import com.galsario.remote.AccountItem;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.resetpw.LoginOption;
import com.galsario.remote.resetpw.ResetPwAgent;
import com.galsario.remote.resetpw.ResetPwAgentImpl;
import com.galsario.remote.resetpw.ResetPwArgument;
import com.galsario.remote.signup.SignUpAgent;
import com.galsario.remote.signup.SignUpAgentImpl;
import com.galsario.remote.signup.model.SignUpArgument;
import com.galsario.remote.signup.model.SignUpOption;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The password reset and the account creation of the older account screens (ResetFragment,
 * CreateFragment), run by the app's reset and sign-up agents as the portal runs them: the listeners
 * hear ST_STARTING, then ST_STARTED when the service sent the mail or made the account, or
 * ST_STOPPED with the result's code and message.
 */
public class ProgressController {
    private static ProgressController instance;

    private final RemoteApp app;
    private final ResetPwAgent agent;
    private final SignUpAgent signUp;
    private final List<ProgressListener> listeners = new CopyOnWriteArrayList<>();

    private ProgressController(RemoteApp app) {
        this.app = app;
        this.agent = new ResetPwAgentImpl(app.getAccountManager(), app.getExecutor());
        this.signUp = new SignUpAgentImpl(app.getServerBridge(), app.getExecutor());
    }

    public static synchronized ProgressController getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new ProgressController((RemoteApp) context.getApplicationContext());
        }
        return instance;
    }

    public void registerListener(ProgressListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(ProgressListener listener) {
        listeners.remove(listener);
    }

    public void resetPassword(String email) {
        LoginOption option = new LoginOption.LoginOptionBuilder()
                .setGlobalLookUp(app.getAppPrefs().isGlobalLookupSupported())
                .setLookUpVersion("3.8.0.0")
                .build();
        AccountItem account = new AccountItem.Builder()
                .withAccountId(email.trim().toLowerCase(Locale.US))
                .withEnterprise(false)
                .build();
        notifyState(STProgressState.State.ST_STARTING, 0, null);
        agent.start(new ResetPwArgument.ResetPwArgumentBuilder().setAccount(account).setOption(option).build(),
                result -> notifyState(result.code == 0 ? STProgressState.State.ST_STARTED : STProgressState.State.ST_STOPPED,
                        result.code, result.getMessage()));
    }

    public void createAccount(String email, String password) {
        SignUpOption option = new SignUpOption.Builder()
                .setVersion("3.8.0.0")
                .setGlobalLookUpEnabled(app.getAppPrefs().isGlobalLookupSupported())
                .build();
        AccountItem account = new AccountItem.Builder()
                .withAccountId(email.trim().toLowerCase(Locale.US))
                .withHostAndCode(password, null)
                .withEnterprise(false)
                .build();
        notifyState(STProgressState.State.ST_STARTING, 0, null);
        signUp.start(new SignUpArgument.Builder().setAccount(account).setOption(option).build(),
                result -> notifyState(result.code == 0 ? STProgressState.State.ST_STARTED : STProgressState.State.ST_STOPPED,
                        result.code, result.getMessage()));
    }

    /** Cancels a reset or a sign-up still running. */
    public void release() {
        agent.cancel();
        signUp.cancel();
    }

    private void notifyState(STProgressState.State state, int code, String message) {
        for (ProgressListener listener : listeners) {
            listener.onStateChanged(state, code, message);
        }
    }
}
