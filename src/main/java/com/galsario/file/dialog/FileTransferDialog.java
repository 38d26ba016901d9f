/*
 * Shows a dialog anchored to the bottom of the screen and nearly as tall as it, holding either a
 * remote transfer list or a transfer history list as child fragments, with one toolbar that serves
 * both. onViewCreated reads the server and session id from the arguments into an activity-scoped
 * FileTransferViewModel, whose LiveData drive the title, the select-all checkbox and the pending
 * badge. Between onStart and onStop the dialog is bound to the client service and registered on
 * EventBus. Session events from the service add or remove observers on the session's LiveData
 * through the handler, and a removed or stopped session of this dialog dismisses it. Toolbar
 * clicks, checkbox changes and sort callbacks are forwarded to the current child when it
 * implements BrowserActions or SortPopupWindow.SortListener.
 */
package com.galsario.file.dialog;

import resources.AppResourceIds;
import app.binding.CardItemBinding;
import resources.DesignResourceIds;
import app.session.CloseSearchEvent;
import app.session.IntegerBox;
import app.session.MenuUpdateEvent;
import app.session.NamedValue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.file.BrowserActions;
import com.galsario.file.FileAppComponent;
import com.galsario.file.RemoteFileTransferFragment;
import com.galsario.file.FileTransferHistoryFragment;
import com.galsario.file.datalist.FileTransferViewModel;
import com.galsario.file.preference.FileListPreferences;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.service.EmptyClientServiceStub;
import com.galsario.remote.session.BitSetHelper;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.filemanger.fileutils.FileTransferRecord;
import com.galsario.remote.session.filemanger.mvvm.model.FileResult;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.TransferStatusViewModel;
import com.galsario.remote.utils.ResourceUtils;
import com.galsario.remote.utils.ViewUtil;


import java.util.BitSet;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the SortListener of its own sort popup and passes each callback on to the child
 * fragment shown at that moment.
 */
public class FileTransferDialog extends DialogFragment implements SortPopupWindow.SortListener {

    public static final String TAG = "FileTransferDialog";
    /**
     * Argument keys written by newInstance and read back in onViewCreated.
     */
    private static final String KEY_SERVER_BEAN = "server_bean";
    private static final String KEY_SESSION_ID = "session_id";
    /**
     * Fragment type codes accepted by switchFragment and carried by IntegerBox events; the chosen
     * code is also written to viewModel.progress.
     */
    public static final int TYPE_REMOTE = 1;
    public static final int TYPE_HISTORY = 2;
    /**
     * Created in initViews, which onViewCreated runs before onStart binds the service, so it
     * exists when addSessionObservers touches it.
     */
    private SortPopupWindow popupMenu;
    private final Logger logger = LoggerFactory.getLogger("ST-" + TAG);
    private FileTransferViewModel viewModel;
    private FileListPreferences preference;
    /**
     * Set by addSessionObservers on session start or resume and null until then; the null checks
     * in onDestroy and transferCountObserver cover that early period.
     */
    private Session session;
    private CardItemBinding binding;
    /**
     * Child shown by the last successful switchFragment; while it is null, the instanceof checks
     * turn the toolbar forwarding into a no-op.
     */
    private Fragment currentFragment;
    /**
     * Tied to the looper of the thread that builds the fragment; session callbacks post their
     * observer changes through it, and onStop discards any that are still queued.
     */
    private final Handler handler = new Handler();
    private ServerBean serverBean;
    /**
     * Session this dialog belongs to; removal and selection events that carry other ids are
     * ignored.
     */
    private long sessionId;

