/*
 * Shows file transfer tasks from the activity-scoped FileTransferViewModel as a list, with
 * unfinished tasks first, and lets the user pause, resume, retry, open or delete them. The tasks
 * LiveData drives the adapter. The adapter's selection callback fills items, which sets taskCount,
 * which in turn updates the select-all checkbox. EditModeController switches between a normal
 * state and an edit state; each swaps the toolbar menu and bottom buttons and records the mode in
 * viewModel.paused. Transfer control needs a Session, which arrives only after onStart binds the
 * client service and a start or resume event for the same server comes in; until then the control
 * actions do nothing.
 */
package com.galsario.file;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.ButtonListBinding;
import com.galsario.remote.pad.v2.R;

import com.galsario.file.adapters.FileListAdapter2;
import com.galsario.file.datalist.FileTransferViewModel;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.filemanager.FileUtilsDocumentImpl;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.service.EmptyClientServiceStub;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.filemanger.fileutils.FileTransferRecord;
import com.galsario.remote.session.filemanger.mvvm.model.FileResult;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.TransferTaskViewModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileHistoryFragment extends Fragment implements SelectionState, FileItemListener {
    public static final String FRAGMENT_TAG = "MainFragmentFileHistory";

    private final Logger logger = LoggerFactory.getLogger("ST-FileTransfer");

    private FileListAdapter2 adapter;
    private FileTransferViewModel viewModel;
    private Menu menu;
    private AppCompatCheckBox selectAllCheckBox;
    /**
     * Tasks the user has checked, replaced as a whole by updateItems; isItemChecked matches on
     * fileName to keep the selection across list refreshes.
     */
    private final List<TransferTask> items = new ArrayList<>();
    /**
     * Server read once in onViewCreated; session events for any other server are ignored by
     * comparing against it.
     */
    protected ServerBean serverBean;
    private EditModeController editModeController;
    private final ServiceConnectionListener serviceConnectionListener = new ServiceConnectionListener();
    private final SessionUpdateListener sessionUpdateListener = new SessionUpdateListener();
    private final Handler handler = new Handler();
    /**
     * The one provider currently registered on the activity; each show*Menu method removes it
     * before adding a new one, so menus never stack.
     */
    private MenuProvider menuProvider;
    @Nullable
    private Session session;

    private ButtonListBinding binding;

    private void setSession(@Nullable Session session) {
        logger.trace("");
        this.session = session;
    }

    /**
     * A single shared instance, so updateSelectAllCheckBox can detach and reattach the same
     * listener.
     */
    private final CompoundButton.OnCheckedChangeListener selectAllListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            logger.trace("isChecked:{}", isChecked);
            selectAll(isChecked);
        }
    };

    private void selectAll(boolean isChecked) {
        adapter.selectAll(isChecked);
        adapter.notifyDataSetChanged();
    }

    /**
     * The first task with a matching name decides; a name not in the selection counts as
     * unchecked.
     */
    private boolean isItemChecked(String name) {
        for (TransferTask item : items) {
            if (item.fileName.equals(name)) {
                return item.isSelected();
            }
        }
        return false;
    }

    /**
     * Publishing the size as taskCount re-evaluates the select-all checkbox, and the delete button
     * is enabled only while at least one task is checked.
     */
    private void updateItems(List<TransferTask> updates) {
        items.clear();
        items.addAll(updates);
        viewModel.taskCount.setValue(items.size());

        boolean enable = !items.isEmpty();

        binding.buttonTwo.setEnabled(enable);
    }

    /**
     * Edit mode shows only the delete button, plus a menu whose select-all item has a checkbox as
     * its action view.
     */
    private void showEditMenu() {
        logger.trace("");

        binding.buttonOne.setVisibility(View.GONE);
        binding.divider.setVisibility(View.GONE);
        binding.buttonThree.setVisibility(View.GONE);
        binding.buttonTwo.setVisibility(View.VISIBLE);

        // remove previous menu
        if (menuProvider != null) {
            requireActivity().removeMenuProvider(menuProvider);
        }

        menuProvider = new MenuProvider() {
            @Override
            public void onPrepareMenu(@NonNull Menu menu) {
                MenuProvider.super.onPrepareMenu(menu);
            }

            @Override
            public void onMenuClosed(@NonNull Menu menu) {
                MenuProvider.super.onMenuClosed(menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // No edit-menu item is handled here; the select-all checkbox reacts through its
                // own listener.
                return false;
            }

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
                menu.clear();

                inflater.inflate(R.menu.file_history_edit, menu);

                FileHistoryFragment.this.menu = menu;
                // About Select all checkbox
                MenuItem selectAll = menu.findItem(R.id.select_all);
                selectAllCheckBox = (AppCompatCheckBox) selectAll.getActionView();
                selectAllCheckBox.setPadding(0, 0, 50, 0);
                selectAllCheckBox.setButtonDrawable(R.drawable.select_all_checkbox);
                selectAllCheckBox.setOnCheckedChangeListener(selectAllListener);
            }
        };
        // Tied to the view lifecycle at RESUMED, so the menu shows only while the fragment is
        // resumed and is dropped when its view is destroyed.
        requireActivity().addMenuProvider(menuProvider,
                getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * Normal mode hides delete and shows pause-all and resume-all, with a menu whose edit item
     * enters edit mode.
     */
    private void showNormalMenu() {
        logger.trace("");

        binding.buttonOne.setVisibility(View.VISIBLE);
        binding.divider.setVisibility(View.VISIBLE);
        binding.buttonThree.setVisibility(View.VISIBLE);
        binding.buttonTwo.setVisibility(View.GONE);

        // remove previous menu
        if (menuProvider != null) {
            requireActivity().removeMenuProvider(menuProvider);
        }

        menuProvider = new MenuProvider() {

            @Override
            public void onPrepareMenu(@NonNull Menu menu) {
                MenuProvider.super.onPrepareMenu(menu);
            }

            @Override
            public void onMenuClosed(@NonNull Menu menu) {
                MenuProvider.super.onMenuClosed(menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {

                if (menuItem.getItemId() == R.id.edit) {
                    editModeController.onToggle(true);
                    return true;
                }
                return false;
            }

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
                menu.clear();

                inflater.inflate(R.menu.file_history, menu);

                FileHistoryFragment.this.menu = menu;
            }
        };
        requireActivity().addMenuProvider(menuProvider,
                getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ButtonListBinding.inflateAndAttach(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // A hidden fragment drops its menu; when it is shown again the menu is rebuilt from
        // viewModel.paused, which the edit state sets to true and the normal state sets to false.
        if (hidden) {
            requireActivity().removeMenuProvider(menuProvider);
            return;
        }

        Boolean paused = viewModel.paused.getValue();
        if (Boolean.TRUE.equals(paused)) {
            showEditMenu();
        } else {
            showNormalMenu();
        }
    }

    @Override
    public void onPause() {
        logger.trace("");
        super.onPause();

        // Pending handler callbacks are cleared only while a session is held.
        if (session != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean isSelected() {
        // In edit mode the state's isActive also leaves edit mode before it returns true, so this
        // call has a side effect.
        return editModeController.isActive();
    }

    @Override
    public void onResume() {
        logger.trace("");
        super.onResume();
    }

    @Override
    public void onStart() {
        logger.trace("");
        super.onStart();

        // Binding here and unbinding in onStop limits session updates to the time the fragment is
        // started.
        serviceConnectionListener.bind(requireContext());
        serviceConnectionListener.doCloudStart();
    }

    @Override
    public void onStop() {
        logger.trace("");
        super.onStop();
        // An IllegalArgumentException from unbinding is logged rather than thrown, so onStop still
        // completes.
        try {
            serviceConnectionListener.unbind(getContext());
        } catch (IllegalArgumentException e) {
            logger.warn("Exception:\n", e);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity scope shares this view model, with its current server, counts and paused
        // flag, with other fragments of the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(FileTransferViewModel.class);
        // Read only once here; a later change to currentServer does not reach the session filter.
        serverBean = viewModel.currentServer.getValue();

        // Setup recyclerView
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new FileListAdapter2(getContext(), this);

        // On each full data-set change, shows the list and tab bar when there are rows and the
        // empty container when there are none.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (adapter.getItemCount() > 0) {
                    binding.recyclerView.setVisibility(View.VISIBLE);
                    binding.tabBar.setVisibility(View.VISIBLE);
                    binding.listContainer.setVisibility(View.GONE);
                } else {
                    binding.recyclerView.setVisibility(View.GONE);
                    binding.tabBar.setVisibility(View.GONE);
                    binding.listContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        adapter.setSelectionListener(new FileListAdapter2.FileActionListener() {

            @Override
            public void onSelectionChanged(List<TransferTask> transferFiles) {
                // update checked items
                List<TransferTask> checks = new ArrayList<>();
                for (TransferTask item : transferFiles) {
                    if (item.isSelected()) {
                        checks.add(item);
                    }
                }
                updateItems(checks);
            }

            @Override
            public void onItemAction(TransferTask task) {
                // The row action depends on status: a started or init task is paused, a paused one
                // is resumed, a failed one is retried. A successful task is left alone, and any
                // other status is only logged.
                if (task != null) {
                    if (session == null) {
                        logger.warn("Service haven't bind");
                        // do nothing, currently not able to control file transfer
                    } else {
                        TransferTaskViewModel taskViewModel = session.getTask().getFileViewModel();
                        if (task.isStarted() || task.isInit()) {
                            taskViewModel.pauseTransfer(task.fileName);
                        } else if (task.isPaused()) {
                            taskViewModel.resumeTransfer(task.fileName);
                        } else if (task.isError()) {
                            taskViewModel.retryTransfer(task.fileName);
                        } else if (!task.isSuccess()) {
                            logger.warn("do nothing, unhandled status:{}", task.model.status);
                        }
                    }
                }
            }
        });

        binding.recyclerView.setAdapter(adapter);

        // Delete cancels each checked task that hasn't succeeded before removing its record;
        // succeeded tasks are only removed. Edit mode is left afterwards.
        binding.buttonTwo.setOnClickListener(v -> {
            if (session == null) {
                return;
            }
            TransferTaskViewModel taskViewModel = session.getTask().getFileViewModel();
            for (TransferTask item : items) {
                if (!item.isSuccess()) {
                    taskViewModel.cancelTransfer(item.fileName);
                }
                taskViewModel.removeTask(item.fileName);
            }

            editModeController.onToggle(false);
        });


        binding.buttonOne.setOnClickListener(v -> {
            logger.debug("file transfer pause all");
            if (session != null) {
                final TransferTaskViewModel taskViewModel = session.getTask().getFileViewModel();
                // Iterates over a copy, so changes to the adapter's list during the pause calls
                // don't affect the loop.
                List<TransferTask> pauseItems = new ArrayList<>(adapter.getItems());
                for (TransferTask item : pauseItems) {
                    if (item.isStarted() || item.isInit()) {
                        taskViewModel.pauseTransfer(item.fileName);
                    }
                }
            }
        });

        // Resume-all acts only on paused tasks; started, failed and finished tasks are skipped.
        binding.buttonThree.setOnClickListener(v -> {
            logger.debug("file transfer resume all");
            if (session != null) {
                final TransferTaskViewModel taskViewModel = session.getTask().getFileViewModel();
                List<TransferTask> pauseItems = new ArrayList<>(adapter.getItems());
                for (TransferTask item : pauseItems) {
                    if (item.isPaused()) {
                        taskViewModel.resumeTransfer(item.fileName);
                    }
                }
            }
        });

        // Both observers re-evaluate the select-all checkbox from the pair of counts, reading the
        // count that didn't change from the view model.
        viewModel.failedCount.observe(getViewLifecycleOwner(), failedCount -> {
            int total = viewModel.getTaskCount();
            updateSelectAllCheckBox(failedCount, total);
        });
        viewModel.taskCount.observe(getViewLifecycleOwner(), taskCount -> {
            int failedCount = viewModel.getFailedCount();
            updateSelectAllCheckBox(failedCount, taskCount);
        });

        viewModel.tasks.observe(getViewLifecycleOwner(), viewModelData -> {
            if (viewModelData == null || viewModelData.isEmpty()) {
                // show empty list
                adapter.submitList(null);
            } else {
                Collection<FileResult<FileTransferRecord>> models = viewModelData.values();
                List<TransferTask> unfinished = new ArrayList<>(models.size());
                List<TransferTask> finished = new ArrayList<>();

                boolean haveNext = false;
                boolean haveUnfinishedTask = false;
                boolean havePausedTask = false;

                Iterator<Map.Entry<String, FileResult<FileTransferRecord>>> iterator = viewModelData.entrySet().iterator();

                while (iterator.hasNext()) {
                    final Map.Entry<String, FileResult<FileTransferRecord>> entry = iterator.next();
                    // Each emission builds new TransferTask objects, so the checked state is
                    // restored by file name.
                    final TransferTask item = new TransferTask(entry.getKey(), entry.getValue());
                    item.setSelected(isItemChecked(item.fileName));
                    if (item.isSuccess()) {
                        finished.add(item);
                    } else {
                        unfinished.add(item);
                    }

                    // These flags set the enabled state of pause-all (any init or started task)
                    // and resume-all (any paused task).
                    boolean haveUnfinished = item.isInit() || item.isStarted();
                    haveUnfinishedTask = haveUnfinishedTask | haveUnfinished;
                    havePausedTask = havePausedTask | item.isPaused();
                }

                // Each group is sorted by TransferTask's own ordering before they are joined.
                // Example: a started, b failed and c succeeded give unfinished [a, b] in sorted
                // order, then c after them.
                Collections.sort(finished);
                Collections.sort(unfinished);
                // unfinished items come first
                unfinished.addAll(finished);

                // When the new list is longer than the one shown, the scroll to the top is posted
                // so it runs after the submitted list is laid out.
                if (unfinished.size() > adapter.getItemCount()) {
                    haveNext = true;
                }

                adapter.submitList(unfinished);

                if (haveNext) {
                    binding.recyclerView.post(() -> {
                        binding.recyclerView.scrollToPosition(0);
                    });
                }

                final boolean isPausedBtnEnable = havePausedTask;
                final boolean isPlayBtnEnable = haveUnfinishedTask;

                // The flags are copied into final locals for the posted runnable, which enables
                // resume-all when a paused task exists and pause-all when an init or started task
                // exists.
                binding.buttonThree.post(() -> {
                    binding.buttonThree.setEnabled(isPausedBtnEnable);
                    binding.buttonOne.setEnabled(isPlayBtnEnable);
                });
            }
            viewModel.failedCount.postValue(adapter.getItemCount());
        });

        // Created last; the click listeners and menu callbacks above use it, so none of them may
        // run before this line.
        editModeController = new EditModeController();

    }

    private void handleSessionEnd(@Nullable Session session) {
        logger.trace("");
    }

    /**
     * The listener is detached while the state is set, so these programmatic changes don't call
     * selectAll. A second argument of zero clears the box; equal positive counts check it; any
     * other pair leaves it unchecked but activated. Example: (4, 4) is checked, (4, 1) is
     * activated, and (4, 0) is cleared.
     */
    private void updateSelectAllCheckBox(int itemCount, int checkedCount) {
        if (selectAllCheckBox == null) {
            return;
        }

        selectAllCheckBox.setOnCheckedChangeListener(null);
        if (checkedCount == 0) {
            selectAllCheckBox.setActivated(false);
            selectAllCheckBox.setChecked(false);
        } else if (checkedCount > 0 && checkedCount == itemCount) {
            selectAllCheckBox.setChecked(true);
            selectAllCheckBox.setActivated(false);
        } else {
            selectAllCheckBox.setChecked(false);
            selectAllCheckBox.setActivated(true);
        }
        selectAllCheckBox.setOnCheckedChangeListener(selectAllListener);
    }

    /**
     * Leaves edit mode and returns true if edit mode was on, otherwise returns false, so a caller
     * can consume the event only when there was a mode to exit.
     */
    @Override
    public boolean isSelectable() {
        if (editModeController.isInEditMode()) {
            editModeController.onToggle(false);
            return true;
        }
        return false;
    }

    /**
     * Holds the current FileViewState; the states call back into the fragment to switch menus,
     * buttons and the adapter's selection mode.
     */
    private class EditModeController extends FileViewState.FileViewStateHolder {

        public EditModeController() {
            setState(new NormalModeState());
        }

        @Override
        protected void onToggle(boolean isEdit) {
            logger.trace("inEditMode:{}", isEdit);
            // Asking for the mode already in effect returns early, so setState is not called
            // again.
            if (isEdit == isInEditMode()) {
                return;
            }
            final FileViewState newState = isEdit ? new EditModeState() : new NormalModeState();
            setState(newState);
        }

        public boolean isInEditMode() {
            return state instanceof EditModeState;
        }

        private class NormalModeState extends EmptyFileViewState {
            @Override
            public void attach(View view) {
                // do nothing in normal mode
            }

            @Override
            public void reset() {
                // In normal mode, reset enters edit mode.
                logger.trace("");
                onToggle(true);
            }

            @Override
            public void apply() {
                logger.debug("");
                // False marks normal mode; onHiddenChanged and onItemAttached read this flag.
                viewModel.paused.setValue(false);
                showNormalMenu();
                adapter.setSelectionMode(false);
                // Leaving edit mode clears every selection.
                adapter.selectAll(false);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void update(View view, int position) {
                // In normal mode, an item change first enters edit mode, then checks the item at
                // that position and redraws only that row.
                logger.trace("");
                onToggle(true);
                adapter.getItem(position).setSelected(true);
                adapter.notifyItemChanged(position);
            }
        }

        private class EditModeState extends EmptyFileViewState {
            @Override
            public boolean isActive() {
                logger.trace("");
                onToggle(false);
                return true;
            }

            @Override
            public void apply() {
                // True marks edit mode, which also stops onItemAttached from opening files.
                viewModel.paused.setValue(true);
                showEditMenu();
                adapter.setSelectionMode(true);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void attach(View view) {
                // Flips the row's checkbox, but only for tasks that haven't succeeded.
                final TransferTask item = (TransferTask) view.getTag();
                // The view tag must be a TransferTask. Rows of completed tasks keep their
                // checkbox as it is.
                if (!item.isSuccess()) {
                    final CompoundButton checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                    if (checkBox != null) {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                }
            }
        }
    }

    @Override
    public void onItemChanged(View view, int position) {
        // Routed to the current state; in normal mode this starts edit mode with that item
        // selected.
        editModeController.update(view, position);
    }

    @Override
    public void onItemAttached(View view, TransferTask item) {
        // Opens a finished file only when paused is exactly FALSE, so nothing opens in edit mode
        // or while paused is unset.
        if (item.isSuccess() && Boolean.FALSE.equals(viewModel.paused.getValue())) {
            Uri openFile;
            // type 0 resolves the file as a document under the destination
            if (item.model.data.type == 0) {
                Uri parent = Uri.parse(item.model.data.destination.path);
                String name = item.model.data.getDestination().aliasName;
                openFile = FileUtilsDocumentImpl.findDocumentUri(getContext(), parent, name);
            } else {
                // Any other type opens the source path directly as a URI.
                String path = item.model.data.source.path;
                openFile = Uri.parse(path);
            }

            // A null URI, such as a document that wasn't found, shows a toast instead of opening
            // anything.
            if (openFile == null) {
                Toast.makeText(requireContext(), R.string.indicate_file_not_found, Toast.LENGTH_SHORT).show();
                return;
            }

            FileUtilsDocumentImpl.openFile(requireContext(), openFile);
        }
    }

    /**
     * Receives session events from the bound service and adopts only sessions that have a task and
     * belong to this fragment's server.
     */
    private class SessionUpdateListener extends EmptyClientServiceStub {


        @Override
        public void onSessionEventChanged(long sessionId, Session.SessionStatus sessionStatus, Session session) {
            logger.trace("sessionId:{}, sessionStatus:{}", sessionId, sessionStatus);
            // A null session means it was removed, so nothing changes.
            if (session == null) {
                logger.warn("onSessionUpdate session had removed, sessionId:{}", sessionId);
                return;
            }

            boolean isFileTransfer = session.getTask() != null;
            boolean isSameUuid = serverBean.isSameUuid(session.server);

            if (isFileTransfer && isSameUuid) {
                switch (sessionStatus) {
                    // Start and resume set the session that the transfer controls use.
                    case STATUS_SESSION_START:
                    case STATUS_SESSION_RESUME:
                        setSession(session);
                        break;
                    case STATUS_SESSION_PAUSED:
                    case STATUS_SESSION_STOP:
                        handleSessionEnd(session);
                        break;
                    default:
                        break;
                }
            } else {
                logger.warn("onSessionUpdate isFileTransfer:{}, isSameUuid:{} SKIP unsupport different session or different session type:{}", isFileTransfer, isSameUuid, session.sessionType);
            }
        }
    }

    /**
     * Registers the session listener once the client service is bound and unregisters it both when
     * unbinding starts and after unbinding, each time only when a service object is passed.
     */
    private class ServiceConnectionListener extends ClientServiceProxy {

        @Override
        public void onBound(ClientServiceApi clientService) {
            logger.trace("");
            clientService.registerSessionListener(sessionUpdateListener);
        }

        @Override
        public void onUnbinding(ClientServiceApi clientService) {
            logger.trace("");
            if (clientService != null) {
                clientService.unregisterSessionListener(sessionUpdateListener);
            }
            handleSessionEnd(session);
        }

        @Override
        public void onUnbound(ClientServiceApi clientService) {
            logger.trace("");
            if (clientService != null) {
                clientService.unregisterSessionListener(sessionUpdateListener);
            }
        }
    }
}
