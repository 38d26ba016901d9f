package com.galsario.remote;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galsario.braravik.BitFlags;
import com.galsario.braravik.SignedIn;
import com.galsario.remote.applink.StandardAppLink;
import com.galsario.remote.login.LoginArgument;
import com.galsario.remote.login.LoginOption;
import com.galsario.remote.login.LoginViewModel;
import com.galsario.remote.login.LoginViewModelFactory;
import com.galsario.remote.config.AppMode;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.utils.Common;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import standin.web.WebServicesStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric, its host here: starts the activity of the manifest's launcher
 * intent with the app's own Application, and prints what the screen shows (texts and controls).
 * The user's taps are given by label, in order, in the system property start.clicks (separated
 * by '|'; "<back>" is the back key); after each tap the screen is printed again. Started with
 * mvn test -Dtest=StartRunner [-Dstart.clicks=...] [-Dstart.account=email:password] or by main().
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartRunner {

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("start.clicks", String.join("|", args));
        }
        System.exit(JUnitCore.runClasses(StartRunner.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // -Dstart.account=email:password: a kept sign-in of that account at the web stand-in (with
        // one computer), so the start goes on to the main screen
        String account = System.getProperty("start.account", "");
        WebServicesStandIn web = null;
        if (account.contains(":")) {
            String email = account.substring(0, account.indexOf(':'));
            String password = account.substring(account.indexOf(':') + 1);
            web = new WebServicesStandIn().start();
            web.addAccount(email, password);
            web.addComputer(email, "Office PC");
            signedIn(web, email, password);
            clientService();
        }
        Activity activity = launch(launcherIntent());
        if (activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() != null) {
            activity = launch(shadowOf(activity).getNextStartedActivity());
        }
        settle();
        print(activity);
        String clicks = System.getProperty("start.clicks", "");
        for (String label : clicks.split("\\|")) {
            if (label.trim().isEmpty()) continue;
            System.out.println("> tap [" + label.trim() + "]");
            if (label.trim().equals("<back>")) {
                // the device's back key
                ((androidx.activity.ComponentActivity) activity).getOnBackPressedDispatcher().onBackPressed();
            } else if (!click(activity, label.trim())) {
                System.out.println("  (no control labelled \"" + label.trim() + "\")");
            }
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = launch(next);
            }
            settle();
            print(activity);
        }
        if (web != null) web.close();
    }

    /**
     * The launcher intent as the home screen sends it: MAIN, LAUNCHER, this package.
     */
    static Intent launcherIntent() {
        device();
        providers();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest declares no launcher activity");
        }
        return intent.setClassName(pkg, found.get(0).activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * The host device, set before the app is created (the tests load it lazily): a device has an
     * ANDROID_ID, which the app's device id is made from.
     */
    public static void device() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "3c5a9e7f1b2d4680");
        // the edition is one static value per process; the older sign-in screen switches it
        AppMode.setProductType(Common.ProductType.STB);
        // lifecycle keeps the first Application it is handed in a static factory; on a device
        // there is one per process, here each test has its own
        try {
            java.lang.reflect.Field cached = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("_instance");
            cached.setAccessible(true);
            cached.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The web clients' context (BraravikContext, with the proxy credentials) is made once per process by
     * the first app; on a device there is one app per process, here the next test's app makes its own.
     */
    static void forgetWebClientsContext() {
        forgetInstance(com.galsario.remote.login.BraravikContext.class);
    }

    /** Drops the process-wide single instance a holder keeps in its static "instance" field. */
    static void forgetInstance(Class<?> holder) {
        try {
            java.lang.reflect.Field instance = holder.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Application withProviders;

    /**
     * The host's part that Robolectric leaves out: Android creates the content providers of the
     * manifest (WorkManager's start-up among them) when it starts the app.
     */
    @SuppressWarnings("unchecked")
    public static void providers() {
        Application app = RuntimeEnvironment.getApplication();
        if (app == withProviders) return;
        withProviders = app;
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
            if (info.providers == null) return;
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A kept sign-in, for the jobs that start behind it: the user's e-mail and password handed to the app's own
     * sign-in (its LoginViewModel and LoginAgent: the region lookup, the sign-in with the device policy, the
     * features and the notices) as the portal's form hands them, the consent given and the first run over; the
     * region lookup answers from the web stand-in. The sign-in screen itself is SignInScreenTest's job.
     */
    static void signedIn(WebServicesStandIn web, String email, String password) throws Exception {
        launcherIntent();
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        WebScreens.lookUp(web, email);
        LoginViewModel login = new LoginViewModelFactory(app.getLoginRepository(), app.getLoginStore(), app.getLoginView())
                .create(LoginViewModel.class);
        AccountItem account = new AccountItem.Builder().withAccountId(email).withHostAndCode(password, null).build();
        login.submitLogin(new LoginArgument.LoginArgumentBuilder().setAccount(account)
                .setOptions(new LoginOption.LoginOptionBuilder().setSaveAccount(true)
                        .setGlobalLookup(app.getAppPrefs().isGlobalLookupSupported()).setLookupVersion("3.8.0.0").build())
                .build());
        if (SignedIn.settle(login.resultLiveData).status != Resource.Status.SUCCESS) {
            throw new IllegalStateException("the stand-in refused the sign-in");
        }
    }

    /**
     * The host's part for the app's bound ClientService: Android creates the service when a screen
     * binds to it; here it is created and its binder handed to the app's bindService.
     */
    static ServiceController<ClientService> clientService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<ClientService> service = Robolectric.buildService(ClientService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ClientService.class),
                new ComponentName(app, ClientService.class), service.get().onBind(new Intent(app, ClientService.class)));
        Intent cloud = new Intent(app, ClientService.class).setAction(ClientService.ACTION_BIND_CLOUD_SERVICE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cloud,
                new ComponentName(app, ClientService.class), service.get().onBind(cloud));
        return service;
    }

    /**
     * Destroys the app's ClientService. Robolectric runs the main looper's pending work after onDestroy, where a
     * screen's pending bind starts the destroyed service's cloud link again, whose command listener is
     * process-wide (BraravikCommandCenter) and would take a later test's server commands: it is stopped again.
     */
    static void destroy(ServiceController<ClientService> service) {
        service.destroy();
        service.get().doCloudStop();
    }

    /**
     * The web stand-in's account signed in and kept, with the app's ClientService, for the jobs
     * behind the main screen: {@code @Rule public final StartRunner.SignedInApp app = new StartRunner.SignedInApp();}
     */
    public static final class SignedInApp extends SignedIn.StandIn {
        public ServiceController<ClientService> service;

        @Override
        protected void before() throws Throwable {
            super.before();
            // the app's database outlives the test: ServerRoomDatabase keeps one a process (Robolectric keeps the classes,
            // not the files), so what an earlier test left in it, a chat line unread, would show on this test's recent
            // tab. It starts empty, as a new install's, once the writes still queued are done
            java.lang.reflect.Field kept = ServerRoomDatabase.class.getDeclaredField("INSTANCE");
            kept.setAccessible(true);
            ServerRoomDatabase database = (ServerRoomDatabase) kept.get(null);
            if (database != null) ServerRoomDatabase.EXECUTOR.submit(database::clearAllTables).get();
        }

        @Override
        protected void after() {
            if (service != null) destroy(service);
            // the region lookup's answer is kept process-wide, and so is the policy a sign-in through the form brings
            com.galsario.remote.lookup.LookupRepository.getInstance().cachedResult = null;
            forgetInstance(com.galsario.remote.service.PolicyManager.class);
            // so are the features, whose fetch this app may leave in flight: it never reports back to the next test's app,
            // and the view model starts no other fetch while it waits
            forgetInstance(com.galsario.remote.feature.FeatureViewModel.class);
            super.after();
        }

        /** The kept sign-in and the bound service, without a screen. */
        public void signIn() throws Exception {
            signedIn(web, "ann@example.org", "secret");
            service = clientService();
        }

        /** The launcher's start behind the kept sign-in: the portal hands on to the main screen. */
        public Activity mainScreen() throws Exception {
            signIn();
            Activity portal = launch(launcherIntent());
            return launch(shadowOf(portal).getNextStartedActivity());
        }

        /**
         * The account with a seat in support team 7 (member 70) with the service desk, as the service's features
         * answer gives it, and the service desk's link (the code the service gave a customer's computer, in a
         * service-desk category) opened behind the kept sign-in as the system opens a link (the activity whose filter takes it): the portal hands
         * it on to the main screen, which opens its service tab and joins the session.
         */
        public Activity serviceTab() throws Exception {
            web.account("ann@example.org").featureTeams.add("support_team", com.google.gson.JsonParser.parseString(
                    "{\"team_id\":7,\"team_member_id\":70,\"enabled_seat\":true,\"feature_set\":{\"sos_service_desk\":true}}"));
            signIn();
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            Intent view = new Intent(Intent.ACTION_VIEW, new StandardAppLink.StandardBuilder(StandardAppLink.StandardBuilder.TYPE_PERSONAL)
                    .setSos(web.addSosCode(web.addComputer("cy@example.org", "Customer PC"))).setSosCategory(37).build().uri).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(pkg);
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
            Activity portal = launch(view.setClassName(pkg, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return launch(shadowOf(portal).getNextStartedActivity());
        }

        /**
         * The home-screen shortcut to the listed computer, pinned from its details (its row's "more" button) after a
         * sign-in through the form, which brings the device policy: its capability bit 27 allows shortcuts.
         */
        public ShortcutInfo pinShortcut(String name) throws Exception {
            web.srcCapabilityHex = new BitFlags().setBit(27).toEncodedString();
            Activity portal = WebScreens.portal(web, "ann@example.org");
            service = clientService();
            WebScreens.signIn(portal, "ann@example.org", "secret");
            Activity main = launch(WebScreens.mainScreen(portal));
            WebScreens.awaitShown(main, name);
            tap(((View) withText(main.findViewById(AppResources.Id.l9), name).getParent()).findViewById(AppResources.Id.overflow_button));
            Activity detail = launch(shadowOf(main).getNextStartedActivity());
            WebScreens.await(() -> detail.findViewById(AppResources.Id.deleteAction).isEnabled());
            tap(detail.findViewById(AppResources.Id.shortcutAction));
            ShortcutManager launcher = detail.getSystemService(ShortcutManager.class);
            WebScreens.await(() -> !launcher.getPinnedShortcuts().isEmpty());
            return launcher.getPinnedShortcuts().get(0);
        }
    }

    /** The shortcut started as the launcher starts it (its intent, to the activity that takes it): the main screen, once it shows the shortcut's chooser. */
    static FragmentActivity startShortcut(ShortcutInfo shortcut) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(shortcut.getIntent()).setPackage(pkg).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        Activity portal = launch(intent.setClassName(pkg, found.activityInfo.name));
        FragmentActivity main = (FragmentActivity) launch(shadowOf(portal).getNextStartedActivity());
        WebScreens.await(() -> main.getSupportFragmentManager().findFragmentByTag("SessionChooseDialog") != null);
        return main;
    }

    private static final Map<Activity, ActivityController<? extends Activity>> launched = new WeakHashMap<>();

    /** Android's part for a screen that another covers: it is paused and stopped, and destroyed once it has finished. */
    static void covered(Activity below) {
        ActivityController<? extends Activity> controller = launched.get(below).pause().stop();
        if (below.isFinishing()) {
            controller.destroy();
        }
        idle();
    }

    /** Android's part for a covered screen that shows again: it is started and resumed. */
    static void uncovered(Activity below) {
        launched.get(below).restart().resume();
        idle();
    }

    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) {
        if (!(RuntimeEnvironment.getApplication() instanceof RemoteApp)) {
            throw new IllegalStateException("a start test runs with @Config(application = RemoteApp.class)");
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
            // as Android does, an activity that finishes in onCreate is not started
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            launched.put(controller.get(), controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app's background work (web requests) answer: two seconds of main-loop turns. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            Thread.sleep(20);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The views on the screen: the activity's window, then each dialog shown over it.
     */
    static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        List<View> roots = roots(activity);
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) System.out.println("-- dialog");
            for (String line : describe(roots.get(i))) {
                System.out.println("  " + line);
            }
        }
    }

    /**
     * One line per visible text or control, in drawing order.
     */
    static List<String> describe(View root) {
        List<String> lines = new ArrayList<>();
        collect(root, lines);
        return lines;
    }

    private static void collect(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            lines.add("field: [" + edit.getText() + "]" + (edit.getHint() != null ? " hint \"" + edit.getHint() + "\"" : ""));
        } else if (view instanceof CompoundButton) {
            CompoundButton box = (CompoundButton) view;
            lines.add("check: [" + (box.isChecked() ? "x" : " ") + "] " + box.getText());
        } else if (view instanceof Button) {
            lines.add("button: [" + ((Button) view).getText() + "]" + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                lines.add((view.isClickable() ? "link: " : "text: ") + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines);
            }
        }
    }

    /**
     * A user's tap on this control: it shows, is more than 0 px wide and high, and is enabled, all of it lies inside its
     * window (a list or page that scrolls is scrolled to it first) and its middle under no view or window drawn over it.
     */
    public static void tap(View view) {
        idle();
        assertTrue(view + " shows with a size, enabled", view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.isEnabled());
        String why = unreachable(view);
        assertTrue(view + " can't be touched: " + why, why == null);
        view.performClick();
        idle();
    }

    /**
     * Why a user can't touch this shown view at its middle, or null: see unreachable(View, int, int).
     */
    static String unreachable(View view) {
        return unreachable(view, view.getWidth() / 2, view.getHeight() / 2, true);
    }

    /**
     * Why a user can't touch this shown view at the point (x, y) of it, or null: not all of it lies inside its window,
     * the point is clipped by a parent, a later-drawn view of its window that takes the touch (a click or a touch
     * listener, unless listeners is false: a caller that hands the touch through the window checks where it goes) or
     * paints a background lies over the point, or a later window (a dialog, a popup) takes it: a modal window takes every
     * touch, any other the touches inside it. A scrolling parent is first scrolled to the view, as a user would.
     */
    static String unreachable(View view, int x, int y, boolean listeners) {
        android.graphics.Rect seen = new android.graphics.Rect();
        if (!view.getGlobalVisibleRect(seen) || seen.width() < view.getWidth() || seen.height() < view.getHeight()) {
            view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
            idle();
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        if (at[0] < 0 || at[1] < 0 || at[0] + view.getWidth() > root.getWidth() || at[1] + view.getHeight() > root.getHeight()) {
            return "it lies outside its window (at " + at[0] + "," + at[1] + ", " + view.getWidth() + "x" + view.getHeight()
                    + "; window " + root.getWidth() + "x" + root.getHeight() + ")";
        }
        int px = at[0] + x, py = at[1] + y;
        if (!view.getGlobalVisibleRect(seen) || !seen.contains(px, py)) return "its point " + px + "," + py + " is clipped to " + seen;
        List<View> drawn = new ArrayList<>();
        inDrawingOrder(root, drawn);
        View top = null;
        android.graphics.Rect rect = new android.graphics.Rect();
        for (int i = drawn.indexOf(view) + 1; i < drawn.size(); i++) {
            View other = drawn.get(i);
            if (!isDescendant(other, view) && (other.isClickable() || other.isLongClickable() || (listeners && hasTouchListener(other)) || paints(other))
                    && other.getGlobalVisibleRect(rect) && rect.contains(px, py)) top = other;
        }
        if (top != null) return "its point " + px + "," + py + " lies under " + top;
        List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        int[] onScreen = new int[2];
        view.getLocationOnScreen(onScreen);
        int sx = onScreen[0] + x, sy = onScreen[1] + y;
        for (int i = windows.indexOf(root) + 1; i > 0 && i < windows.size(); i++) {
            View window = windows.get(i);
            if (window.getVisibility() != View.VISIBLE || !window.isAttachedToWindow() || window.getWidth() == 0 || window.getHeight() == 0
                    || !(window.getLayoutParams() instanceof android.view.WindowManager.LayoutParams)) continue;
            android.view.WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
            if (params.type == android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION
                    || (params.flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) continue;
            boolean modal = (params.flags & (android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0;
            window.getLocationOnScreen(onScreen);
            if (modal || new android.graphics.Rect(onScreen[0], onScreen[1], onScreen[0] + window.getWidth(), onScreen[1] + window.getHeight()).contains(sx, sy)) {
                return "its point " + sx + "," + sy + " lies under the later window " + params.getTitle() + " " + window + (modal ? " (modal)" : "") + " showing " + describe(window);
            }
        }
        return null;
    }

    /** The shown views under root, in the order they are drawn (a later one over an earlier one). */
    private static void inDrawingOrder(View view, List<View> drawn) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) return;
        drawn.add(view);
        if (view instanceof ViewGroup) {
            List<View> children = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) children.add(((ViewGroup) view).getChildAt(i));
            children.sort((a, b) -> Float.compare(a.getZ(), b.getZ()));
            for (View child : children) inDrawingOrder(child, drawn);
        }
    }

    static boolean isDescendant(View view, View ancestor) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == ancestor) return true;
        }
        return false;
    }

    /** Whether a touch listener takes the view's touches (the framework keeps it in the view's listener info). */
    private static boolean hasTouchListener(View view) {
        try {
            java.lang.reflect.Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object listeners = info.get(view);
            if (listeners == null) return false;
            java.lang.reflect.Field touch = listeners.getClass().getDeclaredField("mOnTouchListener");
            touch.setAccessible(true);
            return touch.get(listeners) != null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether the view paints a background or an image that hides what lies under it (a ripple alone paints nothing at
     * rest).
     */
    private static boolean paints(View view) {
        if (view instanceof android.widget.ImageView && hides(((android.widget.ImageView) view).getDrawable())) return true;
        return hides(view.getBackground());
    }

    private static boolean hides(android.graphics.drawable.Drawable drawable) {
        return drawable != null && !(drawable instanceof android.graphics.drawable.RippleDrawable)
                && drawable.getOpacity() != android.graphics.PixelFormat.TRANSPARENT
                && !(drawable instanceof android.graphics.drawable.ColorDrawable && ((android.graphics.drawable.ColorDrawable) drawable).getAlpha() == 0);
    }

    /** A user's tap on the row of a settings page with this key: the list scrolls to it; it shows with a size, enabled. */
    public static void tap(androidx.preference.PreferenceFragmentCompat page, String key) {
        androidx.preference.Preference preference = page.findPreference(key);
        androidx.recyclerview.widget.RecyclerView list = page.getListView();
        int position = preference == null ? -1 : ((androidx.preference.PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(preference);
        assertTrue(key + " is listed", position >= 0);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        androidx.recyclerview.widget.RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        tap(row == null ? null : row.itemView);
    }

    /**
     * Half a second of the screen's frames: each draws the window, which runs what moves as it is drawn (a drawer
     * closing), as a device's screen does.
     */
    static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** The main screen's drawer, swiped open by the user. */
    static void openDrawer(Activity main) {
        ((androidx.drawerlayout.widget.DrawerLayout) main.findViewById(AppResources.Id.main_root)).openDrawer(androidx.core.view.GravityCompat.START, false);
        idle();
    }

    /**
     * Taps the visible, enabled control with a size whose text is the label (ignoring case); dialogs first,
     * as they are on top. The control must lie inside its window under no view drawn over it, as for tap.
     */
    public static boolean click(Activity activity, String label) {
        List<View> roots = roots(activity);
        for (int i = roots.size() - 1; i >= 0; i--) {
            View target = find(roots.get(i), label);
            if (target != null) {
                String why = unreachable(target);
                assertTrue("\"" + label + "\" can't be touched: " + why, why == null);
                target.performClick();
                return true;
            }
        }
        return false;
    }

    private static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && view.isEnabled() && view.isClickable() && view.getWidth() > 0 && view.getHeight() > 0
                && label.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view under view that shows exactly this text, or null. */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
