/*
 * Shows file transfer tasks from a shared view model in a list, lets the user pause, resume or
 * retry them, and in an edit mode lets the user select and remove them. While the fragment is
 * started it binds a client service. Its session listener stores the session whose task's server
 * uuid matches serverBean, and each click action works through that session's
 * TransferTaskViewModel and does nothing while it is null. Task updates arrive as a map through
 * viewModel.tasks and are rebuilt into sorted TransferTask lists for FileListAdapter2.
 * EditModeController switches between a normal and an edit state, and each switch rewrites the
 * buttons, the paused flag and the adapter's selection mode.
 */
package com.galsario.file;

import app.binding.ButtonListBinding;
import resources.DesignResourceIds;
import app.session.IntegerBox;
import app.session.MenuUpdateEvent;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTransferHistoryFragment extends Fragment implements BrowserActions, FileItemListener {
    private final Logger logger = LoggerFactory.getLogger("ST-FileTransfer");
    public static final String TAG = "FileTransferHistoryFragment";
    /**
     * Holds the tasks currently selected in edit mode. updateFileItems replaces it, the remove
     * button reads it, and isItemChecked uses it to carry selections across list refreshes.
     */
    private final List<TransferTask> fileItems = new ArrayList<>();
    protected ServerBean serverBean;
    private ButtonListBinding binding;
    /**
     * Set only by bindSession from the session listener, so it stays null until a matching session
     * starts or resumes; the action handlers return early while it is null.
     */
    private Session session;
    private EditModeController editModeController;
    private FileListAdapter2 adapter;
    private FileTransferViewModel viewModel;


    private final ServiceBinderCallback serviceBinderCallback = new ServiceBinderCallback();

    /**
     * Registers the session listener when the service binds and unregisters it on unbind; onStart
     * and onStop drive the bind and unbind.
     */
    private class ServiceBinderCallback extends ClientServiceProxy {
        @Override
        public void onBound(ClientServiceApi clientServiceApi) {
            logger.trace("");
            clientServiceApi.registerSessionListener(sessionUpdateListener);
        }

        @Override
        public void onUnbound(ClientServiceApi clientServiceApi) {
            logger.trace("");
            if (clientServiceApi != null) {
                clientServiceApi.unregisterSessionListener(sessionUpdateListener);
            }
        }

        @Override
        public void onUnbinding(ClientServiceApi clientServiceApi) {
            logger.trace("");
            if (clientServiceApi != null) {
                clientServiceApi.unregisterSessionListener(sessionUpdateListener);
            }
            unbindSession(session);
        }
    }

    private final SessionUpdateListener sessionUpdateListener = new SessionUpdateListener();

    /**
     * Filters session events down to file transfer sessions for this fragment's server.
     */
    private class SessionUpdateListener extends EmptyClientServiceStub {
        @Override
        public void onSessionEventChanged(long sessionId, Session.SessionStatus status, Session session) {
            logger.trace("sessionId:{}, sessionStatus:{}", sessionId, status);
            // A null session means it was removed, so nothing is bound or unbound.
            if (session == null) {
                logger.warn("onSessionUpdate session had removed, sessionId:{}", sessionId);
                return;
            }

            boolean isFileTransfer = session.getTask() != null;
            // serverBean and its uuid must be non-null here, or this throws. onViewCreated reads serverBean
            // from the view model.
            boolean isSameUuid = serverBean.getUuid().equals(session.server.getUuid());
            // Acts only when the session has a task and its server uuid matches. Start or resume
            // stores the session; pause or stop calls unbindSession, which leaves the stored
            // session as it is.
            if (isFileTransfer && (!isFileTransfer || isSameUuid)) {
                switch (status) {
                    case STATUS_SESSION_START:
                    case STATUS_SESSION_RESUME:
                        bindSession(session);
                        break;
                    case STATUS_SESSION_PAUSED:
                    case STATUS_SESSION_STOP:
                        unbindSession(session);
                        break;
                    default:
                        break;
                }
            } else {
                logger.warn("onSessionUpdate isFileTransfer:{}, isSameUuid:{} SKIP unsupport different session or different session type:{}", isFileTransfer, isSameUuid, session.sessionType);
            }
        }
    }

    private final Handler handler = new Handler();

    private void bindSession(@Nullable Session session) {
        logger.trace("");
        this.session = session;
    }

    /**
     * Selects or clears every item in the adapter, then redraws the whole list.
     */
    private void setSelectionMode(boolean active) {
        adapter.selectAll(active);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the selection flag of the first stored task with that file name, or false if none
     * matches, so a task rebuilt from new data keeps its checkbox state.
     */
    private boolean isItemChecked(String itemName) {
        for (TransferTask item : fileItems) {
            if (item.fileName.equals(itemName))
                return item.isSelected();
        }
        return false;
    }

    private void updateFileItems(List<TransferTask> selectedList) {
        fileItems.clear();
        fileItems.addAll(selectedList);
        // Publishes the selection count and enables the remove button only when at least one task
        // is selected; for example, selecting two tasks sets taskCount to 2 and enables buttonTwo.
        viewModel.taskCount.setValue(fileItems.size());
        boolean empty = fileItems.isEmpty();
        binding.buttonTwo.setEnabled(!empty);
    }

    /**
     * In edit mode only buttonTwo is visible, and a MenuUpdateEvent is posted on the default
     * EventBus for its subscribers.
     */
    private void showEditActions() {
        logger.trace("");
        binding.buttonOne.setVisibility(View.GONE);
        binding.divider.setVisibility(View.GONE);
        binding.buttonThree.setVisibility(View.GONE);
        binding.buttonTwo.setVisibility(View.VISIBLE);

        EventBus.getDefault().post(new MenuUpdateEvent(3));
    }

    /**
     * Restores the pause and resume buttons, hides buttonTwo and posts a different
     * MenuUpdateEvent.
     */
    private void showNormalActions() {
        logger.trace("");
        binding.buttonOne.setVisibility(View.VISIBLE);
        binding.divider.setVisibility(View.VISIBLE);
        binding.buttonThree.setVisibility(View.VISIBLE);
        binding.buttonTwo.setVisibility(View.GONE);

        EventBus.getDefault().post(new MenuUpdateEvent(2));
    }

    private void unbindSession(@Nullable Session session) {
        logger.trace("");
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater is cloned with this themed context so the inflated views take the style. onViewCreated
        // builds its adapter with the same style.
        Context themedContext = new ContextThemeWrapper(requireContext(),
                DesignResourceIds.StyleRes.style2132017188);
        LayoutInflater inflater = layoutInflater.cloneInContext(themedContext);
        binding = ButtonListBinding.inflateAndAttach(inflater, container, false);
        return binding.getRoot();
    }


    /**
     * Answers a refresh request by switching into edit mode, and always returns true.
     */
    @Override
    public boolean canRefresh() {
        editModeController.onToggle(true);
        return true;
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        // Android passes true when the fragment becomes hidden, so the buttons are reset only when
        // it is shown again, from the paused flag that the edit states set.
        if (isVisibleToUser) return;
        Boolean isEditMode = viewModel.paused.getValue();
        if (Boolean.TRUE.equals(isEditMode)) {
            showEditActions();
        } else {
            showNormalActions();
        }

    }

    @Override
    public void onPause() {
        logger.trace("");
        super.onPause();

        // Drops any pending handler messages, but only once a session has been stored.
        if (session != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean isLoading() {
        // In edit mode, EditMode.isActive leaves edit mode and returns true; otherwise the result
        // comes from the normal state.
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
        // Binding here and unbinding in onStop keeps the session listener registered only while
        // the fragment is started.
        serviceBinderCallback.bind(requireContext());
        serviceBinderCallback.doCloudStart();
    }

    @Override
    public void onStop() {
        logger.trace("");
        super.onStop();
        // An IllegalArgumentException from unbinding is logged rather than rethrown, so stopping
        // the fragment continues.
        try {
            serviceBinderCallback.unbind(getContext());
        } catch (IllegalArgumentException e) {
            logger.warn("Exception:\n", e);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so the same FileTransferViewModel instance is shared with that
        // activity's other fragments. serverBean is read once here and must be non-null before
        // session events arrive.
        FileTransferViewModel viewModelProvider = new ViewModelProvider(requireActivity()).get(FileTransferViewModel.class);
        viewModel = viewModelProvider;
        serverBean = viewModelProvider.currentServer.getValue();

        ContextThemeWrapper themedLayoutInflater = new ContextThemeWrapper(requireContext(), DesignResourceIds.StyleRes.style2132017188);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(themedLayoutInflater, RecyclerView.VERTICAL, false));
        adapter = new FileListAdapter2(themedLayoutInflater, this);
        // Only whole-data change notifications reach onChanged, so only they switch between the
        // list and the empty container; item range notifications are not handled here.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Shows the list and tab bar when adapter.getItemCount() is positive, otherwise the empty
                // container.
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
            public void onSelectionChanged(List<TransferTask> items) {
                // Rebuilds the selection from all of the adapter's items on every change rather
                // than tracking single changes.
                List<TransferTask> selected = new ArrayList<>();
                for (TransferTask fileItem : items) {
                    if (fileItem.isSelected()) {
                        selected.add(fileItem);
                    }
                }
                updateFileItems(selected);
            }

            @Override
            public void onItemAction(TransferTask item) {
                if (item == null) return;
                if (session == null) {
                    logger.warn("Service haven't bind");
                    return;
                }
                // Picks the action from the task state: started pauses, paused resumes and error
                // retries, and any other state is ignored.
                TransferTaskViewModel taskViewModel = session.getTask().getFileViewModel();
                if (item.isStarted()) {
                    taskViewModel.pauseTransfer(item.fileName);
                } else if (item.isPaused()) {
                    taskViewModel.resumeTransfer(item.fileName);
                } else if (item.isError()) {
                    taskViewModel.retryTransfer(item.fileName);
                }
            }
        });

        binding.recyclerView.setAdapter(adapter);

        // Removes each selected task, cancelling it first unless it finished successfully, then
        // returns to normal mode.
        binding.buttonTwo.setOnClickListener((v) -> {
            if (session == null) {
                return;
            }
            TransferTaskViewModel taskViewModel = session.getTask().getFileViewModel();
            for (TransferTask item : fileItems) {
                if (!item.isSuccess()) {
                    taskViewModel.cancelTransfer(item.fileName);
                }
                taskViewModel.removeTask(item.fileName);
            }
            editModeController.onToggle(false);
        });


        binding.buttonOne.setOnClickListener((v) -> {
            if (session != null) {
                TransferTaskViewModel taskModel = session.getTask().getFileViewModel();
                // Pauses every task that is started or still initialising, working on a snapshot
                // of the adapter's items.
                List<TransferTask> fileDataList = new ArrayList<>(adapter.getItems());
                for (TransferTask dataItem : fileDataList) {
                    if (dataItem.isStarted() || dataItem.isInit())
                        taskModel.pauseTransfer(dataItem.fileName);
                }
            }

        });

        binding.buttonThree.setOnClickListener((v) -> {
            if (session != null) {
                TransferTaskViewModel taskModel = session.getTask().getFileViewModel();
                // Resumes every paused task, again over a snapshot of the adapter's items.
                List<TransferTask> fileDataList = new ArrayList<>(adapter.getItems());
                for (TransferTask dataItem : fileDataList) {
                    if (dataItem.isPaused()) {
                        taskModel.resumeTransfer(dataItem.fileName);
                    }
                }
            }
        });

        viewModel.tasks.observe(getViewLifecycleOwner(), taskResults -> {
            // A null or empty map clears the list.
            if (taskResults != null && !taskResults.isEmpty()) {
                Collection<FileResult<FileTransferRecord>> taskValues = taskResults.values();
                List<TransferTask> transferRecordList = new ArrayList<>(taskValues.size());
                List<TransferTask> successList = new ArrayList<>();
                boolean hasPaused = false;
                boolean hasActive = false;
                // Successful tasks go to a separate list. For example, entries a (started), b
                // (successful) and c (paused) give the sorted unfinished tasks a and c followed by
                // b, with buttonOne enabled by a and buttonThree enabled by c.
                for (Map.Entry<String, FileResult<FileTransferRecord>> entry : taskResults.entrySet()) {
                    TransferTask task = new TransferTask(entry.getKey(), entry.getValue());
                    // Restores the checkbox state from the current selection, matched by file
                    // name.
                    task.setSelected(isItemChecked(task.fileName));
                    if (task.isSuccess()) {
                        successList.add(task);
                    } else {
                        transferRecordList.add(task);
                    }

                    hasActive = hasActive || task.isInit() || task.isStarted();
                    hasPaused = hasPaused || task.isPaused();
                }
                // Finished transfers are listed after the unfinished ones
                Collections.sort(successList);
                Collections.sort(transferRecordList);
                transferRecordList.addAll(successList);
                adapter.submitList(transferRecordList);
                // Copied into effectively final locals so that the posted lambda can capture them.
                boolean _hasPaused = hasPaused;
                boolean _hasActive = hasActive;
                // The button states are set in a message posted to the button's queue, not
                // directly.
                binding.buttonThree.post(() -> {
                    binding.buttonThree.setEnabled(_hasPaused);
                    binding.buttonOne.setEnabled(_hasActive);
                });
            } else {
                adapter.submitList(null);
            }
            // The adapter's whole item count, finished tasks included, is posted to failedCount.
            viewModel.failedCount.postValue(adapter.getItemCount());
        });

        // Constructing the controller sets NormalMode as the starting state.
        editModeController = new EditModeController();
    }

    @Override
    public boolean isEditable() {
        // Leaves edit mode if it is active; otherwise posts an IntegerBox with value 1 on the
        // default EventBus. Always returns true.
        if (editModeController.isEditMode()) {
            editModeController.onToggle(false);
        } else {
            IntegerBox box = new IntegerBox();
            box.value = 1;
            EventBus.getDefault().post(box);
        }
        return true;
    }


    @Override
    public void onItemChanged(View view, int position) {
        // Delegates to the current state; in normal mode this enters edit mode and selects the
        // item at position.
        editModeController.update(view, position);
    }

    @Override
    public void onItemAttached(View view, TransferTask viewData) {
        // Only successful tasks open. paused must be exactly FALSE, so nothing opens in edit mode
        // or while the flag is still null.
        if (!viewData.isSuccess())
            return;
        if (Boolean.FALSE.equals(viewModel.paused.getValue())) {
            FileTransferRecord task = viewData.model.data;
            // Type 0 looks up the document by its alias name under the destination path; any other
            // type opens the source path directly. An unresolved uri shows a toast instead.
            Uri fileUri = task.type == 0 ? FileUtilsDocumentImpl.findDocumentUri(getContext(), Uri.parse(task.destination.path), viewData.model.data.getDestination().aliasName) : Uri.parse(task.source.path);
            if (fileUri == null) {
                Toast.makeText(requireContext(), DesignResourceIds.StringRes.string2131952054, Toast.LENGTH_SHORT).show();
                return;
            }
            FileUtilsDocumentImpl.openFile(requireContext(), fileUri);
        }
    }

    @Override
    public boolean setMultiSelect(boolean enable) {
        setSelectionMode(enable);
        return true;
    }

    /**
     * Holds the current normal or edit state, and every switch goes through onToggle.
     */
    private class EditModeController extends FileViewState.FileViewStateHolder {

        public EditModeController() {
            setState(new NormalMode());
        }

        @Override
        protected void onToggle(boolean enable) {
            logger.trace("inEditMode:{}", enable);
            // Switches only when the mode actually changes, so repeated requests do not reapply
            // the state and reset the selection.
            if (enable != isEditMode()) {
                setState(enable ? new EditMode() : new NormalMode());
            }
        }

        public boolean isEditMode() {
            return state instanceof EditMode;
        }

        private class NormalMode extends EmptyFileViewState {

            /**
             * A reset from normal mode enters edit mode.
             */
            @Override
            public void reset() {
                logger.trace("");
                onToggle(true);
            }

            @Override
            public void attach(View view) {
            }

            /**
             * Toggles into edit mode first, then marks the item at position as selected and
             * redraws only that row.
             */
            @Override
            public void update(View view, int position) {
                logger.trace("");
                onToggle(true);
                adapter.getItem(position).setSelected(true);
                adapter.notifyItemChanged(position);
            }

            /**
             * Clears paused, restores the normal buttons and turns off selection mode and every
             * selection in the adapter.
             */
            @Override
            public void apply() {
                logger.debug("");
                viewModel.paused.setValue(false);
                showNormalActions();
                adapter.setSelectionMode(false);
                adapter.selectAll(false);
                adapter.notifyDataSetChanged();
            }
        }

        private class EditMode extends EmptyFileViewState {

            @Override
            public void attach(View view) {
                // The view tag must be a TransferTask, or this throws ClassCastException.
                // For a task that has not completed, its checkbox is flipped.
                if (!((TransferTask) view.getTag()).isSuccess()) {
                    CheckBox checkBox = view.findViewById(DesignResourceIds.IdRes.id2131296563);
                    if (checkBox != null) {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                }
            }

            /**
             * Asking whether edit mode is active leaves edit mode, yet still returns true.
             */
            @Override
            public boolean isActive() {
                logger.trace("");
                onToggle(false);
                return true;
            }

            @Override
            public void apply() {
                logger.debug("");
                // Sets the paused flag that onHiddenChanged and onItemAttached read.
                viewModel.paused.setValue(true);
                showEditActions();
                // Unlike NormalMode.apply, this does not call selectAll, so the item that
                // triggered edit mode stays selected.
                adapter.setSelectionMode(true);
                adapter.notifyDataSetChanged();
            }

        }
    }


}
