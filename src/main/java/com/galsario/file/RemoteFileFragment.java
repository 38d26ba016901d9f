/*
 * Lists the current server's remote folders and lets the user browse, select, rename, delete,
 * create folders, download remote items into a picked local folder and send picked local documents
 * to the current remote path. SessionListener, registered through the bound client service,
 * attaches the matching session and its LiveData observers. Transfer jobs run on
 * FileTransferExecutors keyed by sessionId, blocking on listLock for folder listings and on
 * taskLock until the main thread has handled each item. Handler messages carry progress back, and
 * EditModeController's browse and select states, with the shared visible and paused flags, drive
 * menus and buttons.
 */
package com.galsario.file;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MenuProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galsario.file.adapters.FileListAdapter;
import com.galsario.file.datalist.FileTransferViewModel;
import com.galsario.file.datalist.SelectableFileItem;
import com.galsario.file.dialog.FileDeleteDialog;
import com.galsario.file.dialog.FileNameDialog;
import com.galsario.file.dialog.FileTransferPrepareDialog;
import com.galsario.file.dialog.SortPopupWindow;
import com.galsario.file.preference.FileListPreferences;
import com.galsario.file.preference.FileSettings;
import com.galsario.file.utils.FileComparator;
import com.galsario.file.utils.FileListFilter;
import com.galsario.file.utils.FileNameConflictResolver;
import com.galsario.file.utils.IncrementalConflictResolver;
import com.galsario.file.utils.NoOpConflictResolver;
import com.galsario.file.widget.FileSnackBar;
import com.galsario.remote.AppComponent;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.filemanager.FileUtilsDocumentImpl;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.service.EmptyClientServiceStub;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.task.SessionInfoProvider;
import com.galsario.remote.session.connector.mvvm.viewmodel.ConnectorViewModel;
import com.galsario.remote.session.filemanger.fileutils.FileDescriptor2;
import com.galsario.remote.session.filemanger.fileutils.FileTransferRecord;
import com.galsario.remote.session.filemanger.mvvm.model.FileEntries;
import com.galsario.remote.session.filemanger.mvvm.model.FileResult;
import com.galsario.remote.session.filemanger.mvvm.model.TransferState;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.TransferStatusViewModel;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.TransferTaskViewModel;
import com.galsario.remote.utils.FileUtils2;

import app.binding.FileBrowserBinding;
import app.proxy.ViewModelFactory;
import com.galsario.remote.pad.v2.R;
import app.session.IntegerBox;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main fragment of remote file transfer application.
 */
