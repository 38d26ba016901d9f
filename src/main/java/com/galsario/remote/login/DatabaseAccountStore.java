/*
 * Persists accounts as User rows through a ServerUserViewModel that is given the app's Crypto, if
 * there is one. add derives the user id by hashing enterprise, account id and server address,
 * writes that user, and then removes devices stored under it. update writes a User mapped from the
 * whole account instead.
 */
package com.galsario.remote.login;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galsario.remote.AccountItem;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.database.AddressQuery;
import com.galsario.remote.database.User;
import com.galsario.remote.database.utils.UserAccountMapper;
import com.galsario.remote.database.viewmodel.DeviceViewModel;
import com.galsario.remote.database.viewmodel.ServerUserViewModel;
import com.galsario.remote.database.viewmodel.repository.DeviceRepository;
import com.galsario.remote.database.viewmodel.repository.ServerRepository2;
import com.galsario.remote.security.Crypto;
import com.galsario.remote.security.CryptoFactory;
import com.galsario.remote.utils.HostHashUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseAccountStore implements AccountStore {
    private final Logger logger = LoggerFactory.getLogger("ST-Persister");

    private Context context;

    private final ServerUserViewModel repository;

    public DatabaseAccountStore(@NonNull Context context) {
        // The explicit check is needed because @NonNull is only an annotation and does not stop a
        // null argument at runtime.
        if (context == null) {
            throw new IllegalArgumentException("IllegalArgumentException, context should not be null");
        }

        this.context = context;

        final ServerRepository2 repository = new ServerRepository2(context);
        // The application context must be a RemoteApp; when it has no security manager the view
        // model gets a null Crypto.
        final CryptoFactory cryptoFactory = ((RemoteApp) context.getApplicationContext()).getSecurityManager();
        Crypto crypto = null;
        if (null != cryptoFactory) {
            crypto = cryptoFactory.getCrypto(context);
        }
        this.repository = new ServerUserViewModel(repository, crypto);
    }


    @Override
    public void add(AccountItem ai) {
        logger.trace("");
        if (ai == null) {
            return;
        }

        // The same enterprise flag, account id and server address always give the same userId.
        final String serverHashId = HostHashUtils.hashHostPort(ai.enterprise, ai.accountId, ai.serverAddress);
        final User user = new User(serverHashId);

        // The user is written before its devices are deleted, and both steps use the same hashed
        // id.
        repository.write(user);

        // delete all existed device listed under the given user
        final DeviceViewModel vm = new DeviceViewModel(new DeviceRepository(context));
        vm.deleteByQuery(new AddressQuery(user.userId, null, 0));
    }

    @Override
    public AccountItem validate(@NonNull AccountItem ai) {
        if (ai == null) {
            return null;
        }
        if (TextUtils.isEmpty(ai.accountId)) {

        }
        return null;
    }

    @Override
    public void update(@NonNull AccountItem ai) {
        if (ai == null) {
            return;
        }

        // Unlike add, the User comes from UserAccountMapper and stored devices are left untouched.
        User user = UserAccountMapper.fromAccount(ai);
        repository.write(user);
    }
}
