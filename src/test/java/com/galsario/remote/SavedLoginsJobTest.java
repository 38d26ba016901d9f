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
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.Credential;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.CryptoServerViewModel;
import com.galsario.remote.database.viewmodel.CryptoServerViewModelFactory;
import com.galsario.remote.login.DatabaseAccountStore;
import com.galsario.remote.pad.v2.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ActivityController;

import standin.device.AndroidKeyStoreStandIn;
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

    /** Taps a control once it shows and takes taps, as a user does. */
    private static void tap(View control) {
        WebScreens.await(() -> control.isShown() && control.isEnabled());
        StartRunner.tap(control);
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

        // the computer's details, opened by its row's "more" button
        WebScreens.awaitShown(main, "Office PC");
        tap(((View) StartRunner.withText(main.findViewById(AppResources.Id.l9), "Office PC").getParent())
                .findViewById(R.id.btn_detail));
        Activity detail = StartRunner.launch(shadowOf(main).getNextStartedActivity());
        StartRunner.tap(detail.findViewById(AppResources.Id.clearCredentialsAction));
        DialogFragment confirm = (DialogFragment) ((FragmentActivity) detail).getSupportFragmentManager()
                .findFragmentByTag("TAG_CLEAR_CREDENTIALS");
        assertNotNull("the screen asks before it clears", confirm);
        Dialog dialog = confirm.getDialog();
        StartRunner.tap(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));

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

        StartRunner.openDrawer(main);
        StartRunner.tap(main.findViewById(AppResources.Id.drawer_account));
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

    /** The chooser's row of an account, tapped. */
    private static void tapAccount(DialogFragment accounts, String email) {
        RecyclerView rows = recycler(accounts.getDialog().getWindow().getDecorView());
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (StartRunner.withText(rows.getChildAt(i), email) != null) {
                StartRunner.tap(rows.getChildAt(i));
                return;
            }
        }
        throw new AssertionError(String.join("\n", StartRunner.describe(rows)));
    }

    /** The next screen of this class that the app starts (other starts, such as a permission request, pass), launched. */
    private static Activity nextScreen(Class<?> screen) {
        return StartRunner.launch(next(screen, null));
    }

    private static Intent next(Class<?> screen, Activity skipOn) {
        Intent[] next = new Intent[1];
        WebScreens.await(() -> {
            if (skipOn != null && WebScreens.shows(skipOn, "button: [Skip]")) return true;
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null && screen.getName().equals(next[0].getComponent().getClassName());
        });
        return next[0];
    }

    /** The main screen the portal starts once signed in, the fingerprint sign-in it offers skipped. */
    private static ActivityController<MainActivity> mainScreen(Activity portal) {
        Intent main = next(MainActivity.class, portal);
        if (main == null || main.getComponent() == null || !MainActivity.class.getName().equals(main.getComponent().getClassName())) {
            StartRunner.click(portal, "Skip");
            main = next(MainActivity.class, null);
        }
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main).setup();
        // the portal finished itself; a device destroys it
        android.app.Instrumentation device = ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        device.callActivityOnPause(portal);
        device.callActivityOnStop(portal);
        device.callActivityOnDestroy(portal);
        StartRunner.idle();
        return screen;
    }

    /** The portal's start clears the task, as a device does: the main screen goes. */
    private static Activity signInAfter(ActivityController<MainActivity> main) {
        Activity signIn = nextScreen(PortalActivity.class);
        main.pause().stop().destroy();
        StartRunner.idle();
        return signIn;
    }

    /** The chooser's Add account: the app leaves the signed-in account for the sign-in form. */
    private static Activity addAccount(ActivityController<MainActivity> main) {
        StartRunner.openDrawer(main.get());
        StartRunner.tap(main.get().findViewById(AppResources.Id.drawer_account));
        StartRunner.tap(((DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("SwitchAccountDialog"))
                .getDialog().findViewById(AppResources.Id.j0));
        Activity signIn = signInAfter(main);
        WebScreens.await(() -> signIn.findViewById(R.id.pwd_edit) != null);
        return signIn;
    }

    @Test
    public void switchingToASavedAccountSignsItInAgain() throws Exception {
        // the device's key store, which keeps the key of the saved passwords
        AndroidKeyStoreStandIn.install();
        try {
            ann.web.addAccount("bob@example.org", "bob-secret");
            ann.web.addComputer("bob@example.org", "Bob's PC");
            ann.web.addComputer("ann@example.org", "Office PC");
            Activity portal = WebScreens.portal(ann.web, "bob@example.org");
            ann.service = StartRunner.clientService();
            WebScreens.signIn(portal, "bob@example.org", "bob-secret");
            ActivityController<MainActivity> bobs = mainScreen(portal);
            WebScreens.awaitShown(bobs.get(), "Bob's PC");

            // another account added through the chooser and signed in through the form
            Activity signIn = addAccount(bobs);
            WebScreens.signIn(signIn, "ann@example.org", "secret");
            ActivityController<MainActivity> anns = mainScreen(signIn);

            StartRunner.openDrawer(anns.get());
            StartRunner.tap(anns.get().findViewById(AppResources.Id.drawer_account));
            DialogFragment accounts = (DialogFragment) anns.get().getSupportFragmentManager()
                    .findFragmentByTag("SwitchAccountDialog");
            WebScreens.awaitShown(anns.get(), "bob@example.org");
            tapAccount(accounts, "bob@example.org");
            StartRunner.idle();

            // the portal signs the saved account in with its kept password, without the form
            ActivityController<MainActivity> bobsAgain = mainScreen(signInAfter(anns));
            WebScreens.awaitShown(bobsAgain.get(), "Bob's PC");
            assertEquals("bob@example.org", ((RemoteApp) bobsAgain.get().getApplication()).getAccount().accountId);

            // the sign-in form's e-mail field lists the saved accounts under its end icon: ann, picked there, signs in
            Activity form = addAccount(bobsAgain);
            StartRunner.tap(form.findViewById(com.google.android.material.R.id.text_input_end_icon));
            View[] saved = new View[1];
            WebScreens.await(() -> {
                for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
                    if (saved[0] == null && root.findViewById(R.id.accountRecyclerView) != null) saved[0] = StartRunner.withText(root, "ann@example.org");
                }
                return saved[0] != null;
            });
            StartRunner.tap((View) saved[0].getParent());
            Activity main = mainScreen(form).get();
            WebScreens.awaitShown(main, "Office PC");
            assertEquals("ann@example.org", ((RemoteApp) main.getApplication()).getAccount().accountId);
        } finally {
            AndroidKeyStoreStandIn.uninstall();
        }
    }
}