    /**
     * Packs the server as a Serializable, plus the session id, into the arguments; a dialog
     * created without arguments dismisses itself in onViewCreated.
     */
    public static FileTransferDialog newInstance(ServerBean serverBean, long sessionId) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_SERVER_BEAN, serverBean);
        args.putLong(KEY_SESSION_ID, sessionId);
        FileTransferDialog fragment = new FileTransferDialog();
        fragment.setArguments(args);
        return fragment;
    }

    // Hides the navigation bar and re-applies immersive flags whenever the system UI visibility changes
    public void hideSystemUi(Window window) {
        // Only the navigation bar is hidden at this point; the full flag set below is applied by
        // the listener after the next visibility change.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        final int uiOption = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> window.getDecorView().setSystemUiVisibility(uiOption));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same dialog theme is also applied to the inflater in onCreateView.
        setStyle(DialogFragment.STYLE_NO_FRAME, DesignResourceIds.style.dialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Cloning the inflater with this wrapper makes the inflated views resolve their attributes
        // from the dialog theme instead of the activity's.
        final ContextThemeWrapper theme = new ContextThemeWrapper(requireContext(), DesignResourceIds.style.dialogTheme);
        binding = CardItemBinding.inflateAndAttach(inflater.cloneInContext(theme), container, false);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        logger.trace("");
        super.onStart();
        final Window window = getDialog().getWindow();

        final WindowManager.LayoutParams params = window.getAttributes();

        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is the window height minus 80 dp minus the status bar; for example 2000 px − 200
        // px (80 dp at density 2.5) − 60 px = 1740 px.
        params.height = ResourceUtils.getWindowSize(getContext(), false).y - ViewUtil.dpToPx(getContext(), 80) - ResourceUtils.getStatusBarHeight(getContext());

        window.setAttributes(params);
        window.setWindowAnimations(DesignResourceIds.style.dialogAnimation);

        // Binding leads to ServiceListener.onBound, which registers sessionListener; the EventBus
        // registration limits the @Subscribe handlers to the started period.
        serviceListener.bind(getContext());
        serviceListener.doCloudStart();
        EventBus.getDefault().register(this);
        hideSystemUi(window);
    }

    @Override
    public void onStop() {
        logger.trace("");
        super.onStop();
        // A failing unbind is only logged, so the handler clearing and EventBus unregistering
        // below still run.
        try {
            serviceListener.unbind(getContext());
        } catch (IllegalArgumentException e) {
            logger.warn("Exception:\n", e);
        }
        // Drops add/remove observer runnables that are still queued, so none of them runs after
        // the stop.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // fileMapObserver was added with observeForever, which has no lifecycle owner, so it has
        // to be removed by hand here.
        if (session != null) {
            session.getTask().getFileViewModel().get().removeObserver(fileMapObserver);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Repeats the sizing done in onStart against the window size under the new configuration.
        final Window window = getDialog().getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = ResourceUtils.getWindowSize(getContext(), false).y - ViewUtil.dpToPx(getContext(), 80) - ResourceUtils.getStatusBarHeight(getContext());

        window.setAttributes(params);
        window.setAttributes(params);
        window.setWindowAnimations(DesignResourceIds.style.dialogAnimation);
        hideSystemUi(window);
    }

    @Override
    public void onShowHiddenChanged(boolean isShowHidden) {
        // Reading into a local keeps the type check and the cast on the same fragment.
        final Fragment fragment = currentFragment;
        if (fragment instanceof SortPopupWindow.SortListener) {
            ((SortPopupWindow.SortListener) fragment).onShowHiddenChanged(isShowHidden);
        }
    }

    @Override
    public void onSortChanged() {
        final Fragment fragment = currentFragment;
        if (fragment instanceof SortPopupWindow.SortListener) {
            ((SortPopupWindow.SortListener) fragment).onSortChanged();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so the same instance is returned to any code that asks the
        // activity's provider for this class.
        viewModel = new ViewModelProvider(requireActivity()).get(FileTransferViewModel.class);

        final Bundle args = getArguments();
        // Without arguments nothing else is initialised. The method stops after dismiss.
        if (args == null) {
            dismiss();
            return;
        }
        preference = ((FileAppComponent) requireActivity().getApplication()).getFileSettings();
        serverBean = (ServerBean) args.getSerializable(KEY_SERVER_BEAN);
        // Published before initViews adds the first child fragment.
        viewModel.currentServer.setValue(serverBean);
        sessionId = args.getLong(KEY_SESSION_ID);

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    logger.trace("");
                    ViewUtil.setupDecorView(dialog.getWindow().getDecorView());
                }
            });
            dialog.setCancelable(true);
        }

        initViews();

        // Selection mode swaps the leading icon and shows the selected count as the title; leaving
        // selection mode clears the title.
        viewModel.selectionMode.observe(this, selecting -> {
            if (Boolean.TRUE.equals(selecting)) {
                binding.icon.setImageResource(DesignResourceIds.drawable.iconSelection);
                setTitleText(getString(DesignResourceIds.string.selectedTitle, viewModel.getTaskCount()));
            } else {
                binding.icon.setImageResource(DesignResourceIds.drawable.iconClose);
                setTitleText("");
            }
        });

        // In the remote list the select-all total is the done count, in any other child the failed
        // count; for example, 3 selected with 3 done ticks the checkbox.
        viewModel.taskCount.observe(this, selectedCount -> {
            if (Boolean.TRUE.equals(viewModel.selectionMode.getValue())) {
                String msg = getString(DesignResourceIds.string.selectedTitle, viewModel.getTaskCount());
                setTitleText(msg);
            }
            int totalCount;
            if (currentFragment instanceof RemoteFileTransferFragment) {
                totalCount = viewModel.getDoneCount();
            } else {
                totalCount = viewModel.getFailedCount();
            }
            updateSelectAllCheckbox(totalCount, selectedCount);
        });

        // A change in either total re-checks the checkbox against the current selection count.
        viewModel.doneCount.observe(getViewLifecycleOwner(), totalCount -> {
            final int selectedCount = viewModel.getTaskCount();
            updateSelectAllCheckbox(totalCount, selectedCount);
        });

        viewModel.failedCount.observe(getViewLifecycleOwner(), totalCount -> {
            final int selectedCount = viewModel.getTaskCount();
            updateSelectAllCheckbox(totalCount, selectedCount);
        });
        setTitleText("");
        viewModel.tasks.observe(this, this::updateBadge);
    }

    /**
     * Toggling select-all switches multi-select in the current child; updateSelectAllCheckbox
     * detaches this listener while it sets the state itself, so those changes are not forwarded.
     */
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (currentFragment instanceof BrowserActions) {
                ((BrowserActions) currentFragment).setMultiSelect(isChecked);
            }
        }
    };

    private void initViews() {
        popupMenu = new SortPopupWindow(getActivity(), preference);
        popupMenu.setListener(this);
        popupMenu.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), DesignResourceIds.drawable.popupBackground, null));
        binding.checkBox.setButtonDrawable(DesignResourceIds.drawable.checkboxButton);
        // setPadding takes raw pixels, so the 80 does not scale with screen density.
        binding.checkBox.setPadding(80, 0, 0, 0);

        // The leading icon closes the dialog unless the current child is a BrowserActions that
        // reports itself editable.
        binding.icon.setOnClickListener(v -> {
            if (!(currentFragment instanceof BrowserActions) || !((BrowserActions) currentFragment).isEditable()) {
                dismiss();
            }
        });

        binding.actionOne.setOnClickListener(v -> {
            if (currentFragment instanceof BrowserActions) {
                ((BrowserActions) currentFragment).canRefresh();
            }
        });

        binding.badge.setOnClickListener(v -> {
            if (currentFragment instanceof BrowserActions) {
                ((BrowserActions) currentFragment).canGoBack();
            }
        });

        binding.arrow.setOnClickListener(v -> {
            // With RIGHT gravity the x offset counts from the right edge: for a 1080 px wide decor
            // and a 60 px arrow at x 980, 1080 − 60 − 980 = 40, which puts the popup's right edge
            // in line with the arrow's right edge, just below the arrow.
            int[] location = new int[]{0, 0};
            binding.arrow.getLocationInWindow(location);
            popupMenu.showAtLocation(binding.arrow,
                    Gravity.RIGHT | Gravity.TOP,
                    requireActivity().getWindow().getDecorView().getWidth() - binding.arrow.getWidth() - location[0],
                    binding.arrow.getHeight() + location[1]);
        });

        binding.checkBox.setOnCheckedChangeListener(checkedChangeListener);

        // 4: toolbar shows only the search view
        binding.actionTwo.setOnClickListener(v -> updateToolbarStatus(4));

        binding.searchView.setIconifiedByDefault(true);
        ((EditText) binding.searchView.findViewById(androidx.appcompat.R.id.search_src_text)).setTextColor(getResources().getColor(AppResourceIds.color.searchTextColor));

        binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                binding.searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                logger.trace("{}", newText);
                // Every keystroke posts the full current text, so subscribers receive each
                // intermediate query.
                postSearchEvent(newText);
                return true;
            }
        });

        binding.searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search returns the toolbar to status 1.
                updateToolbarStatus(1);
                return true;
            }
        });

        binding.thumbnail.setOnClickListener(v -> switchFragment(TYPE_HISTORY));
        // The remote list is the first child shown; the thumbnail switches to the history list.
        switchFragment(TYPE_REMOTE);
    }

    private void postSearchEvent(String newText) {
        final NamedValue namedValue = new NamedValue(newText);
        EventBus.getDefault().post(namedValue);
    }

    /**
     * Hides both known children, then shows the requested one or adds it on first use, so that at
     * most one of them stays visible. Returns that fragment, or null for an unknown type, in which
     * case currentFragment is left unchanged.
     */
    private Fragment switchFragment(int type) {
        logger.trace("+, type:{}", type);
        String tag;
        switch (type) {
            case TYPE_REMOTE:
                tag = "FileTransferRemoteFragment";
                break;
            case TYPE_HISTORY:
                tag = "FileTransferHistoryFragment";
                break;
            default:
                tag = null;
        }

        if (tag == null) {
            logger.warn("-, Unknown frag type:{}", type);
            return null;
        } else {
            final FragmentManager fm = getChildFragmentManager();
            final FragmentTransaction transaction = fm.beginTransaction();
            for (String item : new String[]{"FileTransferRemoteFragment", "FileTransferHistoryFragment"}) {
                Fragment existFragment = fm.findFragmentByTag(item);
                if (existFragment != null) {
                    transaction.hide(existFragment);
                }
            }
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment == null) {
                switch (type) {
                    case TYPE_REMOTE:
                        fragment = new RemoteFileTransferFragment();
                        break;
                    case TYPE_HISTORY:
                        fragment = new FileTransferHistoryFragment();
                        break;
                }
                transaction.add(DesignResourceIds.id.fragmentContainer, fragment, tag);
            } else {
                logger.warn("fragment:{} already in stack", tag);
                transaction.show(fragment);
            }
            // commitAllowingStateLoss lets an event-driven switch through even after the state has
            // been saved; executePendingTransactions applies it at once, so currentFragment
            // matches the screen when this method returns.
            transaction.commitAllowingStateLoss();
            fm.executePendingTransactions();
            viewModel.progress.setValue(type);
            currentFragment = fragment;
            logger.trace("-");
            return fragment;
        }
    }

    private final ClientServiceProxy serviceListener = new ServiceListener();

    private class ServiceListener extends ClientServiceProxy {
        @Override
        public void onBound(ClientServiceApi api) {
            logger.trace("");
            // Registers for session events once the service is available; both unbinding callbacks
            // unregister, and each skips a null api.
            api.registerSessionListener(sessionListener);
        }

        @Override
        public void onUnbinding(ClientServiceApi api) {
            logger.trace("");
            if (api != null) {
                api.unregisterSessionListener(sessionListener);
            }
        }

        @Override
        public void onUnbound(ClientServiceApi api) {
            logger.trace("");
            if (api != null) {
                api.unregisterSessionListener(sessionListener);
            }
        }
    }

    /**
     * Passes the session's transfer map into viewModel.tasks with postValue, so the call may come
     * from any thread; a null map keeps the previous value.
     */
    private final Observer<Map<String, FileResult<FileTransferRecord>>> fileMapObserver = map -> {
        if (map == null) return;
        viewModel.tasks.postValue(map);
    };

    // Dismisses this dialog once another activity has taken ownership of the transfer view model
    private final Observer<Integer> transferCountObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer value) {
            if (session != null) {
                final Integer ownerId = session.getTask().getViewModel().getProgress().getValue();
                // A null owner id never dismisses. Only an id different from this owner's hash
                // calls dismiss.
                if (ownerId != null && ownerId != getActivity().hashCode()) {
                    dismiss();
                }
            }
        }
    };

    private void removeSessionObservers(@Nullable Session session) {
        logger.trace("");
        // Runs on the handler's looper after any add posted earlier, and works on the session
        // argument rather than the field.
        handler.post(() -> {
            if (session != null) {
                session.getTask().getFileViewModel().get().removeObserver(fileMapObserver);
                session.getTask().getViewModel().getProgress().removeObserver(transferCountObserver);
            }
        });
    }

    /**
     * Counts transfers that are neither cancelled nor successful; 150 such entries show as "150+",
     * and 0 hides the badge while keeping its layout space.
     */
    private void updateBadge(Map<String, FileResult<FileTransferRecord>> map) {
        int badgeCount = 0;

        for (FileResult<FileTransferRecord> result : map.values()) {
            if (result.status != FileResult.ResourceStatus.CANCEL &&
                    result.status != FileResult.ResourceStatus.SUCCESS) {
                badgeCount++;
            }
        }
        binding.subtitleText.setVisibility(badgeCount > 0 ? View.VISIBLE : View.INVISIBLE);
        binding.subtitleText.setText(badgeCount > 99 ? (badgeCount + "+") : String.valueOf(badgeCount));

    }

    /**
     * Hides all seven toolbar controls, then shows the set for the status: 1 shows the container
     * and arrow, plus actionOne, badge and actionTwo when viewModel.isVisible() is false; 2 shows
     * actionOne; 3 shows the checkbox; 4 shows the search view. Any other value leaves everything
     * hidden.
     */
    private void updateToolbarStatus(@MenuUpdateEvent.ToolbarStatus int updateEvent) {
        logger.trace("status:{}", updateEvent);
        binding.actionOne.setVisibility(View.GONE);
        binding.badge.setVisibility(View.GONE);
        binding.arrow.setVisibility(View.GONE);
        binding.container.setVisibility(View.GONE);
        binding.checkBox.setVisibility(View.GONE);
        binding.actionTwo.setVisibility(View.GONE);
        binding.searchView.setVisibility(View.GONE);

        boolean isEditable = viewModel.isVisible();
        switch (updateEvent) {
            case 1:
                if (!isEditable) {
                    binding.actionOne.setVisibility(View.VISIBLE);
                    binding.badge.setVisibility(View.VISIBLE);
                    binding.actionTwo.setVisibility(View.VISIBLE);
                }
                binding.container.setVisibility(View.VISIBLE);
                binding.arrow.setVisibility(View.VISIBLE);
                break;
            case 3:
                binding.checkBox.setVisibility(View.VISIBLE);
                break;
            case 2:
                binding.actionOne.setVisibility(View.VISIBLE);
                break;
            case 4:
                binding.searchView.setVisibility(View.VISIBLE);
                // Expands the search view and focuses it, so typing can start right away.
                binding.searchView.setIconified(false);
                binding.searchView.requestFocus();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuUpdateEvent(MenuUpdateEvent menuUpdateEvent) {
        updateToolbarStatus(menuUpdateEvent.status);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseSearchEvent(CloseSearchEvent closeSearchEvent) {
        // Acts only on an expanded search view, which it hides and collapses.
        if (!binding.searchView.isIconified()) {
            binding.searchView.setVisibility(View.GONE);
            binding.searchView.onActionViewCollapsed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTransferFileEvent(IntegerBox integerBox) {
        // A null value falls back to the history list.
        final Integer fragmentType = integerBox.value;
        if (fragmentType != null) {
            switchFragment(fragmentType);
        } else {
            switchFragment(TYPE_HISTORY);
        }
    }

    private void addSessionObservers(@Nullable Session session) {
        logger.trace("");
        // The field is set right away, while the observers are attached later in the posted
        // runnable, which gives up if the fragment has lost its activity.
        this.session = session;
        handler.post(() -> {
            if (getActivity() == null) return;
            if (session != null) {
                // Added with observeForever; onDestroy and removeSessionObservers are the only
                // places that remove it.
                session.getTask().getFileViewModel().get().observeForever(fileMapObserver);
                final TransferStatusViewModel viewmodel = session.getTask().getViewModel();
                // This dialog records getActivity().hashCode() as owner. transferCountObserver compares
                // later values against it.
                viewmodel.setProgress(getActivity().hashCode());
                // Tied to the view lifecycle, so this observer goes away with the view and is also
                // removed on pause or stop.
                viewmodel.getProgress().observe(getViewLifecycleOwner(), transferCountObserver);
            }

            // Feature 19 on the server enables the extra option of the sort popup
            if (this.session.serverInfo.getFeatOp().isSupported(19)) {
                popupMenu.setHiddenFilesVisible(true);
            }
        });
    }

    private void setTitleText(@NonNull String title) {
        binding.titleText.setText(title);
    }

    private final EmptyClientServiceStub sessionListener = new SessionListener();

    private class SessionListener extends EmptyClientServiceStub {
        @Override
        public void onSessionEventChanged(long id, Session.SessionStatus status, Session session) {
            logger.trace("sessionId:{}, sessionStatus:{}", id, status);

            if (session == null) {
                // A removed session reaches dismissAllowingStateLoss only when its id is this dialog's session; other
                // ids are only logged.
                if (sessionId == id) dismissAllowingStateLoss();
                logger.warn("onSessionUpdate session had removed, sessionId:{}", id);
                return;
            }
            final boolean sessionOK = session.getTask() != null;
            final boolean uuidMatch = serverBean.getUuid().equals(session.server.getUuid());
            // Work continues only when the session has a task and its server uuid equals this
            // dialog's; serverBean is dereferenced here, so it must be set.
            if (sessionOK && (!sessionOK || uuidMatch)) {
                switch (status) {
                    case STATUS_SESSION_START:
                    case STATUS_SESSION_RESUME:
                        addSessionObservers(session);
                        // Reads the field that addSessionObservers has just set to this same
                        // session.
                        final BitSet bitSet = FileTransferDialog.this.session.sessionOptions.selection;
                        // ASP option indices 16 and 17, defaulting to true
                        viewModel.canPause.postValue(BitSetHelper.getOrDefault(bitSet, 16, true));
                        viewModel.canCancel.postValue(BitSetHelper.getOrDefault(bitSet, 17, true));
                        break;
                    case STATUS_SESSION_PAUSED:
                    case STATUS_SESSION_STOP:
                        removeSessionObservers(session);
                        // A pause only drops the observers, so a resume can re-add them. Only a
                        // stop also calls dismissAllowingStateLoss.
                        if (Session.SessionStatus.STATUS_SESSION_STOP == status) {
                            dismissAllowingStateLoss();
                        }
                        break;
                    default:
                        break;
                }
            } else {
                logger.warn("onSessionUpdate isFileTransfer:{}, isSameUuid:{} SKIP unsupport different session or different session type:{}",
                        sessionOK, uuidMatch, session.sessionType);
            }
        }

        @Override
        public void onSelectionChanged(long id, int[] idList, boolean[] preferenceList) {
            logger.trace("ASP changed, sessionId:{} ,type:{} -> {}", id, idList, preferenceList);
            if (id != sessionId) {
                logger.trace("mSessionId:{} ", sessionId);
                return;
            }
            int i = 0;
            for (int item : idList) {
                boolean preference = preferenceList[i];
                switch (item) {
                    case 16:
                        viewModel.canPause.postValue(preference);
                        break;
                    case 17:
                        viewModel.canCancel.postValue(preference);
                        break;
                }
                i++;
            }
        }
    }

    /**
     * Unchecked with no selection; checked when the selection equals a non-zero total (5 of 5);
     * otherwise unchecked but activated (2 of 5).
     */
    private void updateSelectAllCheckbox(int totalCount, int selectedCount) {
        // Detaching the listener keeps these programmatic changes from reaching setMultiSelect in
        // the child.
        binding.checkBox.setOnCheckedChangeListener(null);
        if (selectedCount == 0) {
            binding.checkBox.setActivated(false);
            binding.checkBox.setChecked(false);
        } else if (selectedCount > 0 && selectedCount == totalCount) {
            binding.checkBox.setChecked(true);
            binding.checkBox.setActivated(false);
        } else {
            binding.checkBox.setChecked(false);
            binding.checkBox.setActivated(true);
        }
        binding.checkBox.setOnCheckedChangeListener(checkedChangeListener);
    }
}
