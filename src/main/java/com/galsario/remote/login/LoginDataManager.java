/*
 * Keeps the current login's state and the BraravikClient built from a BraravikContext, and relays
 * login events to listeners. setStatusListener installs a successful LoginResult: it stores the
 * client, login info and verify data, applies policy, features, notifications and team ids,
 * registers auth and command listeners, then passes the account to the AccountStore. reset and
 * clear undo this through clearLoginState. An observer copies uuid, backend and proxy changes from
 * the context onto a live client. Port, text and credential events fan out to listener lists, and
 * each list buffers one value until its first listener registers.
 */
package com.galsario.remote.login;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.core.util.Pair;

import app.util.UrlUtils;

import com.galsario.braravik.BitFlags;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.auth.AuthProvider;
import com.galsario.braravik.json.BraravikFeaturesJson;
import com.galsario.braravik.json.BraravikMethodChecks;
import com.galsario.braravik.json.BraravikVerifyJson;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.src.SimpleTask;
import com.galsario.remote.AccountItem;
import com.galsario.remote.BraravikProvider;
import com.galsario.remote.NotificationCache;
import com.galsario.remote.TeamIds;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.braravik.BraravikCommandCenter;
import com.galsario.remote.braravik.BraravikTokenNotifier;
import com.galsario.remote.lookup.FqdnBean;
import com.galsario.remote.lookup.LookupEnvironment;
import com.galsario.remote.lookup.LookupPersist;
import com.galsario.remote.lookup.LookupServer;
import com.galsario.remote.lookup.NullLookupPersist;
import com.galsario.remote.lookup.ServerAddressFactory;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.utils.HostHashUtils;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.json.GsonHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginDataManager implements LoginView, LookupEnvironment, BraravikProvider {
    private static final Logger LOG = LoggerFactory.getLogger("ST-LoginDataManager");

    private final Context                 context;
    private       BraravikContext           session;
    private       AccountStore            loginListener;
    private       BraravikClient            braravikClient;
    private       LookupPersist           lookupManager;
    /**
     * Last port value sent to setPort before any port listener list existed. It is handed to the
     * first listener registered afterwards, then dropped.
     */
    private       Integer                 pendingInfraGen;
    private       List<PortListener>      infraGenListeners;
    private       List<TextListener>      authFailListeners;
    private       List<CredentialListener> messageListeners;
    /**
     * Set by setMode as a pair of account id and value. parseStatusCode returns the value when its
     * host argument equals that id.
     */
    private       Pair<String, Integer>   infraGenCache     = null;
    private       LoginStatus             state;
    /**
     * Message and clear-password flag held back when setCredentials runs before any credential
     * listener list exists.
     */
    private       Pair<String, Boolean>   pendingMessage    = null;
    private       LoginArgument           loginInfo;
    private       BraravikVerifyJson        verifyJson;
    /**
     * Text held back when setPassword runs before any text listener list exists. Only the latest
     * text is kept.
     */
    private       String                  pendingAuthFailMessage  = null;
    /**
     * Always a BraravikTokenNotifier, so setAuthListener and setAuthMode can cast it. It is
     * installed on the client's auth manager at login.
     */
    private final AuthProvider.StateListener braravikAuthListener = new BraravikTokenNotifier();
    /**
     * Mirrors context changes onto an already built client. The notification argument names the
     * changed setting and must be a String; names other than the three handled are ignored.
     * Nothing happens while no client exists, because a client built later by get() is made from
     * the context itself.
     */
    private final Observer loginObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (arg != null && session != null) {
                LOG.trace("fl-change:{}", arg);
                switch ((String) arg) {
                    case "uuid":
                        if (braravikClient != null) {
                            braravikClient.setDeviceUuid(session.getUuid());
                        }
                        break;
                    case "backend":
                        if (braravikClient != null) {
                            braravikClient.setApiUrl(UrlUtils.toUrl(session.getBackend()));
                        }
                        break;
                    case "ProxyAuth":
                        if (braravikClient != null) {
                            braravikClient.setCredentials(session.getProxyUser(), session.getProxyPassword());
                            braravikClient.setDebugMode(session.isProxyAuth());
                        }
                        break;
                }


            }

        }
    };
    /**
     * Registered with the command center at login and removed in clearLoginState. Only command 3
     * is acted on: its info goes to setPassword and from there to every text listener.
     */
    private final BraravikCommandCenter.StatusListener braravikListener    = new BraravikCommandCenter.StatusListener() {
        @Override
        public void onStatusChanged(int cmd, String info) {

            if (cmd == 3) {
                setPassword(info);
            }
        }
    };
    /**
     * In-memory lookup store, used when no lookupManager is set or when the lookup options are in
     * special mode.
     */
    private final InfraGenLookup               infraGenLookup   = new InfraGenLookup();
    private       ServerAddressFactory.Config  lookupOptions;
    /**
     * Fallback infra-gen set through setRetryCount. parseStatusCode and InfraGenLookup use it when
     * they have no usable server value.
     */
    private       int                          defaultInfraGen;


    public LoginDataManager(final Context context) {
        this.context = context;
        this.state = LoginStatus.INIT;
    }

    /**
     * Keeps only the most recently saved server's infra-gen in memory, paired with the user id
     * that is current at save time.
     */
    private class InfraGenLookup extends NullLookupPersist {
        private Pair<String, Integer> infraGen;

        @Override
        public void saveServer(final LookupServer server) {
            this.infraGen = new Pair<>(LoginDataManager.this.getUserId(), server.getInfraGen());
        }

        public int getInfraGen() {
            // Falls back to defaultInfraGen until a server is saved. After that the saved
            // infra-gen is returned as is, even when it is zero.
            return infraGen != null ? infraGen.second : defaultInfraGen;
        }
    }

    /**
     * Returns null before login or when the verify response had no backend info. reset treats null
     * as no capability bits set.
     */
    private BitFlags getSrcCapability() {
        if (this.verifyJson != null && this.verifyJson.getBackendInfo() != null) {
            return this.verifyJson.getBackendInfo().getSrcCapability();
        }
        return null;
    }

    private BitFlags getSrsCapability() {
        if (this.verifyJson != null && this.verifyJson.getBackendInfo() != null) {
            return this.verifyJson.getBackendInfo().getSrsCapability();
        }
        return null;
    }


    private void applyFeatures(@NonNull final AccountItem account, BraravikFeaturesJson features) {
        LOG.trace("");
        // Features are keyed by a value hashed from the enterprise flag, the account id and the
        // server address.
        String userId = HostHashUtils.hashHostPort(account.enterprise, account.accountId, account.serverAddress);
        FeatureViewModel.getInstance().reset()
                .setUserId(userId)
                .updateFeatures(features);
    }

    /**
     * Drops what setStatusListener stored and the cached client, so the next get() builds a fresh
     * client from the context. It is synchronized like get(), so the two never interleave.
     * Listener lists, lookup settings and the context are kept.
     */
    private synchronized void clearLoginState() {
        this.loginInfo = null;
        this.verifyJson = null;
        this.pendingInfraGen = null;
        this.pendingMessage = null;
        this.braravikClient = null;
        BraravikCommandCenter.getInstance().removeStatusListener(braravikListener);
        BraravikCommandCenter.getInstance().clearCommands();
    }

    /**
     * Moves the observer from the old context to the new one. Passing the same context again does
     * nothing, so the observer is never added twice. The context must not be null, because
     * addObserver is called on it.
     */
    @Override
    public void setBraravikContext(final BraravikContext context) {
        if (this.session != context) {
            if (this.session != null) {
                this.session.deleteObserver(loginObserver);
            }
            this.session = context;
            this.session.addObserver(this.loginObserver);
        }
    }

    /**
     * Removes the listener from the token notifier. The cast holds because the field is always a
     * BraravikTokenNotifier.
     */
    @Override
    public void setAuthMode(final AuthProvider.StateListener listener) {
        ((BraravikTokenNotifier) braravikAuthListener).removeListener(listener);
    }

    @Override
    public void setAccountStore(final AccountStore listener) {
        this.loginListener = listener;
    }

    /**
     * Null before login and after clearLoginState. This is also the id that InfraGenLookup pairs
     * with saved servers.
     */
    @Override
    public String getUserId() {
        return loginInfo != null && loginInfo.getAccount() != null ? loginInfo.getAccount().accountId : null;
    }

    /**
     * Adds the listener only once. A buffered port value goes only to this newly added listener
     * and is then cleared. Once the list exists, even if it is empty, setPort stops buffering.
     */
    @Override
    public void setPortListener(final PortListener listener) {
        if (this.infraGenListeners == null) {
            this.infraGenListeners = new ArrayList<>();
        }
        if (!this.infraGenListeners.contains(listener)) {
            this.infraGenListeners.add(listener);
            if (this.pendingInfraGen != null) {
                listener.onPort(pendingInfraGen);
                pendingInfraGen = null;
            }
        }
    }

    public AccountStore getLoginListener() {
        return loginListener;
    }

    @Override
    public AccountItem getAccount() {
        return loginInfo != null ? loginInfo.getAccount() : null;
    }

    /**
     * Logs out. When logged in, the auth manager is cleared; if source capability bit 32 is set, a
     * SimpleTask runs first and the manager is cleared only after it finishes. The login state is
     * cleared right away without waiting for that task.
     */
    @Override
    public void reset() {

        LOG.trace("");
        if (isLoggedIn()) {
            // Copied to a local because clearLoginState below nulls the field before the task's
            // callback runs.
            final BraravikClient client = this.braravikClient;
            final BitFlags srcFlags = getSrcCapability();
            // A null capability set, as before any verify response, takes the direct clearing
            // path.
            if (srcFlags != null && srcFlags.getBit(32)) {
                new SimpleTask(client).startWithListener(new RequestTask.TaskListener() {
                    @Override
                    public void onFinished(final RequestTask task, final int code, final boolean complete) {
                        LOG.trace("result:{}", code);
                        if (client != null) {
                            client.getAuthManager().setStateListener(null);
                            client.getAuthManager().clear();
                        }
                    }
                });
            } else {
                if (client != null) {
                    client.getAuthManager().setStateListener(null);
                    client.getAuthManager().clear();
                }
            }
        }
        // Runs even when not logged in, so reset always ends at INIT with no cached client.
        this.state = LoginStatus.INIT;
        clearLoginState();
    }

    /**
     * Delivers the value to every current listener. The value is buffered only when no list was
     * ever created, and it replaces any earlier buffered value.
     */
    @Override
    public void setPort(final int p) {
        LOG.trace("infra-gen:{}", p);
        if (this.infraGenListeners != null) {

            for (PortListener listener : infraGenListeners) {
                listener.onPort(p);
            }
        } else {
            this.pendingInfraGen = p;
        }
    }

    /**
     * Needs a context or an existing client, because get() returns null without either.
     */
    @Override
    public String getServerAddress() {
        return get().getUserAgentString();
    }

    /**
     * Resolves the infra-gen for a host. A setMode value whose stored account id equals the host
     * wins. Next, with a lookupManager set and options not in special mode, a loaded server's
     * positive infra-gen is used, otherwise defaultInfraGen; in every other case InfraGenLookup's
     * value is returned. For example, a loaded server with infra-gen 0 yields defaultInfraGen.
     * lookupOptions must be set before a lookupManager is, because its mode is read here.
     */
    @WorkerThread
    @Override
    public int parseStatusCode(final String host) {
        if (this.infraGenCache != null && this.infraGenCache.first.equals(host)) {
            return this.infraGenCache.second;
        }
        if (lookupManager != null) {
            if (!lookupOptions.specialMode) {
                LookupServer server = lookupManager.loadServer(host);
                if (server != null && server.getInfraGen() > 0) {
                    return server.getInfraGen();
                }
                return defaultInfraGen;
            } else {
                return this.infraGenLookup.getInfraGen();
            }
        } else {
            return this.infraGenLookup.getInfraGen();
        }
    }

    /**
     * Sends the text to every text listener. With no list yet, the text is buffered for the first
     * listener.
     */
    @Override
    public void setPassword(final String info) {
        LOG.trace("authFailed:{}", info);
        if (authFailListeners != null) {
            for (TextListener l : authFailListeners) {
                l.onText(info);
            }
        } else {
            pendingAuthFailMessage = info;
        }
    }

    /**
     * Uses the same buffering as setPassword, but the message travels with its clear-password
     * flag.
     */
    @Override
    public void setCredentials(final String info, final boolean clearCachePwd) {
        LOG.trace("msg:{}, clearPwd:{}", info, clearCachePwd);
        if (this.messageListeners != null) {
            for (CredentialListener l : messageListeners) {
                l.onCredentials(info, clearCachePwd);
            }
        } else {
            this.pendingMessage = new Pair<>(info, clearCachePwd);
        }
    }

    /**
     * Lazily builds the client from the context and caches it until clearLoginState clears it or
     * setStatusListener replaces it. Returns null while neither a client nor a context exists.
     */
    @Override
    public synchronized BraravikClient get() {
        if (braravikClient == null && session != null) {
            this.braravikClient = session.buildConfig().build();
        }
        return braravikClient;
    }

    /**
     * Removes the listener from the credential list. Does nothing before any listener was added.
     */
    @Override
    public void setCredentialListener(final CredentialListener listener) {
        if (messageListeners != null) {
            messageListeners.remove(listener);
        }
    }

    @Override
    public void setLookupListener(final ServerAddressFactory.Config options) {
        this.lookupOptions = options;
    }

    /**
     * Rebuilds the options with only the special-mode flag changed. setLookupListener must have
     * run first, because lookupOptions is read here.
     */
    @Override
    public void setEnabled(final boolean enabled) {
        this.lookupOptions = lookupOptions.toBuilder().setSpecialMode(enabled).build();
    }

    /**
     * Removes the listener from the port list. Does nothing before any listener was added.
     */
    @Override
    public void setPortListenerRegistration(final PortListener listener) {
        if (this.infraGenListeners != null) {
            this.infraGenListeners.remove(listener);
        }
    }

    /**
     * Adds the listener only once, hands it any buffered text and clears the buffer.
     */
    @Override
    public void setTextListener(final TextListener listener) {

        if (this.authFailListeners == null) {
            this.authFailListeners = new ArrayList<>();
        }
        if (!this.authFailListeners.contains(listener)) {
            this.authFailListeners.add(listener);
            if (pendingAuthFailMessage != null) {
                listener.onText(pendingAuthFailMessage);
                pendingAuthFailMessage = null;
            }
        }

    }

    @Override
    public boolean isLoggedIn() {
        return this.state == LoginStatus.LOGGED;
    }

    @Override
    public ServerAddressFactory.Config getHttpConfigBuilder() {
        return lookupOptions;
    }

    /**
     * Removes the listener from the text list. Does nothing before any listener was added.
     */
    @Override
    public void addTextListener(final TextListener password) {
        if (this.authFailListeners != null) {
            this.authFailListeners.remove(password);
        }
    }

    /**
     * Installs a successful login result. The state becomes LOGGED before anything else is
     * applied. The account object from the login info is updated in place with trust, token name
     * and team ids before the AccountStore sees it.
     */
    @Override
    public void setStatusListener(final LoginResult status) {

        LOG.trace("result:{}, FLContext:{}", status.code, status.getBraravikClient());

        this.state = LoginStatus.LOGGED;
        this.braravikClient = status.getBraravikClient();
        this.loginInfo = status.getLoginInfo();
        this.verifyJson = status.getVerifyJson();
        AccountItem account = loginInfo.getAccount();
        BraravikVerifyJson.BraravikUserJson user = verifyJson != null ? verifyJson.getUser() : null;
        // For enterprise accounts whose backend info lists a non-empty log FQDN, the client's
        // server URL is pointed at that FQDN.
        if (account.enterprise && verifyJson.getBackendInfo() != null && verifyJson.getBackendInfo().getOnPremFqdns() != null &&
                !StringUtils.isEmpty(verifyJson.getBackendInfo().getOnPremFqdns().getLog())) {
            braravikClient.setServerUrl(UrlUtils.toUrl(verifyJson.getBackendInfo().getOnPremFqdns().getLog()));
        }

        PolicyManager.getInstance().updatePolicy(status.getPolicySrcJson());

        // Exceptions from these account updates are ignored, so login continues. A null user
        // leaves trust unchanged and sets the token to "--".
        try {
            if (user != null) {
                account.withTrusted(BraravikMethodChecks.isTypeThree(user.getAuthMethod()));
            }
            account.withSessionToken(user == null ? "--" : user.getName());
        } catch (Exception ignore) {
        }

        applyFeatures(account, status.getFeaturesJson());

        // The token notifier now receives auth state changes; reset later sets this listener back
        // to null.
        braravikClient.getAuthManager().setStateListener(braravikAuthListener);

        NotificationCache.setPinnedNotification(status.getNotificationJson());

        NotificationCache.setNotifications(verifyJson != null ? verifyJson.getNotifications() : null);

        // Removed again in clearLoginState.
        BraravikCommandCenter.getInstance().addStatusListener(braravikListener);

        // Reads team ids from the access token's JWT payload, which is the second dot-separated
        // segment, decoded as URL-safe Base64 and parsed as JSON. Any failure, including a missing
        // user or token, is logged and login continues.
        try {
            String[] tokens = user.getJWTTokens().getAccessToken().split("\\.");
            byte[] bytes = Base64.decode(tokens[1], android.util.Base64.URL_SAFE);
            String payload = new String(bytes);
            final TeamIds teamIds = GsonHolder.getGson().fromJson(payload, TeamIds.class);
            if (teamIds != null) {
                account.withConfig(teamIds, account.preferSecondary);
            }
        } catch (Exception e) {
            LOG.warn("get team id error :\n", e);
        }


        LoginOption opt = loginInfo.getOptions();

        if (loginListener != null) {
            if (opt.isLookupEnabled()) {
                loginListener.update(account);
            } else {
                // With lookup disabled, the store receives a copy whose session values are null,
                // while this manager keeps the full account.
                AccountItem copy = AccountItem.builderFrom(account).withSession(null, null).build();
                loginListener.update(copy);

            }
        }
    }

    /**
     * Adds the listener to the token notifier that the client's auth manager reports to after
     * login.
     */
    @Override
    public void setAuthListener(final AuthProvider.StateListener listener) {
        ((BraravikTokenNotifier) braravikAuthListener).addListener(listener);
    }

    @Override
    public FqdnBean getFqdn() {
        return loginInfo != null ? loginInfo.getFqdn() : null;
    }

    /**
     * Chooses the persisted store unless the options are in special mode or no store was set.
     * lookupOptions must be non-null here.
     */
    @Override
    public LookupPersist getRepository() {

        if (!lookupOptions.specialMode && lookupManager != null) {
            return lookupManager;
        } else {
            return this.infraGenLookup;
        }
    }

    /**
     * Caches this value for the logged-in account so parseStatusCode can return it. Before login
     * the value is only logged and dropped. Neither reset nor clear empties this cache.
     */
    @Override
    public void setMode(final int status) {

        if (getAccount() == null) {
            LOG.error("unexpected case, not login but receive infra-gen");
        } else {
            this.infraGenCache = new Pair<>(getAccount().accountId, status);
        }
    }

    /**
     * Unlike reset, leaves the login state and the auth manager untouched, and also empties the
     * notification cache.
     */
    @Override
    public void clear() {
        NotificationCache.clear();
        clearLoginState();
    }

    /**
     * Adds the listener only once, gives it any buffered message and flag, and clears the buffer.
     */
    @Override
    public void setCredentialCallback(final CredentialListener listener) {
        if (this.messageListeners == null) {
            this.messageListeners = new ArrayList<>();
        }
        if (!this.messageListeners.contains(listener)) {
            this.messageListeners.add(listener);
            if (pendingMessage != null) {
                listener.onCredentials(pendingMessage.first, pendingMessage.second);
                pendingMessage = null;
            }
        }
    }

    /**
     * Sets defaultInfraGen, the fallback that parseStatusCode and InfraGenLookup use.
     */
    @Override
    public void setRetryCount(final int count) {
        this.defaultInfraGen = count;
    }

    @Override
    public LoginArgument getState() {
        return this.loginInfo;
    }

    /**
     * Returns only the user part of the verify response. It is null before login or when no verify
     * data came with the result.
     */
    @Override
    public BraravikVerifyJson.BraravikUserJson getVerifyJson() {
        return this.verifyJson != null ? this.verifyJson.getUser() : null;
    }

    @Override
    public void setLookupResult(final LookupPersist lookupResult) {
        this.lookupManager = lookupResult;
    }
}