public class RemoteFileFragment extends Fragment implements SelectionState, SortPopupWindow.SortListener, FileItemListener, Handler.Callback {
    public static final String MAIN_FRAGMENT_TAG = "MAIN_FRAGMENT_REMOTE_FILE";
    private static final Logger LOG = LoggerFactory.getLogger("ST-FileTransfer");
    /**
     * Message codes read by handleMessage. Worker threads send them through handler so that
     * dialogs, toasts and snackbars are touched from the handler's thread rather than from the
     * executor.
     */
    private static final int MSG_TRANSFER_DONE = 100;
    private static final int MSG_PREPARE_PROGRESS = 101;
    private static final int MSG_PREPARE_DISMISS = 102;
    private static final int MSG_CREATE_FILE_FAILED = 103;
    private static final int MSG_SPACE_NOT_ENOUGH = 104;
    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate and onCreateView.
     */
    private static final String DOWNLOAD_OBJECT_KEY = "download_object";
    private static final String CHECKED_LIST_KEY = "checked_list";
    private static final String MANAGER_KEY = "MANGER";
    private static final String HIDE_FRAGMENT_KEY = "KEY_HIDE_FRAG";
    /**
     * Fragment tags let the show methods find a dialog that is already on screen, including one
     * recreated after a configuration change, so a second copy is not opened.
     */
    private static final String SAME_TASK_DIALOG_TAG = "same_task_dialog";
    private static final String DELETE_CONFIRM_TAG = "DeleteConfirmFragmentTag";
    private static final String RENAME_CONFIRM_TAG = "RenameConfirmFragmentTag";
    private static final String NEW_FOLDER_TAG = "NewFolderFragmentTag";
    /**
     * Static, so every instance of the fragment shares the one reference set in onCreate;
     * downloadFile reads it on a worker thread and stops the item when the application object is
     * no longer reachable.
     */
    private static WeakReference<AppComponent> appContextRef;
    // total size of the files collected for download
    private static long pendingBytes;
    /**
     * Registered with the client service in ServiceConnection2.onBound and unregistered on
     * unbinding, so session events only arrive while the fragment is started.
     */
    private final SessionListener sessionListener = new SessionListener();
    /**
     * Current folder listing as shown before search filtering; filterList copies it, so clearing
     * the keyword restores the full list.
     */
    private final List<SelectableFileItem> items = new ArrayList<>();
    /**
     * Remote items ticked in select mode, rebuilt by onCheckedItemsChanged; the folder picker, the
     * bulk rename and the bulk delete dialogs read it.
     */
    private final ArrayList<FileDescriptor2> checkedItems = new ArrayList<>();
    private final String SPACE_NOT_ENOUGH_TAG = "SPACE_NOT_ENOUGH_DIALOG";
    protected ServerBean serverBean;
    protected ConnectorViewModel connectorViewModel;
    private final ServiceConnection2 serviceConnection = new ServiceConnection2();
    /**
     * Resolvers handed out by getNamingStrategy: rule 1 gets the incremental one and every other
     * rule the no-op one.
     */
    private final FileNameConflictResolver defaultNamingStrategy = new NoOpConflictResolver();
    private final FileNameConflictResolver alternateNamingStrategy = new IncrementalConflictResolver();
    // creates a name conflict resolver for the given same-name rule
    private final FileNameConflictResolver.ResolverFactory resolverFactory = strategy -> {
        // Maps the same-name rule to a new resolver, for example 1 to an
        // IncrementalConflictResolver; any value other than 0 or 1, such as 2, throws
        // IllegalArgumentException instead of falling back.
        switch (strategy) {
            case 0:
                return new NoOpConflictResolver();
            case 1:
                return new IncrementalConflictResolver();
            default:
                throw new IllegalArgumentException("Filename Conflict Strategy:" + strategy + " not support");
        }
    };
    /**
     * Activity-scoped view model shared with other fragments; its visible, paused, taskCount and
     * doneCount values drive menus, buttons and the select-all box.
     */
    private FileTransferViewModel fileListViewModel;
    private FileBrowserBinding binding;
    private FileListAdapter adapter;
    private FileListPreferences settings;
    private SortPopupWindow morePopup;
    /**
     * Navigation state with current and pending paths; it is saved in the instance state bundle
     * and restored in onCreateView.
     */
    private FileNavigator pathState;
    /**
     * Written by SessionListener for the matching file-transfer session and used as the key for
     * FileTransferExecutors jobs and for shutting them down on stop.
     */
    private long sessionId;
    /**
     * Saved across recreation so onViewStateRestored can hide the fragment again.
     */
    private boolean hidden = false;
    // file task object related
    private List<FileDescriptor2> resultList;
    // lock for waiting on folder listing results
    private final Object listLock = new Object();
    /**
     * Volatile because the prepare dialog's cancel button and a session stop set it on the main
     * thread while collectFiles and processUploads poll it on a worker thread between items.
     */
    private volatile boolean cancelled = false;
    private final Object taskLock = new Object();
    /**
     * Set when any item is actually queued; a batch that skips every item by dialog therefore ends
     * without the transfer-added snackbar.
     */
    private volatile boolean transferStarted = false;
    private FileSettings conflictPolicy;
    // control some menu
    private MenuProvider menuProvider;
    private AppCompatCheckBox selectAllBox;
    private Menu optionsMenu;
    private SearchView searchView;
    // work saved until a session is attached
    private DocumentFile pendingDirectory;
    private List<FileDescriptor2> pendingFiles;
    private List<Uri> pendingUris;
    private String pendingDestName;
    /**
     * Opens the system picker for one or more documents; the result is sent into the remote folder
     * that is current when the picker returns.
     */
    private final ActivityResultLauncher<String[]> pickFilesLauncher =
                    registerForActivityResult(new ActivityResultContracts.OpenMultipleDocuments(), new ActivityResultCallback<List<Uri>>() {
                        @Override
                        public void onActivityResult(List<Uri> uris) {
                            // A cancelled picker yields null or an empty list, and nothing is
                            // sent.
                            if (uris == null || uris.isEmpty()) return;
                            for (int i = 0; i < uris.size(); i++) {
                                // Read permission is made persistable for each URI so the
                                // documents can still be opened by the transfer after this
                                // activity result has been handled.
                                requireActivity().getContentResolver().takePersistableUriPermission(uris.get(i), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            uploadUris(uris, pathState.getCurrentPath());
                        }
                    });
    /**
     * Lets the user choose a local folder as the download target for the pending single item and
     * any checked items.
     */
    private final ActivityResultLauncher<Uri> pickFolderLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocumentTree(), new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri result) {
                    if (result != null) {
                        // Step 1: save the persistent permission
                        requireContext().getContentResolver().takePersistableUriPermission(
                                result,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // Step 2: get the root directory
                        DocumentFile folder = DocumentFile.fromTreeUri(requireContext(), result);
                        // fromTreeUri can return null for an unusable tree URI; the download is
                        // dropped with only a log entry.
                        if (folder == null) {
                            LOG.error("Selected directory is null, cancel download");
                            return;
                        }
                        // The single item from the item popup comes first, followed by all checked
                        // items; pendingDownloadItem is cleared so a later picker result does not
                        // repeat it.
                        List<FileDescriptor2> files = new ArrayList<>();
                        if (pendingDownloadItem != null) {
                            files.add(pendingDownloadItem);
                            pendingDownloadItem = null;
                        }
                        if (!checkedItems.isEmpty()) {
                            files.addAll(checkedItems);
                        }
                        if (!files.isEmpty()) {
                            uploadFiles(folder, files);
                        }
                    }
                }
            });
    /**
     * Created with this fragment as its callback, so every message sent to it is processed by
     * handleMessage.
     */
    private final Handler handler = new Handler(this);
    private final View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String[] allTypes = new String[]{"*/*"};
            pickFilesLauncher.launch(allTypes);
        }
    };
    private FileDescriptor2 pendingDownloadItem;
    private boolean resumed;
    private EditModeController editMode;
    private FileTransferPrepareDialog loadingDialog;
    /**
     * Delete confirmation callbacks: onConfirmItem handles the single item from the popup, and
     * onClick handles the whole checked list.
     */
    private final FileDeleteDialog.DeleteCallback deleteListener = new FileDeleteDialog.DeleteCallback() {
        @Override
        public void onConfirmItem(DialogInterface item, int position, FileDescriptor2 task) {
            // Without an attached session there is no view model to send the request to, so the
            // confirmation is dropped after a warning.
            if (sessionTask == null) {
                LOG.warn("Session not bind or already stopped");
                return;
            }
            List<FileDescriptor2> tasks = new ArrayList<>();
            tasks.add(task);
            // Wraps the one item in a new list before handing it to the session view model.
            sessionTask.getViewModel().uploadFiles(tasks);

        }

        @Override
        public void onClick(DialogInterface dialog, int id) {
            if (sessionTask == null) {
                LOG.warn("Session not bind or already stopped");
                return;
            }
            List<FileDescriptor2> tasks = new ArrayList<>();
            // Copies checkedItems, so later selection changes do not alter the list already handed
            // over.
            tasks.addAll(checkedItems);
            sessionTask.getViewModel().uploadFiles(tasks);
        }
    };
    private final DialogInterface.OnClickListener noOpListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            LOG.trace("isChecked:{}", isChecked);
            setCheckable(isChecked);
        }
    };
    /**
     * Rename callbacks: onConfirm renames the item carried by the dialog, onClick renames the
     * first checked item.
     */
    private final FileNameDialog.Callback renameListener = new FileNameDialog.Callback() {
        @Override
        public void onConfirm(DialogInterface dialog, int id, FileDescriptor2 task) {
            if (sessionTask == null) {
                LOG.warn("Session not bind or already stopped");
                return;
            }
            // The new name is read from the dialog's input_field view and trimmed; a dialog
            // without that view renames nothing.
            EditText editText = ((AlertDialog) dialog).findViewById(R.id.input_field);
            if (editText != null) {
                String newName = editText.getText().toString().trim();
                sessionTask.getViewModel().renameFile(task, newName);
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {
            if (sessionTask == null) {
                LOG.warn("Session not bind or already stopped");
                return;
            }
            EditText editText = ((AlertDialog) dialog).findViewById(R.id.input_field);
            // An empty checked list makes the bulk path a no-op instead of failing on get(0).
            if (editText != null && checkedItems.size() > 0) {
                String newName = editText.getText().toString().trim();
                FileDescriptor2 task = checkedItems.get(0);
                sessionTask.getViewModel().renameFile(task, newName);
            }
        }
    };
    private final DialogInterface.OnClickListener renameCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };
    /**
     * New-folder callback; only onClick does work, building the folder's full remote path from the
     * current path and the typed name.
     */
    private final FileNameDialog.Callback newFolderListener = new FileNameDialog.Callback() {
        @Override
        public void onConfirm(DialogInterface dialog, int id, FileDescriptor2 task) {

        }

        @Override
        public void onClick(DialogInterface dialog, int id) {
            if (sessionTask == null) {
                LOG.warn("Session not bind or already stopped");
                return;
            }
            EditText editText = ((AlertDialog) dialog).findViewById(R.id.input_field);
            String name = editText.getText().toString().trim();

            // Server type 5 switches the separator to a backslash and the descriptor mode to 1;
            // any other type uses '/' and mode 0. For example, current path "/data" and name
            // "docs" on a non-5 server give "/data/docs".
            boolean mac = false;
            char folder = '/';
            if(serverBean.macServerType == 5) {
                mac = true;
                folder = '\\';
            }
            FileDescriptor2 task = new FileDescriptor2.Builder()
                    .setVisible(false)
                    .setPath(pathState.getCurrentPath()+folder+name)
                    .setName(name)
                    .setMode(mac?1:0)
                    .build();
            sessionTask.getViewModel().createFolder(task);
        }
    };
    /**
     * Null until SessionListener attaches a session; most actions check it first and either drop
     * the request or park the work in the pending fields.
     */
    private SessionInfoProvider sessionTask;

    /**
     * Shows a dialog associated with the specified tag to the user.
     *
     * @param dialog the dialog reference to be show
     * @param tag    the tag of the dialog corresponding to
     */
    private void showDialogOnce(DialogFragment dialog, String tag) {
        // The tag lookup runs first, so a second request while the dialog is showing is ignored;
        // any exception from show is logged instead of thrown.
        LOG.trace("tag:{}", tag);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        DialogFragment frag = (DialogFragment) fragmentManager.findFragmentByTag(tag);
        if (frag != null) {
            LOG.trace("tag:{} already in stack", tag);
            return;
        }

        try {
            dialog.show(fragmentManager, tag);
        } catch (Exception e) {
            LOG.warn("Exception:\n", e);
        }
    }

    /**
     * Replaces the whole listing: visible takes the value of the result's root flag, and
     * refreshList commits the navigation state and sorts the new items.
     */
    @MainThread
    private void showFileList(List<FileDescriptor2> files, boolean visible) {
        fileListViewModel.visible.setValue(visible);
        items.clear();
        if (files != null) {
            items.addAll(toListItems(files));
        }
        refreshList();
    }

    @MainThread
    private void showFileListError(int errorCode) {
        LOG.error("showFileListError error:{}",errorCode);
        // Error code 2 triggers a toast and a reload chosen by how the user got here; any other
        // code only calls pathState.refresh without loading anything.
        if(errorCode != 2) {
            pathState.refresh();
        } else {
            Toast.makeText(getContext(), R.string.error_result_3, Toast.LENGTH_LONG).show();
            // For refresh, parent and back navigation the listing goes back to the root; for a
            // forward step the navigation state is refreshed first and the pending path is loaded
            // instead.
            if (pathState.getState() == FileNavigator.NavigationState.REFRESH
                    || pathState.getState() == FileNavigator.NavigationState.PARENT
                    || pathState.getState() == FileNavigator.NavigationState.BACK) {
                refresh(true);
            } else if (pathState.getState() == FileNavigator.NavigationState.NEXT) {
                pathState.refresh();
                refresh(false);
            }
        }
    }

    /**
     * Shows this fragment again after it was hidden.
     */
    private void unhideFragment() {
        // The flag is cleared so a later recreation does not hide the fragment again in
        // onViewStateRestored.
        LOG.trace("");
        getActivity().getSupportFragmentManager().beginTransaction().show(this).commit();
        hidden = false;
    }

    /**
     * Reuses an open prepare dialog and only changes its message; a null message is passed through
     * as given. The dialog is not cancelable by back press, but its cancel listener sets
     * cancelled, which collectFiles and processUploads check before each item.
     */
    private void showPrepareDialog(@Nullable String message) {
        if (loadingDialog != null) {
            loadingDialog.setMessage(message);
        } else {
            LOG.debug("create loading");
            loadingDialog = new FileTransferPrepareDialog();
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(message);
            loadingDialog.setCancelListener(() -> cancelled = true);
            loadingDialog.show(getParentFragmentManager(), "FileTransferPrepareDialog");
        }
    }


    /**
     * Shows the popup menu of a list item.
     */
    private void showItemMenu(SelectableFileItem item, View view) {
        // A new popup is built for every click; isCancelable is passed to the popup along with the
        // item.
        final FileItemPopup popup = new FileItemPopup(requireContext());
        popup.setListener(fileActionListener);
        popup.showAt(view, item, fileListViewModel.isCancelable());
    }

    final private FileItemPopup.ActionListener fileActionListener = new FileItemPopup.ActionListener() {
        @Override
        public void onAction(FileItemPopup.PopupAction action, SelectableFileItem item) {
            switch (action) {
                case DOWNLOAD:
                    // The item is parked in pendingDownloadItem because the folder picker answers
                    // asynchronously; its callback then picks the item up together with any
                    // checked items.
                    pendingDownloadItem = item.getTask();
                    pickFolderLauncher.launch(null);
                    break;
                case RENAME:
                    FileDescriptor2 fileToRename = item.getTask();
                    showRenameDialog(true, fileToRename);
                    break;
                case REMOVE:
                    FileDescriptor2 fileToDelete = item.getTask();
                    showDeleteDialog(true, fileToDelete);
                    break;
                case SELECT:
                    // Switches to select mode before ticking the item, so the adapter is already
                    // in selection mode when it redraws.
                    editMode.onToggle(true);
                    item.setSelected(true);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Shows the rename dialog.
     */
    private void showRenameDialog(boolean singled, FileDescriptor2 task) {
        // Returns early when a rename dialog is already attached, so only one can be open.
        LOG.trace("");
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        DialogFragment frag = (DialogFragment) fragmentManager.findFragmentByTag(RENAME_CONFIRM_TAG);
        if (frag != null) {
            return;
        }

        FileDescriptor2 item;
        // With singled false the first checked item is renamed, so callers must not pass false
        // while checkedItems is empty. Folders are created with the whole initial name selected.
        if (singled) {
            item = task;
        } else {
            item = checkedItems.get(0);
        }
        frag = FileNameDialog.newInstance(new FileNameDialog.Args.Builder()
                .setTitle(getString(R.string.rename_title))
                .setType(FileNameDialog.OperationType.RENAME_FILE)
                .setPositiveText(getString(common.R.string.dialog_positive))
                .setNegativeText(getString(common.R.string.dialog_negative))
                .setPassSelectedItem(singled)
                .setItem(item)
                .setInitialName(item.getTitle())
                .setSelectFullName(item.folder)
                .setExistingNames(getCheckedNames())
                .build());
        // Not cancelable, so the dialog closes only through its buttons; the callbacks are set
        // again in restoreDialogListeners after recreation.
        frag.setCancelable(false);
        ((FileNameDialog) frag).setCallback(renameListener);
        ((FileNameDialog) frag).setNegativeListener(renameCancelListener);
        showDialogOnce(frag, RENAME_CONFIRM_TAG);
    }

    /**
     * Runs on a worker thread and blocks until resultObserver publishes the listing of the given
     * folder.
     */
    private List<FileDescriptor2> fetchChildren(FileDescriptor2 folder) {
        // requestPath is called while listLock is held; the observer's notify needs the same lock,
        // which wait releases, so the result cannot be signalled before this thread is waiting.
        synchronized (listLock) {
            requestPath(folder.path);
            try {
                // An interrupt is swallowed and the method goes on with whatever resultList holds.
                listLock.wait();
            } catch (InterruptedException ignored) {
            }
        }
        // resultList is copied so the caller's recursion does not share the field that the next
        // listing overwrites; a null result gives an empty list.
        int count = resultList == null ? 0 : resultList.size();
        List<FileDescriptor2> children = new ArrayList<>(count);
        if (resultList != null) {
            children.addAll(resultList);
        }
        return children;
    }

    /**
     * Depth-first walk that turns the chosen remote items into (local folder, remote file) pairs
     * and adds each file's size to pendingBytes.
     */
    private void collectFiles(List<Pair<DocumentFile, FileDescriptor2>> tasks, @NonNull List<FileDescriptor2> sourceItems, @NonNull DocumentFile parent) {
        for (int i = 0; i < sourceItems.size(); i++) {
            // Checked before each item, so a cancel stops the walk at the next entry; pairs
            // already gathered stay in the list.
            if (cancelled) {
                break;
            }
            FileDescriptor2 one = sourceItems.get(i);
            // Files become pairs with the current local folder; for example two files of 300 and
            // 700 bytes add 1000 to pendingBytes.
            if (!one.folder) {
                pendingBytes += one.size;
                tasks.add(new Pair<>(parent, one));
            } else {
                // A remote folder is mirrored by aliasName: an existing local subfolder of that
                // name is reused, otherwise one is created before its children are fetched.
                String fileName = one.aliasName;
                DocumentFile folder = parent.findFile(fileName);
                if (folder == null) {
                    folder = parent.createDirectory(fileName);
                }
                // Recursion fetches the folder's children over the session, blocking this worker
                // thread once per folder.
                collectFiles(tasks, fetchChildren(one), folder);
            }
        }
    }

    /**
     * Any older same-name dialog is dismissed first. The positive button downloads with the
     * resolver for rule 1, whose job notifies taskLock so the worker moves on, and the negative
     * button notifies taskLock and skips this item.
     */
    private void showSameNameFileDialog(DocumentFile dstDir, FileDescriptor2 task) {
        LOG.debug("name:{}", task.aliasName);
        if (getActivity() == null) {
            return;
        }
        // A dialog from an earlier conflict is closed first, so only one same-name prompt is
        // showing.
        CommonDialog old = (CommonDialog) requireActivity().getSupportFragmentManager().findFragmentByTag(SAME_TASK_DIALOG_TAG);
        if (old != null) {
            old.dismiss();
        }

        CommonDialog.Builder builder = new CommonDialog.Builder();
        CommonDialog dialog = builder.setMessage(getString(R.string.same_name_message, task.aliasName))
                .setPositiveButton(getString(R.string.same_name_keep_both), (d, which) -> {
                    // Keep both downloads with the rule-1 resolver; taskLock is then notified by
                    // the download job rather than here.
                    d.dismiss();
                    downloadFile(dstDir, task, getNamingStrategy(1));
                }).setNegativeButton(getString(common.R.string.dialog_negative), (d, which) -> {
                    d.dismiss();
                    synchronized (taskLock) {
                        taskLock.notify();
                    }
                }).create();
        dialog.show(getActivity().getSupportFragmentManager(), SAME_TASK_DIALOG_TAG);
    }

    /**
     * Same-name prompt for sending a local document: both buttons notify taskLock so the waiting
     * loop in uploadUris moves on, and only the positive one sends the document with the rule-1
     * resolver.
     */
    private void showSameNameDirDialog(DocumentFile dir) {
        LOG.debug("name:{}", dir.getName());
        CommonDialog old = (CommonDialog) getActivity().getSupportFragmentManager().findFragmentByTag(SAME_TASK_DIALOG_TAG);
        if (old != null) {
            old.dismiss();
        }

        CommonDialog.Builder builder = new CommonDialog.Builder();
        CommonDialog dialog = builder.setMessage(getString(R.string.same_name_message, dir.getName()))
                .setPositiveButton(getString(R.string.same_name_keep_both), (d, which) -> {
                    d.dismiss();
                    uploadSingleFile(dir, getNamingStrategy(1));
                    synchronized (taskLock) {
                        taskLock.notify();
                    }
                }).setNegativeButton(getString(common.R.string.dialog_negative), (d, which) -> {
                    d.dismiss();
                    synchronized (taskLock) {
                        taskLock.notify();
                    }
                }).create();
        dialog.show(getActivity().getSupportFragmentManager(), SAME_TASK_DIALOG_TAG);
    }

    /**
     * Attaches the file transfer session and observes its view models.
     */
    private void attachSession(@Nullable SessionInfoProvider sessionInfo) {
        LOG.trace("");
        // sessionTask is set at once, so the pending-work drain below and later guards see it even
        // before the posted observer registration runs.
        sessionTask = sessionInfo;
        // Observer registration is posted to the handler; observeForever must run on the main
        // thread, and refresh(false) loads the pending path or the root once listing results can
        // be received.
        handler.post(() -> {
            if (sessionInfo != null) {
                TransferStatusViewModel viewModel = sessionInfo.getViewModel();
                viewModel.getTransferStatus().observeForever(listObserver);
                viewModel.completedStatus.observeForever(resultObserver);
                viewModel.getFileList().observeForever(opObserver);
                refresh(false);
                TransferTaskViewModel taskObserver = sessionInfo.getFileViewModel();
                taskObserver.clearCompleted();
                taskObserver.getUploadCompleted().observeForever(sessionObserver);
                // When the server reports feature 19 as supported, the sort popup offers showing
                // hidden files.
                if(sessionTask.getServerInfo().getFeatOp().isSupported(19)) {
                    morePopup.setHiddenFilesVisible(true);
                }
            }
        });
        // Work parked by uploadFiles or uploadUris while no session was attached is started now
        // and the pending fields cleared, so each parked batch starts once.
        if (pendingDirectory != null && pendingFiles != null) {
            uploadFiles(pendingDirectory, pendingFiles);
            pendingDirectory = null;
            pendingFiles = null;
        }
        if (pendingDestName != null && pendingUris != null) {
            uploadUris(pendingUris, pendingDestName);
            pendingDestName = null;
            pendingUris = null;
        }
    }

    /**
     * Downloads remote files and folders into a local DocumentFile tree as one background job with
     * a progress dialog.
     */
    private void uploadFiles(@NonNull DocumentFile parent, @NonNull List<FileDescriptor2> files) {
        // A new batch clears any earlier cancel before the dialog with its cancel button appears.
        cancelled = false;
        showPrepareDialog(null);
        // arg1 of -1 shows the prepare dialog without a count until the first item starts.
        handler.obtainMessage(MSG_PREPARE_PROGRESS, -1, 0).sendToTarget();

        // With no session the batch is parked for attachSession; the prepare dialog stays open
        // until then.
        if (sessionTask == null) {
            // task not yet attached, save files for attach later.
            pendingDirectory = parent;
            pendingFiles = files;
            return;
        }
        // The job runs on the executor for sessionId, so SessionListener can shut down this
        // session's jobs when the session stops.
        FileTransferExecutors.submit(sessionId, () -> {
            // Static total reset per batch before collectFiles adds to it.
            pendingBytes = 0;
            List<Pair<DocumentFile, FileDescriptor2>> tasks = new ArrayList<>();
            collectFiles(tasks, files, parent);
            // On cancel the job returns without a dismiss message; the dialog's own cancel path is
            // expected to close it.
            if (cancelled) return;
            // Nothing to download, for example only empty folders, just closes the dialog.
            if (tasks.isEmpty()) {
                handler.sendEmptyMessage(MSG_PREPARE_DISMISS);
                return;
            }
            // check the free space of the external storage
            if (pendingBytes > FileUtils2.getAvailableSpace(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                handler.sendEmptyMessage(MSG_PREPARE_DISMISS);
                handler.sendEmptyMessage(MSG_SPACE_NOT_ENOUGH);
                return;
            }
            processUploads(tasks);
        });
    }

    // op 3: new folder, 4: rename, 5: delete
    private static int mapOpErrorMessage(int op, int errorCode, int defaultResId) {
        // For example op 4 with error 3 gives error_result_3, while op 4 with error 5 gives
        // rename_failed.
        switch (op) {
            case 3:
                switch (errorCode) {
                    case 5:
                        return R.string.error_result_5;
                    case 6:
                        return R.string.error_result_6;
                    default:
                        return R.string.new_folder_failed;
                }
            case 4:
                switch (errorCode) {
                    case 3:
                        return R.string.error_result_3;
                    case 4:
                        return R.string.error_result_4;
                    case 6:
                        return R.string.error_result_6;
                    default:
                        return R.string.rename_failed;
                }
            case 5:
                switch (errorCode) {
                    case 4:
                        return R.string.error_result_4;
                    case 5:
                        return R.string.error_result_5;
                    case 6:
                        return R.string.error_result_6;
                    default:
                        return R.string.delete_failed;
                }
            default:
                LOG.warn("Unsupported opType:{}", op);
                return defaultResId;
        }
    }

    /**
     * Wraps each descriptor in a new SelectableFileItem; null input gives an empty list.
     */
    private ArrayList<SelectableFileItem> toListItems(@Nullable List<FileDescriptor2> files) {
        ArrayList<SelectableFileItem> list = new ArrayList<>();
        if (files != null) {
            for (FileDescriptor2 file : files) {
                list.add(new SelectableFileItem(file));
            }
        }
        return list;
    }

    /**
     * Names of all listed files.
     */
    private ArrayList<String> getCheckedNames() {
        // Used as the existing-name list for the rename and new-folder dialogs and for the name
        // resolver in uploadSingleFile.
        ArrayList<String> names = new ArrayList<>();
        for (SelectableFileItem item : items) {
            names.add(item.getTask().getTitle());
        }
        return names;
    }



    /**
     * Builds the local descriptor of a downloaded document.
     */
    private FileDescriptor2 buildUploadItem(DocumentFile doc, String fileName) {
        // Mode 2 and the document URI string as path describe the local side of a download; the
        // name is the final name without the temporary dot prefix.
        return new FileDescriptor2.Builder()
                .setVisible(true)
                .setFolder(doc.isDirectory())
                .setPath(doc.getUri().toString())
                .setModifiedTime(doc.lastModified())
                .setSize(doc.length())
                .setMode(2)
                .setName(fileName)
                .build();
    }


    /**
     * Dismiss loading indicator
     */
    @MainThread
    private void dismissPrepareDialog() {
        // isAdded guards against touching the fragment manager after detach; clearing
        // loadingDialog makes the next showPrepareDialog create a new dialog.
        if (isAdded()) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * Downloads one remote file into the given folder, asking first on a name conflict.
     */
    private void transferItem(DocumentFile fileUri, FileDescriptor2 task) {
        // Runs on the main thread through the root view's queue while the worker waits on
        // taskLock; every branch must end with a notify of taskLock or the worker keeps waiting.
        binding.getRoot().post(() -> {
            // The same-name rule comes from the app preferences each time, so a change applies to
            // the next item.
            int rule = conflictPolicy.getSameNameRule(getContext());
            String downloadFileName = task.aliasName;
            String dir = FileUtilsDocumentImpl.getNameFromUri(fileUri);
            // Only rule 0 asks the user, and only when the view model reports a pending task for
            // the same local folder name and file name; other rules go straight to downloadFile
            // with their resolver.
            boolean showAlertDialog = rule == 0 && fileListViewModel.hasPendingTask(dir, downloadFileName);
            if (showAlertDialog) {
                showSameNameFileDialog(fileUri, task);
            } else {
                downloadFile(fileUri, task, getNamingStrategy(rule));
            }
        });
    }


    /**
     * Prepares the local target and queues one download job, then notifies taskLock so the batch
     * loop continues.
     */
    private void downloadFile(DocumentFile fileToDownload, FileDescriptor2 item, FileNameConflictResolver strategy) {
        LOG.trace("+");
        // Set before the session check, so it marks that the batch reached at least one download
        // attempt.
        transferStarted = true;
        if(sessionTask ==null)  {
            return;
        }
        // File-system work runs on the session executor, not on the main thread that called this
        // method.
        FileTransferExecutors.submit(sessionId, () -> {
            LOG.debug("doDownload running");
            // Existing file check implementation
            FileNameConflictResolver.ExistenceChecker existenceChecker = name -> {
                String dotName = FileUtilsDocumentImpl.ensureDotPrefix(name);
                return fileToDownload.findFile(name) != null || fileToDownload.findFile(dotName) != null;
            };

            // Get a unique file name, to handle UI file name conflict
            String downloadingFileName = strategy.generateUniqueNameWithChecker(item.aliasName, existenceChecker);

            // DELETE EXISTING FILE - IMPORTANT
            DocumentFile existingFile = fileToDownload.findFile(downloadingFileName);
            // A file with the final name still present is deleted, so the new download is not
            // blocked by an old copy.
            if (existingFile != null) {
                LOG.warn("file:{} already existed, try to delete it before download", downloadingFileName);
                FileUtilsDocumentImpl.deleteDocument(fileToDownload, downloadingFileName);
            }

            // The download is written under the dot-prefixed name; an old temp file with that name
            // is removed first.
            String downloadingFileDotName = FileUtilsDocumentImpl.ensureDotPrefix(downloadingFileName);
            DocumentFile existingTempFile = fileToDownload.findFile(downloadingFileDotName);
            if (existingTempFile != null) {
                LOG.warn("temp file:{} already existed, try to delete it before download", downloadingFileDotName);
                FileUtilsDocumentImpl.deleteDocument(fileToDownload, downloadingFileDotName);
            }

            // The weak reference yields null once the application object is gone; the worker is
            // still notified so it is not left waiting.
            AppComponent appCt = appContextRef.get();
            if (appCt == null) {
                LOG.error("Application is exited, cancel download");
                synchronized (taskLock) {
                    taskLock.notify();
                }
                return;
            }

            // Creates the temp file sized to the remote size; a null result is reported through
            // MSG_CREATE_FILE_FAILED, shown as a not-enough-space toast.
            DocumentFile localFile = FileUtilsDocumentImpl.createFileWithSize(fileToDownload, downloadingFileDotName, (Context) appCt, item.size);

            if (localFile == null) {
                LOG.error("create local file error, cancel download");
                handler.sendEmptyMessage(MSG_CREATE_FILE_FAILED);
                synchronized (taskLock) {
                    taskLock.notify();
                }
                return;
            }

            LOG.debug("download to :{}", localFile.getUri().toString());

            // The target folder is cached under the temp file's URI string before the download is
            // handed to the view model.
            FileUtilsDocumentImpl.cacheDocumentFile(localFile.getUri().toString(), fileToDownload);
            // The local descriptor uses the name without the dot, while its path points at the
            // dot-named temp document.
            FileDescriptor2 fileInfo = buildUploadItem(localFile, downloadingFileName);
            sessionTask.getFileViewModel().addDownload(fileInfo, item);
            // Notifying here releases processUploads for the next item once this one is queued.
            synchronized (taskLock) {
                taskLock.notify();
            }
        });

        LOG.trace("-");
    }

    /**
     * Called by the select-all checkbox; updateSelectAll detaches it while setting the box from
     * code so this is not re-entered.
     */
    private void setCheckable(boolean isChecked) {
        adapter.selectAll(isChecked);
    }

    /**
     * Unlike resolverFactory, any rule other than 1 falls back to the no-op resolver instead of
     * throwing.
     */
    private FileNameConflictResolver getNamingStrategy(int strategy) {
        if (strategy == 1) {
            return alternateNamingStrategy;
        }
        return defaultNamingStrategy;
    }

    /**
     * Queues one local document to be sent to the current remote folder; with no session it
     * silently does nothing.
     */
    private void uploadSingleFile(@NonNull DocumentFile fileToUp, FileNameConflictResolver strategy) {
        if (sessionTask == null) {
            return;
        }
        transferStarted = true;

        // Source descriptor in mode 2 with the document URI as path, mirroring buildUploadItem.
        FileDescriptor2 fromItem = new FileDescriptor2.Builder()
                .setVisible(true)
                .setFolder(fileToUp.isDirectory())
                .setPath(fileToUp.getUri().toString())
                .setModifiedTime(fileToUp.lastModified())
                .setSize(fileToUp.length())
                .setMode(2)
                .setName(fileToUp.getName())
                .build();
        // Server type 5 gives mode 1 and a backslash separator; other types give mode 0 and '/'.
        int macServerType = serverBean.macServerType;
        int mode = macServerType != 5 ? 0 : 1;
        char folder = macServerType == 5 ? '\\' : '/';
        // get a conflict name if the same file name existed
        String uploadingFileName = strategy.generateUniqueNameFromList(fileToUp.getName(), getCheckedNames());
        // The target name is resolved against the names currently listed, then joined to the
        // current path, for example "/data" and "a.txt" give "/data/a.txt" on a non-5 server.
        String path =  pathState.getCurrentPath();
        FileDescriptor2 toItem = new FileDescriptor2.Builder()
                .setVisible(false)
                .setPath(path+folder+uploadingFileName)
                .setName(uploadingFileName)
                .setMode(mode)
                .build();
        sessionTask.getFileViewModel().addUpload(fromItem, toItem);
    }

    /**
     * Loading a sub-folder sets visible to false before the request; showFileList later sets it
     * from the result's root flag.
     */
    private void loadPath(@Nullable String path) {
        if (sessionTask == null) {
            LOG.warn("Session not bind or already stopped");
            return;
        }
        fileListViewModel.visible.setValue(false);
        sessionTask.getViewModel().setPendingPath(path);
    }

    /**
     * Called from fetchChildren on a worker thread; the local copy of sessionTask avoids reading
     * the field twice. With no session nothing is requested and fetchChildren's wait is only
     * released by a later result.
     */
    private void requestPath(@NonNull String path) {
        LOG.trace("path:{}", path);
        SessionInfoProvider task = sessionTask;
        if (task == null) {
            LOG.warn("Session not bind or already stopped");
            return;
        }
        // The path is handed to the session view model, whose result arrives through
        // resultObserver.
        task.getViewModel().cancelTransfer(path);
    }

    /**
     * Hides this fragment; the instance stays alive.
     */
    private void hideFragment() {
        LOG.trace("");
        // Sets hidden so onSaveInstanceState stores it and a recreated fragment hides itself
        // again.
        getActivity().getSupportFragmentManager().beginTransaction().hide(this).commit();
        hidden = true;
    }

    /**
     * Views binding and adapter initialization.
     */
    private void setupViews() {
        // init more button popup
        morePopup = new SortPopupWindow(getActivity(), settings);
        // The sort popup reports back through onSortChanged and onShowHiddenChanged on this
        // fragment.
        morePopup.setListener(this);
        morePopup.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.popup_background, null));

        // The navigation button does nothing at the root or in select mode; otherwise it reloads
        // from the root.
        binding.navButton.setOnClickListener(view -> {
            if (fileListViewModel.isVisible()) {
                return;
            }
            // paused is true in select mode; a null value also blocks navigation, so only an
            // explicit false lets it through.
            if (!Boolean.FALSE.equals(fileListViewModel.paused.getValue())) {
                return;
            }
            refresh(true);
        });

        // Tapping a segment of the path bar jumps to that ancestor, except in select mode, where
        // false tells the view the tap was not handled.
        binding.filePathView.setCallback((path, position) -> {
            if (!Boolean.FALSE.equals(fileListViewModel.paused.getValue())) {
                return false;
            }

            pathState.navigateToSegment(path,position);
            refresh(false);
            return true;
        });

        binding.refreshLayout.setColorSchemeResources(R.color.refresh_scheme, R.color.refresh_scheme);

        // Pull-to-refresh sets the current path as the pending one so refresh reloads the same
        // folder rather than the root.
        binding.refreshLayout.setOnRefreshListener(() -> {
            pathState.setPath(pathState.getCurrentPath());
            refresh(false);
        });

        // This fragment is passed to the adapter as its item listener, receiving onItemChanged and
        // onItemAttached.
        adapter = new FileListAdapter(getActivity(), this);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Clicks during a refresh are ignored so the listing cannot change under the user's tap.
        adapter.setClickListener(v -> {
            if (binding.refreshLayout.isRefreshing()) {
                return;
            }

            // A row tap is delegated to the current edit state: browse mode opens folders, select
            // mode toggles the checkbox.
            if (v.getId() == R.id.row) {
                editMode.attach(v);
                return;
            }

            if (v.getId() == R.id.file_more) {
                SelectableFileItem item = (SelectableFileItem) v.getTag();
                showItemMenu(item, v);
            }
        });


        // Selection is recomputed from the visible items on every change, not from single check
        // events, so filtering drops hidden rows from checkedItems.
        adapter.setSelectionListener(new FileListAdapter.SelectionListener() {
            @Override
            public void onItemChecked(SelectableFileItem item, boolean checked) {
                // no-op
            }

            @Override
            public void onVisibleItemsChanged(List<SelectableFileItem> visibleItems) {
                // collect the selected items of the list
                List<FileDescriptor2> checked = new ArrayList<>();
                for (SelectableFileItem item : visibleItems) {
                    if (item.isSelected()) {
                        checked.add(item.getTask());
                    }
                }
                onCheckedItemsChanged(checked);
            }
        });

        // The open button starts the folder picker, which downloads the checked items.
        binding.openButton.setOnClickListener(v -> pickFolderLauncher.launch(null));

        // The cancel button opens the delete dialog for the checked items, not for a single item.
        binding.cancelButton.setOnClickListener(v -> {
            showDeleteDialog(false, null);
        });

        // Created last, after the adapter it drives; its constructor applies browse mode at once.
        editMode = new EditModeController();
    }

    private void refresh(boolean isNeedHomeDir) {
        // Try to restore last path.
        if (TextUtils.isEmpty(pathState.getPendingPath()) || isNeedHomeDir) {
            // A home request resets navigation before loading the root; without one the root is
            // loaded only when no pending path exists.
            if (isNeedHomeDir) {
                pathState.reset();
            }
            loadRoot();
        } else {
            // to restore previous path before current path.
            loadPath(pathState.getPendingPath());
        }
        // An open search is collapsed and its keyword cleared, so the new listing appears
        // unfiltered.
        if (searchView != null && !searchView.isIconified()) {
            adapter.setKeyword("");
            searchView.onActionViewCollapsed();
            requireActivity().invalidateOptionsMenu();
        }
    }

    /**
     * filter the showing list
     */
    private void filterList(String newText) {
        // Filters a copy so items keeps the full listing; the keyword goes to the adapter as well.
        List<SelectableFileItem> filtered = new ArrayList<>(items);
        FileListFilter.filterByName(newText, filtered, true);
        adapter.setKeyword(newText);
        adapter.replaceItems(filtered);
    }


    /**
     * In select mode this leaves it and reports true; in browse mode it reports false.
     */
    @Override
    public boolean isSelectable() {
        if (editMode.isSelectMode()) {
            editMode.onToggle(false);
            return true;
        }
        return false;
    }

    /**
     * Delegates to the current state: browse mode steps back in navigation and reports whether it
     * moved, select mode leaves selection and reports true.
     */
    @Override
    public boolean isSelected() {
        LOG.trace("");
        return editMode.isActive();
    }

    /**
     * Only acts when the listing is not the root; the browse state then enters select mode and
     * ticks the row.
     */
    @Override
    public void onItemChanged(View v, int position) {
        if (!fileListViewModel.isVisible()) {
            editMode.update(v,position);
            return;
        }
    }

    @Override
    public void onItemAttached(View v, TransferTask item) {

    }

    /**
     * The list is re-filtered only when the adapter reports that the setting changed.
     */
    @Override
    public void onShowHiddenChanged(boolean showHidden) {
        if (adapter.setFilterEnabled(showHidden)) {
            adapter.applyFilterAndSort();
        }
    }

    /**
     * Worker-side loop that hands each collected pair to the main thread and waits for it before
     * the next.
     */
    private void processUploads(@NonNull List<Pair<DocumentFile, FileDescriptor2>> tasks) {
        // Reset here because collectFiles ran earlier in the same job; only downloads queued in
        // this loop count.
        transferStarted = false;
        // Progress counts from 1, so three pairs send (1,3), (2,3) and (3,3) before their items.
        int max = tasks.size();
        int current = 1;
        // process files one by one
        for (Pair<DocumentFile, FileDescriptor2> item : tasks) {
            if (cancelled) {
                // if user cancel dialog.
                break;
            }
            // arg1 is the current item and arg2 the total, formatted by handleMessage.
            handler.obtainMessage(MSG_PREPARE_PROGRESS, current, max).sendToTarget();
            // hold the file until dialog choice made
            synchronized (taskLock) {
                // transferItem is called while taskLock is held, so a notify posted back from the
                // main thread or the download job cannot arrive before this thread waits.
                transferItem(item.first, item.second);
                try {
                    // An interrupt is ignored and the loop moves to the next item.
                    taskLock.wait();
                } catch (InterruptedException ignored) {
                }
                current += 1;
            }
        }
        // The dialog is closed after the loop, including when it ended by cancel; the snackbar
        // appears only if something was queued.
        handler.sendEmptyMessage(MSG_PREPARE_DISMISS);
        if (transferStarted) {
            handler.sendEmptyMessage(MSG_TRANSFER_DONE);
        }
    }

    /**
     * Sends picked local documents one by one to the remote folder named by dest, waiting for each
     * to be queued or skipped.
     */
    private void uploadUris(@NonNull List<Uri> uris, @NonNull String dest) {
        if (sessionTask == null) {
            // task not yet attached, save files for attach later.
            pendingUris = uris;
            pendingDestName = dest;
            return;
        }
        // Runs on the session executor; requireContext is called from this worker thread for each
        // URI.
        FileTransferExecutors.submit(sessionId, () -> {
            transferStarted = false;
            for (Uri uri : uris) {
                DocumentFile file = DocumentFile.fromSingleUri(requireContext(), uri);
                synchronized (taskLock) {
                    // uploadDocument posts to the main thread, and every path of it notifies
                    // taskLock, directly or through the dialog buttons.
                    uploadDocument(file, dest);
                    try {
                        taskLock.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
            }
            // The snackbar is sent only if at least one document was queued.
            if (transferStarted)
                handler.sendEmptyMessage(MSG_TRANSFER_DONE);
        });
    }

    /**
     * The second parameter is the remote destination folder passed to hasRunningTask, not the
     * document's own name.
     */
    private void uploadDocument(DocumentFile doc, String fileName) {
        binding.getRoot().post(() -> {
            int strategy = conflictPolicy.getSameNameRule(requireContext());
            String uploadingFileName = doc.getName();
            // Only rule 0 asks, and only when a running task already targets the same folder and
            // name; otherwise the document is queued and the waiting worker released at once.
            if (strategy == 0 && fileListViewModel.hasRunningTask(fileName, uploadingFileName)) {
                // same file name existed and hold the upload, and show same name dialog for user interact
                showSameNameDirDialog(doc);
            } else {
                uploadSingleFile(doc, getNamingStrategy(strategy));
                synchronized (taskLock) {
                    taskLock.notify();
                }
            }
        });
    }

    /**
     * Marks the listing as root before the request and asks the session view model with a null
     * argument.
     */
    void loadRoot() {
        LOG.trace("");
        if (sessionTask == null) {
            LOG.warn("Session not bind or already stopped");
            return;
        }
        fileListViewModel.visible.setValue(true);
        sessionTask.getViewModel().deleteFiles(null);
    }

    /**
     * Restores the listeners of dialogs shown before recreation.
     */
    private void restoreDialogListeners(Bundle savedInstanceState) {
        // Dialogs recreated after a configuration change are looked up by tag and given this
        // instance's listeners, so their buttons call into the new fragment.
        LOG.trace("");
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            DialogFragment frag = (DialogFragment) fragmentManager.findFragmentByTag(DELETE_CONFIRM_TAG);
            if (frag != null) {
                ((FileDeleteDialog) frag).setCallback(deleteListener);
                ((FileDeleteDialog) frag).setNegativeListener(noOpListener);
            }
            frag = (DialogFragment) fragmentManager.findFragmentByTag(RENAME_CONFIRM_TAG);
            if (frag != null) {
                ((FileNameDialog) frag).setCallback(renameListener);
                ((FileNameDialog) frag).setNegativeListener(renameCancelListener);
            }
            frag = (DialogFragment) fragmentManager.findFragmentByTag(NEW_FOLDER_TAG);
            if (frag != null) {
                ((FileNameDialog) frag).setCallback(newFolderListener);
            }
        }

    }

    /**
     * set selected tasks, enable the buttons
     *
     * @param checkedItems
     */
    private void onCheckedItemsChanged(List<FileDescriptor2> checkedItems) {
        // Copies into the field, so later changes to the adapter's list do not change the
        // selection held here.
        this.checkedItems.clear();
        if (checkedItems != null) {
            this.checkedItems.addAll(checkedItems);
        }
        // postValue, so the select-all observer runs later on the main thread.
        fileListViewModel.taskCount.postValue(this.checkedItems.size());
        boolean ignored = this.checkedItems.isEmpty();
        binding.cancelButton.setEnabled(!ignored);
        // The open button needs a selection and a cancelable state; without the cancelable state
        // its layout shows an unavailable toast instead.
        boolean enabled = !ignored && fileListViewModel.isCancelable();
        binding.openButton.setEnabled(enabled);
        binding.openButton.setClickable(fileListViewModel.isCancelable());
        binding.openButton.setFocusable(fileListViewModel.isCancelable());
        if (fileListViewModel.isCancelable()) {
            binding.openButtonLayout.setOnClickListener(null);
        } else {
            binding.openButtonLayout.setOnClickListener(view -> showUnavailableToast());
        }
    }

    /**
     * Select-mode toolbar: the floating button is hidden and a select-all checkbox is installed.
     */
    private void showSelectionMenu() {
        LOG.trace("");
        binding.fab.setVisibility(View.GONE);
        binding.pathBar.setVisibility(View.VISIBLE);
        // The previous provider is removed so the activity never shows both menus.
        if (menuProvider != null) {
            requireActivity().removeMenuProvider(menuProvider);
        }

        menuProvider = new MenuProvider() {
            @Override
            public void onPrepareMenu(Menu menu) {
                MenuProvider.super.onPrepareMenu(menu);
            }

            @Override
            public void onMenuClosed(Menu menu) {
                MenuProvider.super.onMenuClosed(menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return false;
            }

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // The menu is cleared first so items from the other provider are not kept.
                menu.clear();
                menuInflater.inflate(R.menu.file_select_menu, menu);
                optionsMenu = menu;
                MenuItem selectAllMenu = menu.findItem(R.id.select_all);
                // The select-all item's action view is expected to be an AppCompatCheckBox; its
                // listener selects or clears all rows.
                selectAllBox = (AppCompatCheckBox) selectAllMenu.getActionView();
                selectAllBox.setButtonDrawable(R.drawable.select_all_button);
                selectAllBox.setPadding(0, 0, 50, 0);
                selectAllBox.setOnCheckedChangeListener(checkedChangeListener);
            }
        };
        // Tied to the view lifecycle and RESUMED, so the menu is dropped automatically when the
        // view is destroyed.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * Browse-mode toolbar with home, edit, new folder, sort and search items.
     */
    private void showNormalMenu() {
        LOG.trace("");
        binding.pathBar.setVisibility(View.GONE);
        if (menuProvider != null) {
            requireActivity().removeMenuProvider(menuProvider);
        }
        menuProvider = new MenuProvider() {
            @Override
            public void onPrepareMenu(Menu menu) {
                MenuProvider.super.onPrepareMenu(menu);
            }

            @Override
            public void onMenuClosed(Menu menu) {
                MenuProvider.super.onMenuClosed(menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Home reloads the current folder, not the root.
                final int id = menuItem.getItemId();
                if (id == R.id.action_home) {
                    pathState.setPath(pathState.getCurrentPath());
                    refresh(false);
                    return true;
                } else if (id == R.id.menu_edit) {
                    LOG.trace("list click edit");
                    editMode.onToggle(true);
                    return true;
                } else if (id == R.id.menu_add) {
                    showNewFolderDialog();
                    return true;
                } else if (id == R.id.more_button) {
                    // Places the sort popup below the more button, right-aligned to it; for a
                    // 1080-pixel window and a 120-pixel button at x 900, the right offset is
                    // 1080-120-900 = 60.
                    int[] local = {0, 0};
                    getActivity().findViewById(R.id.more_button).getLocationInWindow(local);
                    morePopup.showAtLocation((View) getActivity().findViewById(R.id.more_button),
                            Gravity.TOP | Gravity.RIGHT,
                            getActivity().getWindow().getDecorView().getWidth() - getActivity().findViewById(R.id.more_button).getWidth() - local[0],
                            getActivity().findViewById(R.id.more_button).getHeight() + local[1]);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menu.clear();
                menuInflater.inflate(R.menu.file_browse_menu, menu);
                optionsMenu = menu;
                MenuItem searchItem = menu.findItem(R.id.action_search);
                if (searchItem != null) {
                    searchView = (SearchView) searchItem.getActionView();
                    try {
                        SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
                        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
                    } catch (Exception e) {
                        LOG.error("mSearchView setSearchableInfo error:\n", e);
                    }
                    // The search view starts collapsed to an icon.
                    searchView.setIconifiedByDefault(true);
                    // Every keystroke re-filters the listing; submit only hides the keyboard.
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextChange(String newText) {
                            LOG.trace("{}", newText);
                            filterList(newText);
                            return true;
                        }

                        @Override
                        public boolean onQueryTextSubmit(String newText) {
                            searchView.clearFocus();
                            return true;
                        }
                    });

                    // While search is expanded the other toolbar items are hidden, and collapsing
                    // shows them again.
                    searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            LOG.trace("");
                            menu.findItem(R.id.action_home).setVisible(true);
                            menu.findItem(R.id.menu_edit).setVisible(true);
                            menu.findItem(R.id.menu_add).setVisible(true);
                            menu.findItem(R.id.more_button).setVisible(true);
                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            menu.findItem(R.id.action_home).setVisible(false);
                            menu.findItem(R.id.menu_edit).setVisible(false);
                            menu.findItem(R.id.menu_add).setVisible(false);
                            menu.findItem(R.id.more_button).setVisible(false);
                            return true;
                        }
                    });
                }

            }
        };
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * Leaves select mode, then shows a snackbar whose message click posts an IntegerBox event on
     * the default EventBus.
     */
    private void showTransferDoneDialog() {
        editMode.onToggle(false);
        FileSnackBar snackBar = FileSnackBar.makeFromResource(binding.getRoot(), R.string.transfer_added, -1);
        snackBar.getMessageView().setOnClickListener(v -> {
            snackBar.dismiss();
            EventBus.getDefault().post(new IntegerBox());
        });
        snackBar.show();
    }

    private void showNewFolderDialog() {
        LOG.trace("");
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        DialogFragment frag = (DialogFragment) fragmentManager.findFragmentByTag(NEW_FOLDER_TAG);
        if (frag != null) {
            return;
        }
        // The default folder name is fully selected and checked against the names currently
        // listed.
        frag = FileNameDialog.newInstance(new FileNameDialog.Args.Builder()
                .setTitle(getString(R.string.new_folder_name))
                .setType(FileNameDialog.OperationType.CREATE_FILE)
                .setPositiveText(getString(common.R.string.dialog_positive))
                .setNegativeText(getString(common.R.string.dialog_negative))
                .setPassSelectedItem(false)
                .setInitialName(getString(R.string.new_folder_name))
                .setSelectFullName(true)
                .setExistingNames(getCheckedNames())
                .build());
        frag.setCancelable(false);
        ((FileNameDialog) frag).setCallback(newFolderListener);
        showDialogOnce(frag, NEW_FOLDER_TAG);
    }

    /**
     * With singled the dialog carries the given item; otherwise it carries none and the bulk
     * callback uses checkedItems.
     */
    private void showDeleteDialog(boolean singled, FileDescriptor2 task) {
        LOG.trace("");
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        DialogFragment frag = (DialogFragment) fragmentManager.findFragmentByTag(DELETE_CONFIRM_TAG);
        if (frag != null) {
            return;
        }
        frag = FileDeleteDialog.newInstance(new FileDeleteDialog.Args.Builder()
                .setTitle(getString(R.string.delete_title))
                .setMessage(getString(R.string.delete_message))
                .setPositiveText(getString(common.R.string.dialog_positive))
                .setNegativeText(getString(common.R.string.dialog_negative))
                .setPassSelectedItem(singled)
                .setItem(singled ? task : null)
                .build());
        frag.setCancelable(false);
        ((FileDeleteDialog) frag).setCallback(deleteListener);
        ((FileDeleteDialog) frag).setNegativeListener(noOpListener);
        showDialogOnce(frag, DELETE_CONFIRM_TAG);
    }

    private void showUnavailableToast() {
        String message = getString(R.string.action_unavailable);
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the not-enough-space dialog unless one with its tag is already in the parent fragment
     * manager.
     */
    private void showSpaceNotEnoughDialog() {
        CommonDialog dialog = (CommonDialog) getParentFragmentManager().findFragmentByTag(SPACE_NOT_ENOUGH_TAG);
        if (dialog == null) {
            dialog = new CommonDialog.Builder()
                    .setMessage(getString(R.string.space_not_enough))
                    .setPositiveButton(getString(common.R.string.dialog_positive), null)
                    .create();
            dialog.show(getParentFragmentManager(), SPACE_NOT_ENOUGH_TAG);
        }
    }

    /**
     * Posted to the handler like attachSession, so observers are removed on the main thread in the
     * order they were added.
     */
    private void detachSession(@Nullable SessionInfoProvider sessionInfo) {
        LOG.trace("");
        handler.post(() -> {
            if (sessionInfo != null) {
                TransferStatusViewModel viewModel = sessionInfo.getViewModel();
                viewModel.getTransferStatus().removeObserver(listObserver);
                viewModel.getFileList().removeObserver(opObserver);
                viewModel.completedStatus.removeObserver(resultObserver);
                TransferTaskViewModel taskViewModel = sessionInfo.getFileViewModel();
                taskViewModel.getUploadCompleted().removeObserver(sessionObserver);
            }
        });
    }

    /**
     * refresh the path view, file list and scroll to the last path.
     */
    private void refreshList() {
        // Commits the navigation state, then publishes the new item count as doneCount, which
        // updates the select-all box.
        pathState.commit();
        fileListViewModel.doneCount.postValue(items.size());
        binding.filePathView.setPaths(pathState.splitCurrentPath());
        // The scroll is posted so it runs after the new path segments are laid out, leaving the
        // deepest segment visible.
        binding.scrollView.post(() -> binding.scrollView.fullScroll(View.FOCUS_RIGHT));
        // sort incoming files list
        FileComparator.FileSortType sortMode = settings.getSortType();
        // A fresh comparator is built from the saved sort settings on every refresh.
        FileComparator.FileSortOrder sortOrder = settings.getSortOrder();
        FileComparator sortClass = new FileComparator(sortMode, sortOrder);
        adapter.setSorter(sortClass);
        adapter.replaceItems(items);
    }

    /**
     * total is the listed item count and visibleItems the checked count: 0 checked leaves the box
     * clear, 5 of 5 ticks it, 2 of 5 marks it activated for a partial selection.
     */
    private void updateSelectAll(int total, int visibleItems) {
        if (selectAllBox == null) {
            return;
        }
        // detach the listener so that the changes below don't trigger it
        selectAllBox.setOnCheckedChangeListener(null);
        // Zero checked goes first, so an empty listing with zero checked also shows a clear box.
        if (visibleItems == 0) {
            selectAllBox.setActivated(false);
            selectAllBox.setChecked(false);
        } else if (visibleItems > 0 && visibleItems == total) {
            selectAllBox.setChecked(true);
            selectAllBox.setActivated(false);
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setActivated(true);
        }
        selectAllBox.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * enableEditButton carries the root flag, paused the select mode and pauseCancelable the
     * canPause value.
     */
    private void updateToolbarVisibility(boolean enableEditButton, boolean paused, boolean pauseCancelable) {
        // The floating button is hidden in select mode.
        int paintColorStateList = paused ? View.GONE : View.VISIBLE;
        // The add action is live only away from the root and while canPause is true; at the root
        // the button shows an upload-not-allowed toast, otherwise an unavailable toast.
        int cancelButtonVisibility = (!enableEditButton && pauseCancelable) ? View.VISIBLE : View.GONE;
        binding.fab.setVisibility(paintColorStateList);
        int fabTintColor = (cancelButtonVisibility == View.VISIBLE) ? R.color.fab_icon_enabled : R.color.fab_icon_disabled;
        binding.fab.setImageTintList(ContextCompat.getColorStateList(requireContext(), fabTintColor));
        int bgTintColor = (cancelButtonVisibility == View.VISIBLE) ? R.color.fab_background_enabled : R.color.fab_background_disabled;
        binding.fab.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), bgTintColor));
        if (cancelButtonVisibility == View.VISIBLE) {
            binding.fab.setOnClickListener(addClickListener);
        } else if (enableEditButton) {
            binding.fab.setOnClickListener(v -> {
                String warningMsg = getString(R.string.upload_not_allowed);
                Toast.makeText(requireContext(), warningMsg, Toast.LENGTH_LONG).show();
            });
        } else {
            binding.fab.setOnClickListener(v -> {
                showUnavailableToast();
            });
        }
    }

    /**
     * Re-sorts the current adapter content without reloading from the server.
     */
    @Override
    public void onSortChanged() {
        FileComparator.FileSortType sortType = settings.getSortType();
        FileComparator.FileSortOrder sortOrder = settings.getSortOrder();
        FileComparator comparator = new FileComparator(sortType, sortOrder);
        adapter.setSorter(comparator);
        adapter.applyFilterAndSort();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 brings the hidden fragment back.
        if (requestCode != 100) {
            return;
        }
        unhideFragment();
    }

    /**
     * The application context must implement both FileAppComponent and AppComponent.
     */
    @Override
    public void onCreate(@Nullable Bundle args) {
        LOG.trace("");
        super.onCreate(args);
        FileAppComponent appComponent = (FileAppComponent) requireContext().getApplicationContext();
        // The static reference is replaced by each new instance.
        appContextRef = new WeakReference<>((AppComponent) requireContext().getApplicationContext());
        conflictPolicy = appComponent.getPreferenceSettings();

        // Missing account settings finish the activity and abort creation with an exception.
        if (((AppComponent) requireContext().getApplicationContext()).getSettings() == null) {
            getActivity().finish();
            throw new IllegalStateException("accountItem is null, activity should finish");
        }
        settings = appComponent.getFileSettings();
        // Restores the parked download item and the checked list saved by onSaveInstanceState;
        // from API 33 the typed Bundle getters are used.
        if (args != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pendingDownloadItem = args.getParcelable(DOWNLOAD_OBJECT_KEY, FileDescriptor2.class);
                ArrayList<FileDescriptor2> objects = args.getParcelableArrayList(CHECKED_LIST_KEY, FileDescriptor2.class);
                if (objects != null && !objects.isEmpty()) {
                    checkedItems.addAll(objects);
                }
            } else {
                pendingDownloadItem = (FileDescriptor2) args.getSerializable(DOWNLOAD_OBJECT_KEY);
                ArrayList<FileDescriptor2> tasks = args.getParcelableArrayList(CHECKED_LIST_KEY);
                if (tasks != null && !tasks.isEmpty()) {
                    checkedItems.addAll(tasks);
                }
            }
        }
    }

    /**
     * Builds the binding, reads the current server and restores or creates the navigation state.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LOG.trace("");
        binding = FileBrowserBinding.inflateAndAttach(inflater, container, false);
        fileListViewModel = new ViewModelProvider(requireActivity()).get(FileTransferViewModel.class);
        // The server must already be in the shared view model; its type is read at once.
        serverBean = fileListViewModel.currentServer.getValue();
        boolean windowsServer = serverBean.macServerType == 5;
        // Navigation state, hidden flag and dialog listeners are restored only on recreation.
        if (savedInstanceState != null) {
            pathState = (FileNavigator) savedInstanceState.getSerializable(MANAGER_KEY);
            if (savedInstanceState.containsKey(HIDE_FRAGMENT_KEY)) {
                hidden = savedInstanceState.getBoolean(HIDE_FRAGMENT_KEY);
            }
            restoreDialogListeners(savedInstanceState);
        }
        // A new navigator gets 1 for server type 5 and 0 otherwise.
        if (pathState == null) {
            pathState = new FileNavigator(windowsServer ? 1 : 0);
        }

        connectorViewModel = new ViewModelProvider(getActivity(), new ViewModelFactory(getActivity().getApplicationContext())).get(ConnectorViewModel.class);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Hiding removes the menu; showing reloads the listing and installs the menu matching the
     * current mode.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            requireActivity().removeMenuProvider(menuProvider);
        } else {
            refresh(false);
            if (Boolean.TRUE.equals(fileListViewModel.paused.getValue())) {
                showSelectionMenu();
            } else {
                showNormalMenu();
            }
        }
    }

    @Override
    public void onResume() {
        LOG.trace("");
        super.onResume();
    }

    @Override
    public void onPause() {
        LOG.trace("");
        super.onPause();
    }

    /**
     * resumed is set here and cleared in onStop, so handleMessage acts only while the fragment is
     * started.
     */
    @Override
    public void onStart() {
        LOG.trace("");
        super.onStart();
        resumed = true;
        serviceConnection.bind(getContext());
        serviceConnection.doCloudStart();
    }

    /**
     * Pending messages and runnables, including a scheduled hideRunnable refresh, are dropped
     * before unbinding.
     */
    @Override
    public void onStop() {
        LOG.trace("");
        super.onStop();
        handler.removeCallbacksAndMessages(null);
        resumed = false;
        try {
            // An IllegalArgumentException from unbinding is logged rather than thrown.
            serviceConnection.unbind(getContext());
        } catch (IllegalArgumentException e) {
            LOG.warn("Exception:\n", e);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(MANAGER_KEY, pathState);
        outState.putBoolean(HIDE_FRAGMENT_KEY, hidden);
        // The parked download and the checked list survive recreation so a folder picker result
        // can still use them.
        if (pendingDownloadItem != null) {
            outState.putParcelable(DOWNLOAD_OBJECT_KEY, pendingDownloadItem);
        }

        if (!checkedItems.isEmpty()) {
            try {
                outState.putParcelableArrayList(CHECKED_LIST_KEY, checkedItems);
            } catch (Exception e) {
                LOG.warn("save checked list error!",e);
            }
        }
    }

    /**
     * Listing results for the visible folder: START shows the spinner, SUCCESS replaces the list
     * and ERROR passes the error code to showFileListError.
     */
    private final Observer<FileResult<TransferState>> listObserver = new Observer<FileResult<TransferState>>() {
        @Override
        public void onChanged(FileResult<TransferState> listFileResult) {
            if (listFileResult == null) {
                return;
            }
            switch (listFileResult.status) {
                case START:
                    binding.refreshLayout.setRefreshing(true);
                    break;
                case SUCCESS:
                    binding.refreshLayout.setRefreshing(false);
                    showFileList(listFileResult.data.files, listFileResult.data.root);
                    break;
                case ERROR:
                    binding.refreshLayout.setRefreshing(false);
                    showFileListError(listFileResult.data.error);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Listing results for fetchChildren; both outcomes wake the waiting worker.
     */
    private final Observer<FileResult<TransferState>> resultObserver = new Observer<FileResult<TransferState>>() {
        @Override
        public void onChanged(FileResult<TransferState> fileResult) {
            if (fileResult == null) {
                return;
            }
            switch (fileResult.status) {
                case SUCCESS:
                    resultList = fileResult.data.files;
                    synchronized (listLock) {
                        // notify the transfer task of list result
                        listLock.notify();
                    }
                    break;
                case ERROR:
                    // An error yields an empty list, so the folder is mirrored locally with no
                    // children.
                    resultList = new ArrayList<>(0); // init with empty list
                    synchronized (listLock) {
                        // notify the transfer task of list result
                        listLock.notify();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Results of new-folder, rename and delete operations, shown as a toast before the current
     * folder is reloaded.
     */
    private final Observer<FileResult<FileEntries>> opObserver = new Observer<FileResult<FileEntries>>() {
        @Override
        public void onChanged(FileResult<FileEntries> fileResult) {
            if (fileResult == null) {
                return;
            }
            // Only finished operations are handled.
            if (fileResult.status == FileResult.ResourceStatus.START) {
                return;
            }
            int resId;
            // Op 3 is new folder, 4 rename and 5 delete; rename also leaves select mode whether it
            // succeeded or not.
            switch (fileResult.data.opType) {
                case 3: {
                    resId = fileResult.status == FileResult.ResourceStatus.SUCCESS
                            ? R.string.new_folder_success
                            : mapOpErrorMessage(
                            fileResult.data.opType,
                            fileResult.data.error,
                            R.string.new_folder_failed);
                    break;
                }
                case 4: {
                    int defaultStr = R.string.rename_failed;
                    resId = fileResult.status == FileResult.ResourceStatus.SUCCESS
                            ? R.string.rename_success
                            : mapOpErrorMessage(fileResult.data.opType, fileResult.data.error, defaultStr);
                    // leave edit mode
                    editMode.onToggle(false);
                    break;
                }
                case 5: {
                    int defaultStr = R.string.delete_failed;
                    resId = fileResult.status == FileResult.ResourceStatus.SUCCESS
                            ? R.string.delete_success
                            : mapOpErrorMessage(fileResult.data.opType, fileResult.data.error, defaultStr);
                    break;
                }
                default:
                    LOG.warn("Unsupported opType:{}", fileResult.data.opType);
                    resId = 0;
                    break;
            }
            // An unknown operation gives resId 0, which shows no toast.
            String msg = resId != 0 ? getString(resId) : "";
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
            // The current path becomes the pending one so refresh reloads the same folder.
            pathState.setPath(pathState.getCurrentPath());
            refresh(false);
            // The null value set here reaches this observer and is ignored by the null check
            // above.
            if (sessionTask != null) {
                sessionTask.getViewModel().setFileList(null);
            }
        }
    };

    /**
     * Refreshes the listing after transfers into the visible folder finish, debounced by four
     * seconds.
     */
    private final Observer<FileTransferRecord> sessionObserver = new Observer<FileTransferRecord>() {
        @Override
        public void onChanged(FileTransferRecord transferRecord) {
            if (transferRecord == null) {
                return;
            }
            if (isHidden()) {
                return;
            }
            // Only records whose destination summary equals the pending path trigger a refresh.
            if (!transferRecord.destination.getSummary().equals(pathState.getPendingPath())) {
                return;
            }
            // Rescheduling on each record means a burst of completions refreshes once, four
            // seconds after the last.
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, TimeUnit.SECONDS.toMillis(4));
        }
    };
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            refresh(false);
        }
    };

    /**
     * Receives session events from the client service and reacts only to the file-transfer session
     * of this fragment's server.
     */
    private class SessionListener extends EmptyClientServiceStub {
        @Override
        public void onSessionEventChanged(long sessionId, Session.SessionStatus sessionStatus, Session sessionInfo) {
            LOG.trace("sessionId:{}, sessionStatus:{}", sessionId, sessionStatus);
            if (sessionInfo == null) {
                LOG.warn("onSessionUpdate session had removed, sessionId:{}", sessionId);
                return;
            }
            SessionInfoProvider task = sessionInfo.getTask();
            // A session with a task counts as a file-transfer session; it must also belong to the
            // same server.
            boolean isFileTransferSession = task != null;
            boolean isSameServer = serverBean.isSameServer(sessionInfo.server);
            if (isFileTransferSession && isSameServer) {
                // remember the id of the matching file transfer session
                RemoteFileFragment.this.sessionId = sessionId;
                // Start and resume attach the session; pause and stop detach it.
                switch (sessionStatus) {
                    case STATUS_SESSION_START:
                    case STATUS_SESSION_RESUME:
                        attachSession(task);
                        break;
                    case STATUS_SESSION_PAUSED:
                    case STATUS_SESSION_STOP:
                        // A stop also cancels running collection loops and shuts down the jobs
                        // queued for this session.
                        if (sessionStatus == Session.SessionStatus.STATUS_SESSION_STOP) {
                            cancelled = true;
                            FileTransferExecutors.shutdownSession(sessionId);
                        }
                        detachSession(task);
                        break;
                    default:
                        break;
                }
            } else {
                LOG.warn("onSessionUpdate isFileTransfer:{}, isSameUuid:{} SKIP unsupport different session or different session type:{}", isFileTransferSession, isSameServer, sessionInfo.sessionType);
            }
        }
    }

    /**
     * State holder for the list: BrowseMode navigates and SelectMode ticks rows; onToggle swaps
     * the state.
     */
    private class EditModeController extends FileViewState.FileViewStateHolder {
        public EditModeController() {
            setState(new BrowseMode());
        }

        @Override
        protected void onToggle(boolean activate) {
            LOG.trace("inEditMode:{}", activate);
            // Switches only when the requested mode differs, so repeated toggles do not reapply
            // the state.
            if (activate != isSelectMode()) {
                setState(activate ? new SelectMode() : new BrowseMode());
            }
        }

        /**
         * Mode is told by the concrete state class.
         */
        public boolean isSelectMode() {
            return state instanceof SelectMode;
        }

        private class BrowseMode extends EmptyFileViewState {
            @Override
            public boolean isActive() {
                // Steps back in navigation: home reloads the root, parent reloads the pending
                // path, and anything else reports that nothing was handled.
                FileNavigator.NavigationResult action = pathState.goBack();
                LOG.trace("action:{}", action);
                switch (action) {
                    case PATH_HOME:
                        refresh(true);
                        return true;
                    case PATH_PARENT:
                        refresh(false);
                        return true;
                    default:
                        return false;
                }
            }

            /**
             * Clears paused, which the observers use to restore toolbar items, and clears every
             * selection.
             */
            @Override
            public void apply() {
                LOG.trace("");
                // restore the browse view
                fileListViewModel.paused.setValue(false);
                showNormalMenu();
                adapter.setSelectionMode(false);
                adapter.notifyDataSetChanged();
                adapter.selectAll(false);
            }

            @Override
            public void reset() {
                LOG.trace("");
                onToggle(true);
            }

            /**
             * Only folders react to a tap; a folder with legacyFlag resets navigation before its
             * path becomes the pending one and is loaded.
             */
            @Override
            public void attach(View v) {
                SelectableFileItem item = (SelectableFileItem) v.getTag();
                FileDescriptor2 file = item.getTask();
                if (file.folder) {
                    if (file.legacyFlag) {
                        pathState.reset();
                    }
                    pathState.setPendingPath(file.path);
                    refresh(false);
                }
            }

            /**
             * Enters select mode and ticks the row's checkbox, so the row that started selection
             * is already chosen.
             */
            @Override
            public void update(View v, int position) {
                LOG.trace("");
                onToggle(true);
                CheckBox check = v.findViewById(R.id.file_check_box);
                if (check != null) {
                    check.setChecked(true);
                }
            }
        }

        /**
         * Selection state: sets paused, shows the selection menu and puts the adapter into
         * selection mode.
         */
        private class SelectMode extends EmptyFileViewState {

            @Override
            public void apply() {
                LOG.trace("");
                fileListViewModel.paused.setValue(true);
                showSelectionMenu();
                adapter.setSelectionMode(true);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void detach() {
                LOG.trace("");
            }

            /**
             * A tap flips the row's checkbox; the adapter's selection listener then updates
             * checkedItems.
             */
            @Override
            public void attach(View v) {
                ((SelectableFileItem) v.getTag()).getTask();
                CheckBox check = v.findViewById(R.id.file_check_box);
                if (check != null) {
                    check.setChecked(!check.isChecked());
                }
            }

            /**
             * Leaves select mode and reports the request as handled.
             */
            @Override
            public boolean isActive() {
                LOG.trace("");
                onToggle(false);
                return true;
            }
        }
    }

    /**
     * Wires the views and the view-lifecycle observers that keep menus and buttons in step with
     * the shared view model.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setupViews();
        // taskCount and doneCount both call updateSelectAll, so the box updates whichever count
        // changes.
        fileListViewModel.taskCount.observe(getViewLifecycleOwner(), integer -> {
            int doneCount = fileListViewModel.getDoneCount();
            updateSelectAll(doneCount, integer);
        });

        fileListViewModel.doneCount.observe(getViewLifecycleOwner(), integer -> {
            int taskCount = fileListViewModel.getTaskCount();
            updateSelectAll(integer, taskCount);
        });

        // Select mode changes hide or show the floating button.
        fileListViewModel.paused.observe(getViewLifecycleOwner(), pauseState -> {
            updateToolbarVisibility(fileListViewModel.isVisible(), pauseState, fileListViewModel.isPausable());
        });
        // At the root the edit, new-folder and search items are hidden.
        fileListViewModel.visible.observe(getViewLifecycleOwner(), visibilityState -> {
            boolean pauseState = Boolean.TRUE.equals(fileListViewModel.paused.getValue());
            updateToolbarVisibility(visibilityState, pauseState, fileListViewModel.isPausable());
            if (optionsMenu != null) {
                MenuItem editMenuItem = optionsMenu.findItem(R.id.menu_edit);
                if (editMenuItem != null) {
                    editMenuItem.setVisible(!visibilityState);
                }
                MenuItem addMenuItem = optionsMenu.findItem(R.id.menu_add);
                if (addMenuItem != null) {
                    addMenuItem.setVisible(!visibilityState);
                }
                MenuItem searchMenuItem = optionsMenu.findItem(R.id.action_search);
                if (searchMenuItem != null) {
                    searchMenuItem.setVisible(!visibilityState);
                }
            }
        });
        // Away from the root, select mode hides edit, home, new folder and sort.
        fileListViewModel.paused.observe(getViewLifecycleOwner(), isSelectionMode -> {
            boolean isVisible = Boolean.TRUE.equals(fileListViewModel.visible.getValue());
            if (optionsMenu != null && !isVisible) {
                MenuItem editMenuItem = optionsMenu.findItem(R.id.menu_edit);
                if (editMenuItem != null) {
                    editMenuItem.setVisible(!isSelectionMode);
                }
                MenuItem homeMenuItem = optionsMenu.findItem(R.id.action_home);
                if (homeMenuItem != null) {
                    homeMenuItem.setVisible(!isSelectionMode);
                }
                MenuItem addMenuItem = optionsMenu.findItem(R.id.menu_add);
                if (addMenuItem != null) {
                    addMenuItem.setVisible(!isSelectionMode);
                }
                MenuItem moreMenuItem = optionsMenu.findItem(R.id.more_button);
                if (moreMenuItem != null) {
                    moreMenuItem.setVisible(!isSelectionMode);
                }
            }
        });
        fileListViewModel.canPause.observe(getViewLifecycleOwner(), pauseCancelable -> {
            updateToolbarVisibility(fileListViewModel.isVisible(), fileListViewModel.isPaused(), pauseCancelable);
        });
        // A session may have been attached before the view existed; it then loads its listing now.
        if (sessionTask != null) {
            refresh(false);
        }

    }

    /**
     * Hides again after recreation if the saved state said hidden.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (hidden) {
            hideFragment();
        }
    }

    /**
     * Runs on the handler's thread for messages sent by the workers.
     */
    @Override
    public boolean handleMessage(@NonNull Message message) {
        // Messages arriving while stopped are dropped, not deferred.
        if (!resumed) {
            return false;
        }
        switch (message.what) {
            case MSG_TRANSFER_DONE: {
                showTransferDoneDialog();
                break;
            }
            case MSG_PREPARE_DISMISS: {
                dismissPrepareDialog();
                break;
            }
            case MSG_PREPARE_PROGRESS: {
                String content = null;
                int current = message.arg1;
                int total = message.arg2;
                // A non-positive current, such as the -1 sent when a batch starts, leaves the
                // dialog without a count; 3 of 10 formats prepare_progress with 3 and 10.
                if (current > 0) {
                    content = getString(R.string.prepare_progress, current, total);
                }
                showPrepareDialog(content);
                break;
            }
            case MSG_CREATE_FILE_FAILED: {
                Toast.makeText(requireContext(), getString(R.string.space_not_enough), Toast.LENGTH_LONG).show();
                break;
            }
            case MSG_SPACE_NOT_ENOUGH: {
                showSpaceNotEnoughDialog();
                break;
            }
            default:
                break;
        }
        // Returning false reports the message as unhandled to the Handler.
        return false;
    }


    /**
     * Registers the session listener while bound to the client service.
     */
    private class ServiceConnection2 extends ClientServiceProxy {

        /**
         * Registers the session listener once the service is bound.
         */
        @Override
        public void onBound(ClientServiceApi api) {
            LOG.trace("");
            api.registerSessionListener(sessionListener);
        }

        @Override
        public void onUnbinding(ClientServiceApi api) {
            LOG.trace("");
            if(api!=null) {
                api.unregisterSessionListener(sessionListener);
            }
        }

        /**
         * After unbinding, the listener is unregistered again and the current session's observers
         * are removed.
         */
        @Override
        public void onUnbound(ClientServiceApi api) {
            LOG.trace("");
            if(api!=null) {
                api.unregisterSessionListener(sessionListener);
            }
            detachSession(sessionTask);
        }
    }
}
