/*
 * Shows a full-screen dialog for redirecting local USB devices into remote sessions and for
 * managing devices already redirected to any session. onCreate takes the preferences, the
 * auto-redirect store and the USB service from the app component and reads the session id from the
 * arguments. onViewCreated then follows the activity's session-builder view model, and each
 * non-null session starts service initialization and a wait for availability. An inner Controller
 * holds the current State and reads the current binding. The state objects (loading, unsupported,
 * idle, ready) set which views are visible and how device clicks are handled. Service LiveData
 * results reach observers in the Controller, which rebuild both lists and show progress or error
 * dialogs; on rotation the binding is rebuilt and the current state is entered again.
 */
package com.galsario.remote.usb;

import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import app.ui.binding2.MainScreenBinding;
import com.galsario.remote.pad.v2.R;
import app.selrimex.UsbFilterConfig;

import com.galsario.remote.AppComponent;
import com.galsario.remote.RemotePreferences;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.DialogWindowUtil;
import com.galsario.remote.session.SessionBuilderViewModel;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.usb.adapter.UsbDeviceAdapter;
import com.galsario.remote.usb.adapter.UsbSessionAdapter;
import com.galsario.remote.usb.adapter.UsbSessionGroup;
import com.galsario.remote.usb.adapter.VhciUsbDeviceItem;
import com.galsario.usb.UsbDeviceItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import resource.LoadState;
import resource.Resource;

/**
 * Dialog listing the local USB devices and the devices redirected to sessions
 */
public class UsbRedirectionFragment extends DialogFragment {

    public static final String TAG = "UsbRedirectionFragment";

    private static final Logger log = LoggerFactory.getLogger("ST-Server");

    /**
     * One shared tag for the error dialog, so a new error replaces the previous one and a fresh
     * attach request can clear a stale error.
     */
    private final String failedDialogTag = "FAILED_DIALOG_TAG";
    // Binding for the control views state
    private MainScreenBinding binding;
    /**
     * Stable container returned from onCreateView; rebuildLayout swaps the binding's views inside
     * it without replacing the fragment's own view.
     */
    private FrameLayout rootLayout;
    /**
     * Created together with the fragment, so its state and observer instances outlive layout
     * rebuilds.
     */
    private final Controller controller = new Controller();

    private SessionBuilderViewModel viewModel;
    // Configuration change
    private int orientation = Configuration.ORIENTATION_UNDEFINED;
    // Arguments
    private long sessionId;
    // The AutoRedirectStore
    private AutoRedirectStore sessionManager;
    // The UsbService
    private UsbService usbManager;
    // The RemotePreferences
    private RemotePreferences service;

    // The adapter for available device list
    private UsbDeviceAdapter deviceAdapter;
    // The adapter for attached device list
    private UsbSessionAdapter vhciAdapter;

