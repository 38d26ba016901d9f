package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.Credential;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.CryptoServerViewModel;
import com.galsario.remote.database.viewmodel.CryptoServerViewModelFactory;
import com.galsario.remote.login.DatabaseAccountStore;
import com.galsario.remote.serverlist.ServerItem2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.web.WebServicesStandIn;

/**
 * The logins the app keeps in its database: the OS login saved for a computer (under the account's
 * key and the computer's uuid), which the detail screen's "clear credentials" forgets, and the
 * accounts signed in on this device, which the main screen's account chooser offers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SavedLoginsJobTest {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();

    private static Credential stored(CryptoServerViewModel credentials, String key, String uuid) throws Exception {
        return ServerRoomDatabase.EXECUTOR.submit(() -> credentials.getByQuery(new BaseQuery(key, uuid))).get();
    }

    private static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void clearCredentialsOnTheDetailScreenForgetsOnlyThatComputersLogin() throws Exception {
        WebServicesStandIn.Computer office = ann.web.addComputer("ann@example.org", "Office PC");
        WebServicesStandIn.Computer home = ann.web.addComputer("ann@example.org", "Home laptop");
        Activity main = ann.mainScreen();
        String key = ((RemoteApp) main.getApplication()).getAccount().getAccountKey();
        CryptoServerViewModel credentials = new ViewModelProvider((FragmentActivity) main,
                new CryptoServerViewModelFactory(main)).get(CryptoServerViewModel.class);
        credentials.write(new Credential(key, office.uuid).setOsAcct("ann").setOsPwd("pc-secret"));
        credentials.write(new Credential(key, home.uuid).setOsAcct("ann").setOsPwd("home-secret"));
        assertEquals("ann", stored(credentials, key, office.uuid).getOsAcct());

        ServerInfo info = new ServerInfo().setName(office.name).setUuid(office.uuid).setIp("127.0.0.1");
        Activity detail = StartRunner.launch(SRSDetailActivity.createIntent(main, new ServerItem2(info)));
        detail.findViewById(AppResources.Id.clearCredentialsAction).performClick();
        StartRunner.idle();
        DialogFragment confirm = (DialogFragment) ((FragmentActivity) detail).getSupportFragmentManager()
                .findFragmentByTag("TAG_CLEAR_CREDENTIALS");
        assertNotNull("the screen asks before it clears", confirm);
        Dialog dialog = confirm.getDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartRunner.idle();

        WebScreens.await(() -> {
            try {
                return stored(credentials, key, office.uuid) == null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertNull(stored(credentials, key, office.uuid));
        assertEquals("ann", stored(credentials, key, home.uuid).getOsAcct());
    }

    @Test
    public void switchAccountListsTheOtherSavedAccounts() throws Exception {
        Activity main = ann.mainScreen();
        // the accounts signed in on this device, saved by the app's account store as a sign-in does
        DatabaseAccountStore store = new DatabaseAccountStore(main);
        store.update(new AccountItem.Builder().withAccountId("bob@example.org")
                .withServerAddress(ann.web.url()).withHostAndCode("bob-secret", null).build());
        store.update(new AccountItem.Builder().withAccountId("ann@example.org")
                .withServerAddress(ann.web.url()).withHostAndCode("secret", null).build());

        main.findViewById(AppResources.Id.drawer_account).performClick();
        StartRunner.idle();
        DialogFragment accounts = (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("SwitchAccountDialog");
        assertNotNull("the main screen opens the account chooser", accounts);
        WebScreens.awaitShown(main, "bob@example.org");
        String rows = String.join("\n", StartRunner.describe(recycler(accounts.getDialog().getWindow().getDecorView())));
        assertTrue(rows, rows.contains("bob@example.org"));
        assertFalse("the signed-in account is not offered", rows.contains("ann@example.org"));
        accounts.dismiss();
        StartRunner.idle();
    }
}