    /**
     * Create a new instance of {@link UsbRedirectionFragment}
     *
     * @param arguments {@link UsbRedirectionFragment.Arguments}
     * @return New instance of {@link UsbRedirectionFragment}
     */
    public static Fragment newInstance(@NonNull Arguments arguments) {
        // The arguments are serialized into the fragment's bundle, so onCreate can read the
        // session id back after the framework recreates the fragment.
        Fragment fragment = new UsbRedirectionFragment();
        Bundle args = new Bundle();
        arguments.toBundle(args);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log.trace("");

        // The style must be set before the dialog is created, which makes onCreate the place for
        // it.
        setStyle(STYLE_NORMAL, R.style.UsbDialog);

        setHasOptionsMenu(true);

        // The three lookups each resolve the component from the application context; the value
        // returned by registerPrefListener(null) is kept as the preferences later passed to
        // BitSetFilterProvider.
        service = AppComponent.AppComponentLocator.find(getActivity().getApplicationContext()).registerPrefListener(null);
        // The auto-redirect store comes from getUsbManager and the UsbService from getUsbDevices,
        // so the field names do not match the getters they come from.
        sessionManager = AppComponent.AppComponentLocator.find(getActivity().getApplicationContext()).getUsbManager();
        usbManager = AppComponent.AppComponentLocator.find(getActivity().getApplicationContext()).getUsbDevices();

        // Without an arguments bundle, sessionId keeps its default of 0.
        Bundle args = getArguments();
        if (args != null) {
            Arguments arguments = Arguments.fromBundle(args);
            sessionId = arguments.sessionId;
        }

        log.trace("sessionId:{}", sessionId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log.trace("");

        // Inflated without attaching to the container, because the dialog window owns the parent
        // and the content is wrapped below.
        binding = MainScreenBinding.inflate(inflater, container, false);
        bindViews(binding);
        final LinearLayout layout = binding.getRoot();

        // Wrapping the binding root in a FrameLayout lets rebuildLayout replace the content in
        // place when the orientation changes.
        rootLayout = new FrameLayout(getContext());
        rootLayout.addView(layout);
        // Saved so that onConfigurationChanged rebuilds the layout only when the orientation
        // really differs from the one inflated here.
        orientation = getResources().getConfiguration().orientation;

        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log.trace("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        log.trace("");
    }

    @Override
    public void onPause() {
        super.onPause();
        log.trace("");
    }

    @Override
    public void onResume() {
        super.onResume();
        log.trace("");
    }

    @Override
    public void onStart() {
        super.onStart();

        log.trace("");

        // The dialog window is available once super.onStart has run, so sizing happens here: it
        // fills the screen with bottom gravity and a transparent background, which lets the
        // layout's own background show; the cutout mode is set only on API 28 and above.
        final Dialog dialog = getDialog();
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.NO_GRAVITY | Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DialogWindowUtil.setLayoutInDisplayCutoutMode(params, 1);
        }
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onStop() {
        super.onStop();
        log.trace("");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        log.trace("");

        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so this dialog sees the same session builder as its host and as
        // any other fragment using it.
        viewModel = new ViewModelProvider(requireActivity()).get(SessionBuilderViewModel.class);

        // Tied to the view lifecycle, so this observer goes away with the view; each emission
        // updates the controller's session and, for a non-null session, reruns the whole attach
        // sequence.
        viewModel.getSessionBuilderLiveData().observe(getViewLifecycleOwner(), new Observer<SessionDesktop>() {
            @Override
            public void onChanged(SessionDesktop session) {
                onSessionChanged(session);
                if (session != null) {
                    attachSession(session);
                }
            }
        });
    }

    /**
     * Called when the relative {@link SessionDesktop} created
     *
     * @param session {@link SessionDesktop}
     */
    @UiThread
    public void onSessionChanged(SessionDesktop session) {
        // A null session is ignored. The comparator is built only from the first non-null session,
        // so later sessions replace controller.session but keep the original ordering key.
        if (session != null) {
            controller.setSession(session);
            if (controller.sessionIdComparator == null) {
                controller.sessionIdComparator = new SessionIdComparator(session.sessionId);
            }
        }
    }

    /**
     * Wait for the {@link UsbService} to become ready and configure it for the {@link Session}
     *
     * @param session {@link Session}
     */
    private void attachSession(Session session) {
        // Returns without effect when the session or either service is missing, and calls init on
        // the service each time a session arrives.
        log.trace("");
        if (session == null || usbManager == null || sessionManager == null) {
            return;
        }

        final long sessionId = session.sessionId;
        usbManager.init(requireContext(), null);
        // Build the USB configuration from the session feature flags
        final BitSet config = session.sessionOptions.selection;
        final UsbFilterConfig configure = new BitSetFilterProvider(config, service).get();

        // Observe the VHCI availability
        usbManager.observeDialog().removeObservers(this);
        usbManager.observeDialog().observe(this, new Observer<UsbService.AvailabilityState>() {
            @Override
            public void onChanged(UsbService.AvailabilityState state) {
                log.trace("ObsUsbManagerState, state:{}", state);
                if (state == null) return;

                // READY configures the session and starts following its state. IDLE shows loading,
                // and any other value shows unsupported. Both of those are shared instances, so
                // setState skips re-entry when the same value arrives again.
                switch (state) {
                    case READY:
                        // Configure the session, then follow its state
                        usbManager.configure(sessionId, (SessionDesktop) session, configure);
                        observeSessionState(session);
                        break;
                    case IDLE:
                        controller.setState(controller.loadingState);
                        break;
                    default:
                        controller.setState(controller.unsupportedState);
                        break;
                }
            }
        });
    }

    /**
     * Observe the {@link UsbService} for identify the state machine
     *
     * @param session {@link Session}
     */
    private void observeSessionState(Session session) {
        // Each IDLE or READY emission creates a new state object, so setState's identity check
        // never matches and onEnter runs again, which re-renders and re-observes the device lists.
        // Any other value leaves the current state unchanged.
        if (session == null) return;
        final long sessionId = session.sessionId;
        // Clears earlier observers on this session's state LiveData, so repeated READY
        // availability events do not stack callbacks.
        usbManager.observeState(sessionId).removeObservers(UsbRedirectionFragment.this);
        usbManager.observeState(sessionId).observe(UsbRedirectionFragment.this, new Observer<UsbService.ReadyState>() {
            @Override
            public void onChanged(UsbService.ReadyState state) {
                log.trace("ObsUsbSessionState, sid:{}, state:{}", sessionId, state);
                if (state == null) return;
                switch (state) {
                    case IDLE:
                        controller.setState(new IdleState(controller));
                        break;
                    case READY:
                        controller.setState(new ReadyState(controller));
                        break;
                }
            }
        });
    }

    /**
     * Runs on the first view creation and on every rebuild. The adapters are created only once, so
     * their device lists persist and are reattached to the new RecyclerViews. The toolbar becomes
     * the host activity's action bar, which requires an AppCompatActivity host.
     */
    private void bindViews(MainScreenBinding binding) {
        log.trace("");

        if (binding == null) return;

        ((AppCompatActivity) getActivity()).setSupportActionBar(binding.toolbar);
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.usb_redirection_title);
        }

        binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.trace("");
                dismiss();
            }
        });

        // Clicks go to the controller so that the current state decides whether a device click
        // attaches, detaches or is ignored.
        if (deviceAdapter == null) {
            deviceAdapter = new UsbDeviceAdapter(new UsbDeviceAdapter.ClickListener() {

                @Override
                public void onDeviceClick(UsbDeviceItem item) {
                    log.trace("item:{}", item);
                    controller.dispatchAttach(item);
                }

            });
        }

        binding.recyclerView.setAdapter(deviceAdapter);

        if (vhciAdapter == null) {
            vhciAdapter = new UsbSessionAdapter(new UsbSessionAdapter.ActionListener() {
                @Override
                public void onDeviceAction(UsbDeviceItem item, boolean isAuto) {
                    log.trace("item:{}", item);
                    controller.dispatchRelease(item, isAuto);
                }

                @Override
                public void onAutoRedirectChanged(UsbDeviceItem item, boolean checked) {
                    log.trace("");
                    controller.dispatchAutoRedirect(item, checked);
                }
            }, controller.getSessionId());
        }
        binding.secondaryList.setAdapter(vhciAdapter);

        // The avatar view acts as the refresh button. The request is routed through the state, and
        // requestRefresh throws IllegalStateException if no state has been set yet.
        binding.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.trace("Refresh the local device list");
                controller.requestRefresh();
            }
        });

        binding.hintText.setText(String.format(getString(R.string.usb_hint_format), 4));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        log.trace("");

        // Only an orientation change triggers a rebuild. The saved value is updated after
        // rebuildLayout, so its log line shows the previous orientation.
        if (newConfig.orientation != orientation) {
            rebuildLayout();
            orientation = newConfig.orientation;
        }

    }

    /**
     * Adapters are detached from the old RecyclerViews before a new binding is inflated. After
     * binding, the current state's onEnter runs again to restore visibility, because a fresh
     * layout starts with its default visibility. Re-entering idle observes the same observer
     * instances with the same fragment owner again, which LiveData accepts.
     */
    private void rebuildLayout() {
        log.trace("change rotation:{}", orientation);
        if (rootLayout != null) {
            rootLayout.removeAllViews();
            if (binding != null) {
                binding.recyclerView.setAdapter(null);
                binding.secondaryList.setAdapter(null);
                binding.getRoot().removeAllViews();
            }
            // Inflated with a null parent because the root is added to rootLayout by hand on the
            // next line.
            binding = MainScreenBinding.inflate(getLayoutInflater(), null, false);
            rootLayout.addView(binding.getRoot());

            // Bind view component to this
            bindViews(binding);

            if (controller.state != null) {
                controller.state.onEnter();
            }
        }
    }

    /**
     * Does nothing once the fragment has no context. Any previous error dialog is dismissed
     * allowing state loss, the new one is shown synchronously, and an exception from showNow (for
     * example after state is saved) is logged, not thrown.
     */
    private void showErrorDialog(String title, String message) {
        log.trace("");
        if (getContext() != null) {
            // The parent fragment manager is used, so the error dialog is a sibling of this dialog
            // rather than a child of it.
            final FragmentManager fragmentManager = getParentFragmentManager();
            DialogFragment prevDialog = (DialogFragment) fragmentManager.findFragmentByTag(failedDialogTag);
            if (prevDialog != null) {
                prevDialog.dismissAllowingStateLoss();
            }

            final DialogFragment dialog = new CommonDialog.Builder().setTitle(title).setMessage(message)
                    .setPositiveButton(getString(R.string.dialog_positive_button), null)
                    .setCancelable(true)
                    .setTag(failedDialogTag)
                    .create();

            try {
                dialog.showNow(fragmentManager, failedDialogTag);
            } catch (Exception e) {
                log.warn("Exception:\n", e);
            }
        }
    }

    /**
     * Dismiss the using {@link DialogFragment}
     *
     * @param tag The tag of {@link DialogFragment}
     */
    public void dismissDialog(String tag) {
        log.trace("tag:{}", tag);
        // Every exception is swallowed, including the IllegalStateException
        // getParentFragmentManager throws when the fragment is not attached.
        try {
            final DialogFragment prevDialog = (DialogFragment) getParentFragmentManager().findFragmentByTag(tag);
            if (prevDialog != null) {
                prevDialog.dismiss();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Show the {@link ProgressDialogFragment} on the top
     *
     * @param title The string of title
     */
    public void showProgressDialog(String title) {
        // At most one progress dialog exists: if one is showing, it keeps its old title.
        // executePendingTransactions makes the new dialog findable by tag at once, so a quick
        // dismiss or a second show sees it.
        log.trace("");
        try {
            final FragmentManager fragmentManager = getParentFragmentManager();
            DialogFragment prevDialog = (DialogFragment) fragmentManager.findFragmentByTag("ProgressDialogFragment");
            if (prevDialog != null) {
                log.trace("still show, go skip");
                return;
            }

            final DialogFragment dialog = ProgressDialogFragment.newInstance(title);

            dialog.show(fragmentManager, "ProgressDialogFragment");
            fragmentManager.executePendingTransactions();

        } catch (Exception ignored) {

        }
    }

    /*
     * UI state machine
     *
     *        ------------> Unsupported
     *        |
     * Null-->configure--->Loading--->Idle<-->Ready
     *
     */
    private abstract static class State {
        /**
         * Each state reads the binding and services through this controller. The default handlers
         * below log and ignore an action, so a subclass overrides only what it accepts; loading
         * and unsupported accept no action at all.
         */
        protected final Controller controller;

        /**
         * Called by setState on a real state change and by rebuildLayout to repaint a freshly
         * inflated layout.
         */
        public void onEnter() {

        }

        protected void onRefresh() {
            log.warn("[UsbFragment] onClickRefresh failed, IllegalStateException:{}", this.getClass());
        }

        protected void onAttach(UsbDeviceItem item) {
            log.warn("[UsbFragment] onClickUsbAttach failed, IllegalStateException:{}", this.getClass());
        }

        protected void onAutoRedirect(UsbDeviceItem item, boolean checked) {
            log.warn("[UsbFragment] onClickUsbAutoRedirect failed, IllegalStateException:{}", this.getClass());
        }

        protected void onRelease(UsbDeviceItem item, boolean isAuto) {
            log.warn("[UsbFragment] onClickUsbRelease failed, IllegalStateException:{}", this.getClass());
        }

        private State(Controller controller) {
            this.controller = controller;
        }
    }

    /**
     * Hides the device list, header, refresh button and title, and shows only the progress bar and
     * status text while the service is not ready.
     */
    private static class LoadingState extends State {

        @Override
        public void onEnter() {
            final MainScreenBinding binding = controller.getBinding();

            binding.recyclerView.setVisibility(View.GONE);
            binding.header.setVisibility(View.GONE);
            binding.avatar.setVisibility(View.GONE);
            binding.titleText.setVisibility(View.GONE);

            binding.progressBar.setVisibility(View.VISIBLE);

            binding.secondaryList.setVisibility(View.GONE);
            binding.statusText.setVisibility(View.VISIBLE);
        }

        private LoadingState(Controller controller) {
            super(controller);
        }
    }

    /**
     * Shown when service availability is neither READY nor IDLE; the title shows an HTML-formatted
     * message built from a format resource and its argument resource.
     */
    private static class UnsupportedState extends State {

        @Override
        public void onEnter() {
            final MainScreenBinding binding = controller.getBinding();
            final Resources resource = controller.getResources();

            binding.recyclerView.setVisibility(View.GONE);
            binding.header.setVisibility(View.GONE);
            binding.avatar.setVisibility(View.GONE);
            binding.titleText.setVisibility(View.VISIBLE);

            final String hintText = resource.getString(R.string.usb_unsupported_format, resource.getString(R.string.usb_unsupported_argument));
            binding.titleText.setText(Html.fromHtml(hintText));

            binding.progressBar.setVisibility(View.GONE);

            binding.secondaryList.setVisibility(View.GONE);
            binding.statusText.setVisibility(View.VISIBLE);

        }

        private UnsupportedState(Controller controller) {
            super(controller);
        }
    }


    /**
     * Entered for a session in IDLE state. It shows the refresh button and the local list or a
     * no-device message, then starts observing both device sources, whose observers adjust
     * visibility further.
     */
    private static class IdleState extends State {
        @Override
        public void onEnter() {
            log.trace("");

            final MainScreenBinding binding = controller.getBinding();
            // The cast relies on bindViews having set a UsbDeviceAdapter on this RecyclerView; the
            // list or the no-device text is chosen from the items already held, before fresh data
            // arrives.
            final UsbDeviceAdapter adapter = (UsbDeviceAdapter) binding.recyclerView.getAdapter();
            if (adapter.getItemCount() == 0) {
                binding.recyclerView.setVisibility(View.GONE);
                binding.titleText.setVisibility(View.VISIBLE);
                binding.titleText.setText(R.string.usb_no_device);
            } else {
                binding.recyclerView.setVisibility(View.VISIBLE);
                binding.titleText.setVisibility(View.GONE);
            }

            binding.avatar.setVisibility(View.VISIBLE);

            binding.secondaryList.setVisibility(View.GONE);
            binding.statusText.setVisibility(View.VISIBLE);

            // Observe the local stub devices
            controller.observeStubDevices();

            // Observe the devices attached to the sessions
            controller.observeVhciDevices();
        }

        @Override
        protected final void onRefresh() {
            log.trace("Refresh the local device list");
            controller.refreshStubDevices();
        }

        /**
         * In the idle state a device click calls controller.detachDevice; ReadyState overrides
         * this to call attachDevice instead.
         */
        @Override
        protected void onAttach(UsbDeviceItem item) {
            log.trace("item:{}", item);
            controller.detachDevice(item);
        }

        /**
         * Final here so ReadyState keeps this logic. The owning session is found from the item,
         * and its server key selects the store entry. When checked, the device is inserted and
         * added to the service only if the store accepted it. When unchecked, replaceDevice runs
         * and the service entry is removed only when that returns true. Without a store nothing
         * changes.
         */
        @Override
        protected final void onAutoRedirect(UsbDeviceItem item, boolean checked) {
            log.trace("");

            final AutoRedirectStore manager = controller.getSessionManager();
            final UsbService usbDevice = controller.getUsbManager();
            final Session session = usbDevice.buildSession(item);
            if (session == null) {
                log.warn("Can't find the attached session for assign auto redirection flag");
                return;
            }
            final String blackKey = session.server.getKey();
            if (manager != null) {
                final AutoRedirectDevice autoRedirectDevice = new AutoRedirectDevice(item);
                if (checked) {
                    if (manager.insertDevice(blackKey, autoRedirectDevice)) {
                        usbDevice.addAutoRedirect(session.sessionId, autoRedirectDevice);
                    }
                } else {
                    if (manager.replaceDevice(blackKey, autoRedirectDevice)) {
                        usbDevice.removeAutoRedirect(session.sessionId, autoRedirectDevice);
                    }
                }
            }
        }

        @Override
        protected final void onRelease(UsbDeviceItem item, boolean removeBlackList) {
            log.trace("item:{}", item);

            final UsbService usbDevice = controller.getUsbManager();
            final Session session = usbDevice.buildSession(item);
            if (session == null) {
                log.warn("Can't find the attached session to release device");
                return;
            }
            if (removeBlackList) {
                final AutoRedirectStore manager = controller.getSessionManager();
                if (manager != null) {
                    final AutoRedirectDevice autoRedirectDevice = new AutoRedirectDevice(item);
                    if (manager.replaceDevice(session.server.getKey(), autoRedirectDevice)) {
                        usbDevice.removeAutoRedirect(session.sessionId, autoRedirectDevice);
                    }
                }
            }

            controller.releaseDevice(item);
        }

        private IdleState(Controller controller) {
            super(controller);
        }
    }

    /**
     * Inherits every idle behavior, including onEnter and the final refresh, auto-redirect and
     * release handlers; the only difference is that a device click attaches the device.
     */
    private static class ReadyState extends IdleState {
        @Override
        public void onEnter() {
            super.onEnter();
            log.trace("");
        }

        @Override
        protected void onAttach(UsbDeviceItem item) {
            log.trace("item:{}", item);
            controller.attachDevice(item);
        }

        private ReadyState(Controller controller) {
            super(controller);
        }
    }

    /**
     * UI controller for the USB redirection views
     */
    private class Controller {

        /* The map of the using the UsbSessionGroup */
        private final Map<Long, UsbSessionGroup> vhciDevices = new ConcurrentHashMap<>();
        /* The Comparator for list the session in within the order of the current session in the first position */
        private SessionIdComparator sessionIdComparator;

        // The State machine for controlling binding
        private State state;
        // Indicate the list is refreshing
        private boolean refreshing = false;
        // Attached session
        private SessionDesktop session;

        /**
         * Kept as single instances so that repeated loading or unsupported events from the service
         * do not run onEnter again.
         */
        private final State loadingState = new LoadingState(this);
        private final State unsupportedState = new UnsupportedState(this);

        /*
         * Observe the VHCI devices grouped by session
         */
        private final Observer<Map<Long, List<VhciUsbDeviceItem>>> vhciDevicesObserver = new Observer<Map<Long, List<VhciUsbDeviceItem>>>() {
            @Override
            public void onChanged(Map<Long, List<VhciUsbDeviceItem>> adaptors) {
                // Each emission rebuilds the map from scratch. Every session id gets a group named
                // after its server's display name, or an empty name when the service has no
                // builder for it, and a null map leaves no groups.
                log.info("obsVhciDevices map size:{}", adaptors != null ? adaptors.size() : 0);
                log.trace("VhciDevice map:{}", adaptors);
                vhciDevices.clear();
                if (adaptors != null) {
                    final UsbService usbManager = getUsbManager();
                    for (Map.Entry<Long, List<VhciUsbDeviceItem>> entry : adaptors.entrySet()) {
                        final long sessionId = entry.getKey();
                        List<VhciUsbDeviceItem> devices = entry.getValue();
                        final Session session = usbManager.getBuilder(sessionId);
                        final UsbSessionGroup usbSessionGroup = new UsbSessionGroup(sessionId, session != null ? session.server.getDisplayName() : "");
                        usbSessionGroup.setDevices(devices);
                        vhciDevices.put(sessionId, usbSessionGroup);
                    }
                }
                refreshDeviceList();
            }
        };

        /*
         * Refresh the list of devices attached to the sessions
         */
        private void refreshDeviceList() {
            // Reads the current binding, so after a rebuild the new secondary list is updated;
            // nothing happens while that list has no adapter.
            final MainScreenBinding binding = getBinding();
            final UsbSessionAdapter adapter = (UsbSessionAdapter) binding.secondaryList.getAdapter();
            if (adapter != null) {
                // Copied into a list because the map's values view cannot be sorted. The device
                // counts are summed across groups: groups holding 2 and 0 devices give 2, so the
                // list is shown and the status text hidden.
                List<UsbSessionGroup> vhciGroups = new ArrayList<>(vhciDevices.values());
                int count = 0;
                for (UsbSessionGroup group : vhciGroups) {
                    count += group.devices.size();
                }
                if (count > 0) {
                    binding.secondaryList.setVisibility(View.VISIBLE);
                    binding.statusText.setVisibility(View.GONE);
                } else {
                    binding.secondaryList.setVisibility(View.GONE);
                    binding.statusText.setVisibility(View.VISIBLE);
                }
                // Without a comparator (no session emitted yet) the groups keep the map's
                // iteration order; groups with no devices are still passed to the adapter.
                if (sessionIdComparator != null) {
                    Collections.sort(vhciGroups, sessionIdComparator);
                }
                adapter.setGroups(vhciGroups);
            }
        }

        /*
         * Follow the state of an attach request
         */
        private final Observer<Resource<UsbService.AutoRedirectState, Void>> attachObserver = new Observer<Resource<UsbService.AutoRedirectState, Void>>() {
            @Override
            public void onChanged(Resource<UsbService.AutoRedirectState, Void> resource) {
                // A null resource only hides progress. REQUESTING clears an old error and shows
                // progress. FAILED hides progress and chooses a message by error code: 1 to 3
                // share one message, 4 and 5 each have their own, and any other code only hides
                // progress.
                log.trace("obsAttaching, resource:{}", resource);
                if (resource == null) {
                    dismissDialogTag("ProgressDialogFragment");
                    return;
                }
                final UsbService.AutoRedirectState status = resource.status;
                switch (status) {
                    case REQUESTING: {
                        dismissDialogTag(failedDialogTag);
                        showProgress(getResources().getString(R.string.usb_attaching));
                        break;
                    }
                    case FAILED: {
                        final int errorCode = resource.errorCode;
                        dismissDialogTag("ProgressDialogFragment");
                        switch (errorCode) {
                            case 1:
                            case 2:
                            case 3:
                                showErrorDialog(getString(R.string.usb_redirection_title), getString(R.string.usb_request_failed));
                                break;
                            case 4:
                                showErrorDialog(getString(R.string.usb_redirection_title), getString(R.string.usb_request_failed_code4));
                                break;
                            case 5:
                                showErrorDialog(getString(R.string.usb_redirection_title), getString(R.string.usb_request_failed_code5));
                                break;
                        }
                        break;
                    }
                    case IDLE:
                    default:
                        dismissDialogTag("ProgressDialogFragment");
                        break;
                }
            }
        };

        /*
         * Follow the state of a release request
         */
        private final Observer<Resource<UsbService.AutoRedirectState, Void>> detachObserver = new Observer<Resource<UsbService.AutoRedirectState, Void>>() {
            @Override
            public void onChanged(Resource<UsbService.AutoRedirectState, Void> resource) {
                // Like the attach observer, except REQUESTING leaves an existing error dialog in
                // place and FAILED shows a dialog only for codes 1 to 3.
                log.trace("obsDetaching, resource:{}", resource);
                if (resource == null) {
                    dismissDialogTag("ProgressDialogFragment");
                    return;
                }
                final UsbService.AutoRedirectState status = resource.status;
                switch (status) {
                    case REQUESTING: {
                        showProgress(getResources().getString(R.string.usb_releasing));
                        break;
                    }
                    case FAILED: {
                        final int errorCode = resource.errorCode;
                        dismissDialogTag("ProgressDialogFragment");
                        switch (errorCode) {
                            case 1:
                            case 2:
                            case 3:
                                showErrorDialog(getString(R.string.usb_redirection_title), getString(R.string.usb_request_failed));
                                break;
                        }
                        break;
                    }
                    case IDLE:
                    default:
                        dismissDialogTag("ProgressDialogFragment");
                        break;
                }
            }
        };

        /*
         * Observe the query of the local device list
         */
        private final Observer<Resource<LoadState, List<UsbDeviceItem>>> deviceQueryObserver = new Observer<Resource<LoadState, List<UsbDeviceItem>>>() {
            @Override
            public void onChanged(Resource<LoadState, List<UsbDeviceItem>> resource) {
                log.trace("res:{}", resource);
                // A null resource counts as not loading. The list carried by the resource is not
                // read: the adapter's current devices are re-rendered with the loading flag, so
                // this observer only toggles the refresh indicator while new lists come through
                // stubDevicesObserver.
                final boolean status = resource != null && resource.status.isLoading();
                final UsbDeviceAdapter deviceAdapter = (UsbDeviceAdapter) binding.recyclerView.getAdapter();
                List<UsbDeviceItem> items = deviceAdapter != null ? deviceAdapter.getDevices() : null;
                updateDeviceList(status, items);
            }
        };
        /**
         * Orders local devices by product name with String.compareTo, which is case-sensitive, so
         * "Zeta" sorts before "alpha".
         */
        private final Comparator<UsbDeviceItem> deviceComparator = new Comparator<UsbDeviceItem>() {
            @Override
            public int compare(UsbDeviceItem o1, UsbDeviceItem o2) {
                return o1.getProductName().compareTo(o2.getProductName());
            }
        };

        /**
         * Observe the local stub devices
         */
        private final Observer<List<UsbDeviceItem>> stubDevicesObserver = new Observer<List<UsbDeviceItem>>() {
            @Override
            public void onChanged(List<UsbDeviceItem> devices) {
                log.info("obsStubDevices list size:{}", devices != null ? devices.size() : 0);
                log.trace("obsStubDevices list:{}", devices);
                // Passes the stored refreshing flag so that a list arriving mid-refresh keeps the
                // header and the disabled refresh button.
                updateDeviceList(refreshing, devices);
            }
        };

        /**
         * Only stored here; the ordering comparator is set separately in onSessionChanged.
         */
        private void setSession(SessionDesktop session) {
            log.trace("");
            this.session = session;
        }

        /**
         * Callback request refresh the stub device list
         */
        private void requestRefresh() {
            log.trace("");
            // Each dispatch method forwards to the current state, which may act or just log;
            // clicks that arrive before any state is set throw IllegalStateException.
            if (state != null) {
                state.onRefresh();
            } else {
                throw new IllegalStateException("State should not null");
            }
        }

        /**
         * Dispatch attach the specific USB device to session
         *
         * @param item {@link UsbDeviceItem}
         */
        private void dispatchAttach(UsbDeviceItem item) {
            log.trace("");
            if (state != null) {
                state.onAttach(item);
            } else {
                throw new IllegalStateException("State should not null");
            }
        }

        /**
         * Dispatch set the auto redirect flag to the attached device
         *
         * @param item    {@link UsbDeviceItem}
         * @param checked The checked value
         */
        private void dispatchAutoRedirect(UsbDeviceItem item, boolean checked) {
            log.trace("");
            if (state != null) {
                state.onAutoRedirect(item, checked);
            } else {
                throw new IllegalStateException("State should not null");
            }
        }

        /**
         * Dispatch detach the attached device from session
         *
         * @param item     {@link UsbDeviceItem}
         * @param isManual Whether the auto redirection of the device is removed as well
         */
        private void dispatchRelease(UsbDeviceItem item, boolean isManual) {
            log.trace("");
            if (state != null) {
                state.onRelease(item, isManual);
            } else {
                throw new IllegalStateException("State should not null");
            }
        }

        /**
         * Update the adapter with given devices
         *
         * @param state   Whether the list is refreshing
         * @param devices The list of {@link UsbDeviceItem}
         */
        @UiThread
        private void updateDeviceList(boolean state, List<UsbDeviceItem> devices) {
            log.trace("refreshing:{}, list size:{}", state, devices != null ? devices.size() : 0);
            // The flag is stored so later stub-device updates keep it. Example: false with an
            // empty list hides the list, clears the adapter, enables the refresh button and shows
            // the no-device title; true with three devices sorts them, shows the list and header,
            // and disables refresh.
            refreshing = state;
            final boolean empty;
            if (devices != null) {
                empty = devices.isEmpty();
            } else {
                empty = true;
            }

            binding.recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);

            final UsbDeviceAdapter usbDeviceAdapter = (UsbDeviceAdapter) binding.recyclerView.getAdapter();
            if (usbDeviceAdapter != null) {
                if (empty) {
                    usbDeviceAdapter.clearDevices(false);
                } else {
                    // Sorts the caller's list in place before handing it to the adapter, so the
                    // list emitted by the service is reordered too.
                    Collections.sort(devices, deviceComparator);
                    usbDeviceAdapter.setDevices(devices);
                }
            }

            if (state) {
                binding.header.setVisibility(View.VISIBLE);
                binding.avatar.setEnabled(false);
                binding.titleText.setVisibility(View.GONE);
            } else {
                binding.header.setVisibility(View.GONE);
                binding.avatar.setEnabled(true);
                if (!empty) {
                    binding.titleText.setVisibility(View.GONE);
                } else {
                    binding.titleText.setVisibility(View.VISIBLE);
                    binding.titleText.setText(R.string.usb_no_device);
                }
            }
        }

        /**
         * Switch to the given state
         *
         * @param state {@link State}
         */
        private void setState(@NonNull State state) {
            log.trace("state:{}", state);
            // States are compared by identity, so re-setting the same instance skips onEnter,
            // while a new IdleState or ReadyState always runs it.
            if (this.state != state) {
                this.state = state;
                state.onEnter();
            }
        }

        /**
         * Request attach device while the session is ready
         *
         * @param item {@link UsbDeviceItem}
         */
        private void attachDevice(UsbDeviceItem item) {
            // A null item is ignored. Each call observes a new LiveData from the service with the
            // shared attachObserver, owned by the fragment, so observation lasts until the
            // fragment is destroyed.
            if (item == null) return;
            final LiveData<Resource<UsbService.AutoRedirectState, Void>> liveData = usbManager.attachDevice(getSessionId(), item);
            liveData.observe(getLifecycleOwner(), attachObserver);
        }

        /**
         * Request attach device while the session is idle
         *
         * @param item {@link UsbDeviceItem}
         */
        private void detachDevice(UsbDeviceItem item) {
            // Uses the fragment's argument session id and reports progress through the same
            // observer and dialogs as attachDevice.
            if (item == null) return;
            final LiveData<Resource<UsbService.AutoRedirectState, Void>> liveData = usbManager.detachDevice(getSessionId(), item);
            liveData.observe(getLifecycleOwner(), attachObserver);
        }

        /**
         * Request release device
         *
         * @param item {@link UsbDeviceItem}
         */
        private void releaseDevice(UsbDeviceItem item) {
            // Asks the service through queryDevice and follows the result with detachObserver,
            // which uses the releasing text and the shorter error-code handling.
            if (item == null) return;
            final LiveData<Resource<UsbService.AutoRedirectState, Void>> liveData = usbManager.queryDevice(item);
            liveData.observe(getLifecycleOwner(), detachObserver);
        }

        /**
         * Request re-query the stub device list
         */
        private void refreshStubDevices() {
            // When the service returns no LiveData, nothing is observed and the refresh indicator
            // is not shown.
            final LiveData<Resource<LoadState, List<UsbDeviceItem>>> liveData = usbManager.observeDevices();
            if (liveData != null) {
                liveData.observe(getLifecycleOwner(), deviceQueryObserver);
            }
        }

        /**
         * Observe the local stub devices of the session
         */
        private void observeStubDevices() {
            final LifecycleOwner owner = getLifecycleOwner();
            // Called on every idle or ready entry; it reuses the same observer instance and the
            // fragment as owner.
            usbManager.observeDeviceList(getSessionId()).observe(owner, stubDevicesObserver);
        }

        /**
         * Observe the devices attached to the sessions
         */
        private void observeVhciDevices() {
            final LifecycleOwner owner = getLifecycleOwner();
            usbManager.observeAdapters().observe(owner, vhciDevicesObserver);
            // Renders the current group map at once, so a rebuilt layout shows existing sessions
            // before the next emission arrives.
            refreshDeviceList();
        }

        public SessionDesktop getSession() {
            return session;
        }

        /**
         * Returns the fragment's argument session id, not the id of the session held by this
         * controller.
         */
        public long getSessionId() {
            return sessionId;
        }

        public RemotePreferences getService() {
            return service;
        }

        public UsbService getUsbManager() {
            return usbManager;
        }

        /**
         * Returns the current binding field, so states and observers always use the views of the
         * latest rebuild.
         */
        public MainScreenBinding getBinding() {
            return binding;
        }

        /**
         * The fragment itself, not its view lifecycle, so these observers survive layout rebuilds
         * and stop only when the fragment is destroyed.
         */
        public LifecycleOwner getLifecycleOwner() {
            return UsbRedirectionFragment.this;
        }

        public void showProgress(String title) {
            showProgressDialog(title);
        }

        public void dismissDialogTag(String tag) {
            dismissDialog(tag);
        }

        public AutoRedirectStore getSessionManager() {
            return sessionManager;
        }

        public Resources getResources() {
            return UsbRedirectionFragment.this.getResources();
        }

        private Controller() {
        }

    }

    /**
     * Orders the current session first, then the other sessions by name
     */
    public static class SessionIdComparator implements Comparator<UsbSessionGroup> {

        /**
         * Id of the session whose group is listed first.
         */
        private final long sessionId;

        public SessionIdComparator(long sessionId) {
            this.sessionId = sessionId;
        }

        @Override
        public int compare(UsbSessionGroup o1, UsbSessionGroup o2) {
            // Example with current id 7 and groups (3,"b"), (7,"z"), (5,"a"): the sort gives 7 "z"
            // first, then 5 "a" and 3 "b" by name.
            if (sessionId == o1.sessionId) {
                return -1;
            } else if (sessionId == o2.sessionId) {
                return 1;
            }
            return o1.name.compareTo(o2.name);
        }
    }

    /**
     * The arguments of the fragment
     */
    public static class Arguments implements Serializable {

        /**
         * The whole object is stored in the bundle as a Serializable, keyed by the class's
         * canonical name, and toBundle and fromBundle share that key.
         */
        private final long sessionId;

        public Arguments(long sessionId) {
            this.sessionId = sessionId;
        }

        public static Arguments fromBundle(@NonNull Bundle bundle) {
            // Bundle.getSerializable returns null when the key is absent.
            return (Arguments) bundle.getSerializable(Arguments.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(Arguments.class.getCanonicalName(), Arguments.this);
        }
    }
}
