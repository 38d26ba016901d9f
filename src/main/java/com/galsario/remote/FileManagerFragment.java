/*
 * Runs a local file browser inside the file-transfer activity. It lists the removable storage
 * roots or a chosen folder through LocalFileViewModel, and lets the user create folders, rename
 * entries, run the delete-dialog action and pick files for transfer. Listing results reach
 * fileObserver, which fills fileList and calls refreshList; refreshList rebuilds the header
 * breadcrumb, restores checked items and sorts. Dialog actions call fileViewModel, and their
 * outcomes reach operationObserver, which shows a toast and re-lists the folder. ModeController
 * switches between browsing and selecting; selecting opens an action mode and publishes the
 * checked files to the activity-wide FileTransferViewModel. Navigation state lives in
 * FileBrowserState, which is saved with the hidden-view flag when the fragment is recreated.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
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
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galsario.file.FileItemListener;
import com.galsario.file.FileViewState;
import com.galsario.file.TransferTask;
import com.galsario.file.datalist.SelectableFileItem;
import com.galsario.file.dialog.FileDeleteDialog;
import com.galsario.file.dialog.FileNameDialog;
import com.galsario.file.dialog.SortPopupWindow;
import com.galsario.file.preference.FileRemoteSettingsFragment;
import com.galsario.file.utils.FileComparator;
import com.galsario.file.utils.FileNameConflictResolver;
import com.galsario.file.utils.IncrementalConflictResolver;
import com.galsario.file.utils.NoOpConflictResolver;
import com.galsario.remote.adapters.RecyclerViewAdapters.FileListAdapter;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.filetransfer.TransferMenu;
import com.galsario.remote.permission.PermissionResource;
import com.galsario.remote.permission.PermissionViewModel;
import com.galsario.remote.permission.PermissionViewModelFactory;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.service.EmptyClientServiceStub;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.session.FileTransferFragment;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.connector.mvvm.model.ConnectResource;
import com.galsario.remote.session.connector.mvvm.model.ConnectResult;
import com.galsario.remote.session.connector.mvvm.viewmodel.ConnectorViewModel;
import com.galsario.remote.session.filemanger.fileutils.FileDescriptor2;
import com.galsario.remote.session.filemanger.mvvm.model.FileEntries;
import com.galsario.remote.session.filemanger.mvvm.model.TransferState;
import com.galsario.remote.session.filemanger.mvvm.model.FileResult;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.LocalFileViewModel;
import com.galsario.remote.utils.FileUtils2;

import common.CommonResourceIds;
import app.proxy.ViewModelFactory;
import app.binding.FileListBinding;
import resources.DesignResourceIds;
import filemanager.mvvm.factory.FileManagerViewModelFactory;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The three interfaces supply the hooks the host and the list call. FileTransferFragment supplies
 * handleBackPress and clearSelection. SortListener supplies onSortChanged and onShowHiddenChanged.
 * FileItemListener supplies onItemChanged and the target callbacks.
 */
@Deprecated
public class FileManagerFragment extends androidx.fragment.app.Fragment implements FileTransferActivity.FileTransferFragment,
        SortPopupWindow.SortListener, FileItemListener {
    private final Logger logger = LoggerFactory.getLogger("ST-FileTransfer");
    protected ServerBean serverBean;
    private MediaReceiver mediaReceiver;
    public static final String MAIN_FRAGMENT_LOCAL_FILE_KEY = "MAIN_FRAGMENT_LOCAL_FILE";
    /**
     * Bundle key for the serialized FileBrowserState. onSaveInstanceState writes under it and
     * onCreate reads it back, so the two uses must stay the same.
     */
    private final String stateKey = "MANGER";
    // Datasource
    private UserPrefs userPrefs;
    /**
     * Filled in place by onFileListLoaded, never reassigned. This same instance is handed to
     * FileListAdapter in initViews and read by getFileNames for name-conflict checks.
     */
    private final List<SelectableFileItem> fileList = new ArrayList<>();
    /**
     * Checked entries, replaced as a whole by updateSelection. Index 0 is the rename target when
     * rename is started from the action mode. After each reload, refreshList re-marks the listed
     * items that equal these.
     */
    private final List<FileDescriptor2> selectedFiles = new ArrayList<>();

    private SessionConfig sessionOption;
    private AppPreferences appPreferences;
    // Toolbar
    private Menu menu;
    /**
     * Set by startActionMode; finishActionMode only acts when it is non-null.
     */
    private ActionMode actionMode;
    private final ActionModeCallback actionModeCallback = new ActionModeCallback();
    // View
    private SortPopupWindow sortPopupWindow;
    private FileListBinding binding;
    private TransferMenu transferMenu;
    // State
    private boolean ignoreCheckChange = false;
    private boolean forceExit = false;
    /**
     * Flipped by the action-mode select-all item and cleared when any item is unchecked while it
     * is set.
     */
    private boolean selectAll = false;
    private int fragType = 0;
    /**
     * Starts true and is then taken from each listing result. setRootPath keeps menuCondition's
     * root flag in step with it.
     */
    private boolean isRootPath = true;
    /**
     * Written only by selectTargetObserver when the shared view type is 1. While it is set,
     * tapping a file does not open it, and refreshList reports the shown folder to the listener.
     */
    boolean selectTargetMode = false;
    /**
     * Holds the connected, permission, root, save-path and session flags. The observer added in
     * onCreateOptionsMenu pushes each change to transferMenu's visibility.
     */
    private final TransferMenu.MenuCondition menuCondition = new TransferMenu.MenuCondition();
    // Model
    private FileBrowserState fileBrowserState = new FileBrowserState();
    /**
     * Assigned only by SessionListener on start or resume of a matching file-transfer session.
     * clearSelection refuses to run while it is null.
     */
    private Session session;
    // Mode
    private ModeController modeController;
    // Adapter
    private FileListAdapter fileListAdapter;
    // Data
    private final String hideFragKey = "KEY_HIDE_FRAG";
    /**
     * Saved under hideFragKey. onViewStateRestored uses it to hide the layers again after
     * recreation.
     */
    private boolean hideMainView = false;
    /**
     * onAttach points this and remoteEventListener at the same host. onDetach clears only this
     * one, and the menu actions check it before starting a new session.
     */
    private FileTransferActivity activity;

    private RemoteEventListener remoteEventListener;

    private final ServiceConnector serviceConnector = new ServiceConnector();
    private final SessionListener sessionListener = new SessionListener();

    private LocalFileViewModel fileViewModel;
    private ConnectorViewModel connectorViewModel;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. Menu
     * visibility updates coming from other threads are posted here.
     */
    private final Handler mainHandler = new Handler();
    private static final String deleteConfirmTag = "DeleteConfirmFragmentTag";

    /**
     * The two entry points differ only in their source. onConfirmItem uses the item the dialog
     * carried, and onClick uses every entry in selectedFiles. Both set fragType to 4 and hand the
     * paths to fileViewModel.uploadFiles as File objects.
     */
    private final FileDeleteDialog.DeleteCallback deleteCallback = new FileDeleteDialog.DeleteCallback() {
        @Override
        public void onConfirmItem(DialogInterface dialog, int which, FileDescriptor2 item) {
            setFragType(4);
            List<File> files = new ArrayList<>();
            files.add(new File(item.path));
            fileViewModel.uploadFiles(files);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            setFragType(4);
            List<File> files = new ArrayList<>();
            for (FileDescriptor2 info : selectedFiles) {
                files.add(new File(info.path));
            }
            fileViewModel.uploadFiles(files);
        }
    };

    /**
     * An explicit empty negative listener, so the cancel button only closes the dialog. It is also
     * reattached after restore.
     */
    private final DialogInterface.OnClickListener noOpDeleteListener = (dialog, which) -> {
    };

    private static final String renameConfirmTag = "RenameConfirmFragmentTag";

    /**
     * onConfirm renames the item the dialog carried, and onClick renames selectedFiles[0]. In both
     * cases the new name is read from the dialog's edit field and trimmed, and nothing happens if
     * the field is not found.
     */
    private final FileNameDialog.Callback renameCallback = new FileNameDialog.Callback() {
        @Override
        public void onConfirm(DialogInterface dialog, int which, FileDescriptor2 item) {
            setFragType(5);
            // The cast relies on the dialog fragment building an AlertDialog that contains the
            // edit_file_name view.
            EditText edit = (EditText) ((AlertDialog) dialog).findViewById(DesignResourceIds.IdRes.edit_file_name);
            if (edit != null) {
                String newName = edit.getText().toString().trim();
                fileViewModel.renameFile(new File(item.path), newName);
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            setFragType(5);
            EditText edit = (EditText) ((AlertDialog) dialog).findViewById(DesignResourceIds.IdRes.edit_file_name);
            // The size check keeps onClick from reading index 0 when the selection was cleared
            // while the dialog was open.
            if (edit != null && selectedFiles.size() > 0) {
                String newName = edit.getText().toString().trim();
                FileDescriptor2 fileInfoBaseForAction = selectedFiles.get(0);
                fileViewModel.renameFile(new File(fileInfoBaseForAction.path), newName);
            }
        }
    };

    private final DialogInterface.OnClickListener noOpRenameListener = (dialog, which) -> {
    };

    private static final String newFolderTag = "NewFolderFragmentTag";

    /**
     * Only onClick acts, because the dialog is built without a selected item. The folder path is
     * the request path, the separator and the trimmed name. For example, request path
     * /storage/0123-4567/Docs and input " Notes " give /storage/0123-4567/Docs/Notes.
     */
    private final FileNameDialog.Callback newFolderCallback = new FileNameDialog.Callback() {
        @Override
        public void onConfirm(DialogInterface dialog, int which, FileDescriptor2 item) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            setFragType(3);
            EditText edit = (EditText) ((AlertDialog) dialog).findViewById(DesignResourceIds.IdRes.edit_file_name);
            if (edit != null) {
                String name = edit.getText().toString().trim();
                File newDir = new File(fileBrowserState.getRequestPath() + File.separator + name);
                fileViewModel.createFolder(newDir);
            }
        }
    };

    // fragment life circle
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        logger.trace("");
        super.onCreate(savedInstanceState);

        // get logged-in account
        appPreferences = ((RemoteApp) getContext().getApplicationContext()).getAppPrefs();
        final AccountItem cloudAccountItem = ((RemoteApp) getContext().getApplicationContext()).getSettings();
        if (cloudAccountItem == null) {
            ((RemoteApp) getContext().getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }
        userPrefs = new UserPrefs(getActivity().getApplicationContext(), cloudAccountItem);

        // Server and session options come from the bundle written by newInstance. The
        // FragmentArguments constructor guarantees both are non-null.
        FragmentArguments args = FragmentArguments.fromBundle(getArguments());
        serverBean = args.serverBean;
        sessionOption = args.sessionOption;
        // Browsing state and the hidden-view flag come from the keys written in onSaveInstanceState. A missing
        // state falls back to a fresh FileBrowserState.
        if (savedInstanceState != null) {
            fileBrowserState = (FileBrowserState) savedInstanceState.getSerializable(stateKey);
            if (fileBrowserState == null) {
                fileBrowserState = new FileBrowserState();
            }
            if (savedInstanceState.containsKey(hideFragKey)) {
                hideMainView = savedInstanceState.getBoolean(hideFragKey);
            }

            // Dialog fragments restored by the fragment manager come back without their callbacks.
            // This reattaches them before the user can press a button.
            restoreDialogListeners(savedInstanceState);
        }

        // The connector, permission and transfer view models are scoped to the activity and shared
        // with its other fragments. The file view model is scoped to this fragment and is kept
        // across its recreation.
        connectorViewModel = new ViewModelProvider(getActivity(), new ViewModelFactory(getActivity().getApplicationContext())).get(ConnectorViewModel.class);
        FileManagerViewModelFactory fileManagerViewModelFactory = new FileManagerViewModelFactory(getContext());
        fileViewModel = new ViewModelProvider(this, fileManagerViewModelFactory).get(LocalFileViewModel.class);

        mediaReceiver = new MediaReceiver();
        PermissionViewModelFactory permissionViewModelFactory = new PermissionViewModelFactory();
        permissionViewModel = new ViewModelProvider(getActivity(), permissionViewModelFactory).get(PermissionViewModel.class);
        // Observed with the activity as lifecycle owner, so this observer stops on its own and is
        // not among those removed in onPause.
        permissionViewModel.get().observe(getActivity(), permissionObserver);
        AppViewModelFactory appViewModelFactory = new AppViewModelFactory();
        fileTransferViewModel = new ViewModelProvider(getActivity(), appViewModelFactory).get(FileTransferViewModel.class);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // hideMainView was restored in onCreate. Hiding again here puts back the state left by the
        // settings or history screens.
        if (hideMainView)
            hideMainViewLayer();
    }

    @Override
    public void onStart() {
        logger.trace("");
        super.onStart();

        // Binding is paired with the unbind in onStop. Once bound, ServiceConnector registers
        // sessionListener, which supplies the session.
        serviceConnector.bind(getContext());
        serviceConnector.doCloudStart();
    }

    /**
     * Counterpart of onResume: every observer and the media receiver registered there are removed here,
     * so the two lists must stay in step.
     */
    @Override
    public void onPause() {
        logger.trace("");
        super.onPause();

        // Passing null drops every pending post, including queued menu visibility updates.
        if (session != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        // Remove file event observers
        connectorViewModel.get().removeObserver(connectorObserver);
        fileViewModel.getTransferStatus().removeObserver(fileObserver);
        fileViewModel.getFileList().removeObserver(operationObserver);

        if (mediaReceiver != null && getActivity() != null)
            getActivity().unregisterReceiver(mediaReceiver);

        fileTransferViewModel.getTransferEnabled().removeObserver(editModeObserver);
        fileTransferViewModel.getEditEnabled().removeObserver(selectTargetObserver);
        fileTransferViewModel.getSelectAllEnabled().removeObserver(unusedObserver);
    }

    @Override
    public void onResume() {
        logger.trace("");
        super.onResume();

        // Add file event observers
        connectorViewModel.get().observeForever(connectorObserver);
        fileViewModel.getTransferStatus().observeForever(fileObserver);
        fileViewModel.getFileList().observeForever(operationObserver);

        if (getActivity() != null) {
            // Media broadcasts carry a file scheme URI. Without addDataScheme("file") the filter
            // would not match any of these actions.
            IntentFilter mediaFilter = new IntentFilter();
            mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
            mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            mediaFilter.addDataScheme("file");
            getActivity().registerReceiver(mediaReceiver, mediaFilter);
        }

        fileTransferViewModel.getTransferEnabled().observeForever(editModeObserver);
        fileTransferViewModel.getEditEnabled().observeForever(selectTargetObserver);
        fileTransferViewModel.getSelectAllEnabled().observeForever(unusedObserver);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same keys that onCreate and onViewStateRestored read.
        outState.putSerializable(stateKey, fileBrowserState);
        outState.putBoolean(hideFragKey, hideMainView);
    }

    @Override
    public void onStop() {
        logger.trace("");
        super.onStop();

        // unbindService throws IllegalArgumentException when the service is not bound. The
        // exception is logged so that onStop still completes.
        try {
            serviceConnector.unbind(getContext());
        } catch (IllegalArgumentException e) {
            logger.warn("Exception:\n", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the view model's sort order when the fragment is destroyed.
        fileViewModel.resetSortOrder();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.debug("requestCode:{}, resultCode:{}", requestCode, resultCode);
        // Codes 100 and 101 are the target requests given to the settings and history fragments,
        // and their results bring the main view back. 202, 201/203 and 204 resume pending file
        // actions after a result. A non-OK result posts a failed FileEntries, so operationObserver
        // shows the matching failure toast; for example, 202 with RESULT_CANCELED gives opType 4
        // and the delete-failed text.
        switch (requestCode) {
            case 100:
            case 101:
                showMainView();
                break;
            case 202:
                // Does nothing when no pending file is recorded, so a stray result with this code
                // is ignored.
                File fileToDelete = fileViewModel.getPendingDeleteFile();
                if (fileToDelete != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        List<File> files = new ArrayList<>();
                        files.add(fileToDelete);
                        fileViewModel.uploadFiles(files);
                    } else {
                        fileViewModel.setFileList(FileResult.failed(FileEntries.failure(4, 7)));
                    }
                }
                break;
            case 201:
            case 203:
                String newName = fileViewModel.getCurrentName();
                File file = fileViewModel.getCurrentFile();
                if (file != null && newName != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        fileViewModel.renameFile(file, newName);
                    } else {
                        fileViewModel.setFileList(FileResult.failed(FileEntries.failure(5, 7)));
                    }
                    // Cleared after either outcome, so a later result with the same code finds no
                    // file and does nothing.
                    fileViewModel.clearCurrentFile();
                }
                break;
            case 204:
                if (resultCode == Activity.RESULT_OK) {
                    fileViewModel.setFileList(FileResult.succeeded(FileEntries.success(4)));
                } else {
                    fileViewModel.setFileList(FileResult.failed(FileEntries.failure(4, 7)));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        logger.trace("");
        super.onAttach(context);
        // The cast ties this fragment to FileTransferActivity; any other host throws
        // ClassCastException. One object serves both as the host and as the event listener.
        remoteEventListener = activity = (FileTransferActivity) context;
    }

    @Override
    public void onDetach() {
        logger.trace("");
        super.onDetach();

        activity = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When the fragment is shown again in select-target mode, reloading the folder makes
        // refreshList call onAuthResult with the visible folder. While hidden, that call is
        // suppressed.
        if (!hidden && isSelectTargetMode()) {
            refresh(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        logger.trace("");
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.option_menu_file_transfer, menu);

        // use TransferMenu to manage menu
        transferMenu = new TransferMenu(menu);
        menuCondition.deleteObservers();
        menuCondition.addObserver((observable, arg) -> {
            // Flag changes can come from service callbacks on other threads. Menu views are only
            // touched on the main thread, directly or through mainHandler.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                if (transferMenu != null) {
                    transferMenu.updateVisibility((TransferMenu.MenuCondition) observable);
                }
            } else {
                mainHandler.post(() -> {
                    if (transferMenu != null) {
                        transferMenu.updateVisibility((TransferMenu.MenuCondition) observable);
                    }
                });
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        logger.trace("");
        View v = inflater.inflate(DesignResourceIds.LayoutRes.fragment_file_list, container, false);
        // binding must exist before initViews, and initViews must run before refresh. refresh and
        // the list callbacks use binding, the adapter and modeController.
        setHasOptionsMenu(true);
        binding = FileListBinding.bind(v.findViewById(R.id.file_transfer_session_fragment));
        initViews();
        refresh(false);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.menu_file_transfer_refresh) {
            // Marks the navigation as a refresh before reloading the current request path.
            fileBrowserState.refresh();
            refresh(false);
        } else if (id == R.id.menu_file_transfer_new) {
            showNewFolderDialog();
        } else if (id == R.id.menu_file_transfer_select) {
            // At the root only storage volumes are listed, so select mode cannot be entered there.
            // In browse mode reset switches to select mode; in select mode it does nothing.
            if (!isRootPath()) {
                modeController.reset();
            }
        } else if (id == R.id.menu_file_transfer_sort) {
            // With RIGHT|TOP gravity, x is measured from the right edge. For example, a decor
            // width of 1080, a button 144 wide and a button left of 900 give 1080-144-900 = 36. y
            // is the button height plus its top, for example 168+72 = 240, which puts the popup
            // just below the button.
            int[] location = new int[]{0, 0};
            getActivity().findViewById(R.id.menu_file_transfer_sort).getLocationInWindow(location);
            sortPopupWindow.showAtLocation((View) getActivity().findViewById(R.id.menu_file_transfer_sort), Gravity.RIGHT | Gravity.TOP,
                    getActivity().getWindow().getDecorView().getWidth() - getActivity().findViewById(R.id.menu_file_transfer_sort).getWidth() - location[0],
                    getActivity().findViewById(R.id.menu_file_transfer_sort).getHeight() + location[1]
            );
        } else if (id == android.R.id.home) {
            remoteEventListener.onRetry();
        } else if (id == R.id.menu_file_transfer_finish) {
            ((FileTransferActivity) getActivity()).exitOrQuit();
        } else if (id == R.id.menu_file_transfer_rdp) {
            // Mode 0 builds options for a remote session and mode 2 for chat. Either way this
            // activity finishes after launching. If the fragment is detached, nothing starts.
            FileTransferActivity activity = this.activity;
            if (activity != null) {
                SessionConfig sessionOption = activity.buildSessionOption(0, this.sessionOption);
                SessionSingleActivity.launchSession(getContext(), serverBean, sessionOption);
                getActivity().finish();
            } else {
                logger.warn("FileTransferActivity already detached, skip to start a new session");
            }
        } else if (id == R.id.menu_file_transfer_chat) {
            FileTransferActivity activity = this.activity;
            if (activity != null) {
                SessionConfig sessionOption = activity.buildSessionOption(2, this.sessionOption);
                ChatActivity.start(getContext(), serverBean, sessionOption);
                getActivity().finish();
            } else {
                logger.warn("FileTransferActivity already detached, skip to start a new session");
            }
        } else if (id == R.id.menu_file_transfer_history) {
            // An existing fragment under the history tag means it is already shown, so no second
            // copy is added. The new one gets request code 101, so its result calls showMainView.
            // It goes on the back stack, so back removes it.
            if (serverBean != null) {
                final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FileTransferFragment historyFragment = (FileTransferFragment) fragmentManager.findFragmentByTag(FILE_MANAGER_FRAGMENT_HISTORY);
                if (historyFragment != null) {
                    return super.onOptionsItemSelected(item);
                } else {
                    Fragment fragment = FileTransferFragment.newInstance(
                            new FileTransferFragment.Args.Builder()
                                    .setUuid(serverBean.getUuid())
                                    .build()
                    );
                    fragment.setTargetFragment(this, 101);
                    final FragmentTransaction transaction = fragmentManager.beginTransaction();
                    hideMainViewLayer();
                    transaction
                            .add(R.id.file_transfer_session_fragment, fragment, FILE_MANAGER_FRAGMENT_HISTORY)
                            .addToBackStack(null)
                            .commit();
                }
            }
        } else if (id == R.id.menu_file_transfer_settings) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FileRemoteSettingsFragment settingsFragment = (FileRemoteSettingsFragment) fragmentManager.findFragmentByTag(FILE_MANAGER_FRAGMENT_SETTING);
            if (settingsFragment != null) {
                return super.onOptionsItemSelected(item);
            } else {
                Fragment fragment = FileRemoteSettingsFragment.newInstance();
                fragment.setTargetFragment(this, 100);
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                hideMainViewLayer();
                transaction
                        .add(R.id.file_transfer_session_fragment, fragment, FILE_MANAGER_FRAGMENT_SETTING)
                        .addToBackStack(null)
                        .commit();
            }
        }
        // The handled branches fall through to here as well, so the return value is always the
        // superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean handleBackPress() {
        logger.trace("");
        // Returns true when this fragment consumed back. forceExit short-circuits to false so the
        // activity handles it.
        return onBackPressedInternal(forceExit);
    }

    /**
     * For each file in the shared transfer list, a target name is made unique against the titles
     * currently listed, using the resolver chosen by the same-name preference. A target descriptor
     * is then built under the working path and passed with its source to addDownload. Finally the
     * listener is told the session ended. Nothing happens until a session is set.
     */
    @Override
    public void clearSelection() {
        if (session == null) {
            logger.warn("Session not bind or already stopped");
            return;
        }
        String workingPath = fileBrowserState.getWorkingPath();
        List<FileDescriptor2> clipboardFiles = fileTransferViewModel.getFileList().getValue();
        ArrayList<String> existingNames = getFileNames();
        int strategy = appPreferences.getSameNameRule(getContext());
        FileNameConflictResolver resolver = resolverFactory.create(strategy);
        for (FileDescriptor2 source : clipboardFiles) {
            String name = resolver.generateUniqueNameFromList(source.getTitle(), existingNames);
            FileDescriptor2 target = new FileDescriptor2.Builder()
                    .setVisible(true)
                    .setPath(workingPath + "/" + name)
                    .setName(name)
                    .setMode(0)
                    .build();
            session.getTask().getFileViewModel().addDownload(target, source);
        }
        remoteEventListener.onSessionEnded();
    }

    /**
     * Any status other than SUCCESS clears the connected flag, so an in-progress state hides
     * connection-dependent items too.
     */
    private final Observer<ConnectResource<ConnectResult>> connectorObserver = resource -> {
        if (resource == null) {
            return;
        }
        switch (resource.status) {
            case SUCCESS:
                menuCondition.setConnected(true);
                break;
            default:
                menuCondition.setConnected(false);
                break;
        }
    };

    /**
     * Maps the same-name preference to a resolver: 0 to incremental renaming, 1 to the no-op
     * resolver. Any other value throws IllegalArgumentException from clearSelection.
     */
    private final FileNameConflictResolver.ResolverFactory resolverFactory = strategyId -> {
        switch (strategyId) {
            case 0: {
                return new IncrementalConflictResolver();
            }
            case 1: {
                return new NoOpConflictResolver();
            }
        }
        throw new IllegalArgumentException("Filename Conflict Strategy:" + strategyId + " not support");
    };

    /**
     * START turns the spinner on. SUCCESS and ERROR both turn it off, through onFileListLoaded or
     * onLoadError. Other statuses change nothing.
     */
    private final Observer<FileResult<TransferState>> fileObserver = new Observer<FileResult<TransferState>>() {
        @Override
        public void onChanged(FileResult<TransferState> resource) {
            if (resource == null) return;
            switch (resource.status) {
                case SUCCESS:
                    onFileListLoaded(resource.data.files, resource.data.root);
                    break;
                case START:
                    binding.refreshLayout.setRefreshing(true);
                    break;
                case ERROR:
                    onLoadError(resource.data.error);
                    break;
                default:
                    break;
            }
        }
    };

    private final Observer<String> pathObserver = new Observer<String>() {
        @Override
        public void onChanged(String path) {
            if (TextUtils.isEmpty(path)) {
                return;
            }
        }
    };

    /**
     * START is skipped so only finished operations are reported. opTypes 4, 3 and 5 pick success
     * or failure text by status; other opTypes show no toast but still reset the selection, go
     * back to fragType 0 and re-list.
     */
    private final Observer<FileResult<FileEntries>> operationObserver = new Observer<FileResult<FileEntries>>() {
        @Override
        public void onChanged(FileResult<FileEntries> resource) {
            if (resource == null) return;
            if (resource.status == FileResult.ResourceStatus.START) {
                return;
            }
            String msg = "";
            switch (resource.data.opType) {
                case 4:
                    int msgId = (resource.status == FileResult.ResourceStatus.SUCCESS)
                            ? DesignResourceIds.StringRes.delete_success : DesignResourceIds.StringRes.delete_failed;
                    msg = getString(msgId);
                    break;
                case 3:
                    int createMsgId = (resource.status == FileResult.ResourceStatus.SUCCESS)
                            ? DesignResourceIds.StringRes.create_folder_success : DesignResourceIds.StringRes.create_folder_failed;
                    msg = getString(createMsgId);
                    break;
                case 5:
                    int renameMsgId = (resource.status == FileResult.ResourceStatus.SUCCESS)
                            ? DesignResourceIds.StringRes.rename_success : DesignResourceIds.StringRes.rename_failed;
                    msg = getString(renameMsgId);
                    break;
            }
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
            updateSelection(null);
            setFragType(0);
            fileBrowserState.refresh();
            refresh(false);
            // Clears the stored result so it is not delivered again when the next onResume
            // re-registers. The null this delivers is ignored by the first check.
            fileViewModel.setFileList(null);
        }
    };

    /**
     * Only permission id 1 is tracked. DENY and DENY_NEVER_ASK both hide permission-dependent
     * items, and other statuses leave the flag as it was.
     */
    private final Observer<PermissionResource<Integer>> permissionObserver = resource -> {
        if (resource == null) return;
        logger.trace("resource:{}", resource);
        int id = resource.data;
        PermissionResource.PermissionStatus status = resource.status;

        if (id == 1) {
            switch (status) {
                case GRANT:
                    menuCondition.setPermission(true);
                    break;
                case DENY:
                case DENY_NEVER_ASK:
                    menuCondition.setPermission(false);
                    break;
                default:
                    break;
            }
        }
    };

    private PermissionViewModel permissionViewModel;
    private FileTransferViewModel fileTransferViewModel;

    /**
     * Entering edit mode is honoured only when the shared view type is 1. Leaving it always
     * switches back to browse mode. A null value or an unset view type is ignored.
     */
    private final Observer<Boolean> editModeObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean enable) {
            if (enable != null) {
                Integer viewType = fileTransferViewModel.getViewType().getValue();
                logger.trace("editModeObs enable:{}, fragType:{}", enable, viewType);
                if (viewType != null) {
                    if (enable) {
                        if (1 == viewType) {
                            modeController.onToggle(true);
                        }
                    } else {
                        modeController.onToggle(false);
                    }
                }
            }
        }
    };

    private final Observer<Boolean> unusedObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean enable) {
        }
    };

    /**
     * Acts only when viewType is set. With view type 1, this fragment tracks select-target mode
     * and reports the current folder as the target, unless isHidden() is true. For any other view type,
     * entering target selection closes the action mode, and leaving it reopens the action mode if
     * select mode is still on.
     */
    private final Observer<Boolean> selectTargetObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean enable) {
            if (enable != null) {
                Integer viewType = fileTransferViewModel.getViewType().getValue();
                logger.trace("selectTargetModeObs enable:{}, fragType:{}", enable, viewType);
                if (viewType != null) {
                    if (1 == viewType) {
                        FileManagerFragment.this.selectTargetMode = enable;
                        menuCondition.setSavePath(enable);
                        if (enable && !isHidden()) {
                            remoteEventListener.onAuthResult(fileBrowserState.getWorkingPath(), isRootPath());
                        }
                    } else {
                        if (enable) {
                            finishActionMode();
                        } else {
                            if (modeController.isSelectMode()) {
                                startActionMode();
                            }
                        }
                    }
                }
            }
        }
    };

    // 0 idle, 1 listing, 3 new folder, 4 delete, 5 rename
    private void setFragType(int type) {
        fragType = type;
    }

    private int getFragType() {
        return fragType;
    }

    /**
     * Updates the field and the menu flag together, so menu visibility always matches the last
     * listing.
     */
    private void setRootPath(boolean isRootPath) {
        this.isRootPath = isRootPath;
        menuCondition.setRoot(isRootPath);
    }

    private boolean isRootPath() {
        return isRootPath;
    }

    private void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    private boolean isSelectAll() {
        return selectAll;
    }

    boolean isSelectTargetMode() {
        return selectTargetMode;
    }

    /**
     * Only one copy is shown, keyed by its tag. The current titles are passed as existing names
     * and "New Folder" is preselected. Being non-cancelable, the dialog closes only through its
     * buttons.
     */
    private void showNewFolderDialog() {
        logger.trace("");
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag(newFolderTag);
        if (fragment != null) {
            return;
        }
        DialogFragment dialog = FileNameDialog.newInstance(
                new FileNameDialog.Args.Builder()
                        .setTitle(getString(DesignResourceIds.StringRes.create_folder_title))
                        .setType(FileNameDialog.OperationType.CREATE_FILE)
                        .setPositiveText(getString(CommonResourceIds.StringRes.confirm))
                        .setNegativeText(getString(CommonResourceIds.StringRes.cancel))
                        .setPassSelectedItem(false)
                        .setInitialName("New Folder")
                        .setSelectFullName(true)
                        .setExistingNames(getFileNames())
                        .build()
        );
        dialog.setCancelable(false);
        ((FileNameDialog) dialog).setCallback(newFolderCallback);

        showDialog(dialog, newFolderTag);
    }

    /**
     * From an item's popup the clicked entry travels with the dialog. From the action mode no item
     * is passed, and deleteCallback.onClick uses selectedFiles instead.
     */
    private void showDeleteDialog(boolean isFromSingleOp, FileDescriptor2 fileInfoBaseForAction) {
        logger.trace("");
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag(deleteConfirmTag);
        if (fragment != null) {
            return;
        }
        DialogFragment dialog = FileDeleteDialog.newInstance(
                new FileDeleteDialog.Args.Builder()
                        .setTitle(getString(DesignResourceIds.StringRes.delete_title))
                        .setPositiveText(getString(DesignResourceIds.StringRes.delete_message))
                        .setMessage(getString(CommonResourceIds.StringRes.confirm))
                        .setNegativeText(getString(CommonResourceIds.StringRes.cancel))
                        .setPassSelectedItem(isFromSingleOp)
                        .setItem(isFromSingleOp ? fileInfoBaseForAction : null)
                        .build()
        );
        dialog.setCancelable(false);
        final FileDeleteDialog deleteDialog = (FileDeleteDialog) dialog;
        deleteDialog.setCallback(deleteCallback);
        deleteDialog.setNegativeListener(noOpDeleteListener);

        showDialog(dialog, deleteConfirmTag);
    }

    /**
     * Checks the tag again as a final guard against duplicates. show can throw, for example after
     * state is saved, and that is logged rather than propagated.
     */
    private void showDialog(DialogFragment dialog, final String fragmentTag) {
        logger.trace("tag:{}", fragmentTag);
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            logger.trace("tag:{} already in stack", fragmentTag);
            return;
        }

        try {
            dialog.show(fragmentManager, fragmentTag);
        } catch (Exception e) {
            logger.warn("Exception:\n", e);
        }
    }

    /**
     * Looks up each dialog tag in the parent manager and gives any dialog found its callback and
     * negative listener again. The new-folder dialog gets only its callback.
     */
    private void restoreDialogListeners(@Nullable Bundle savedInstanceState) {
        logger.trace("");
        if (savedInstanceState != null) {
            final FragmentManager fragmentManager = getParentFragmentManager();

            DialogFragment deleteDialog = (DialogFragment) fragmentManager.findFragmentByTag(deleteConfirmTag);
            if (deleteDialog != null) {
                final FileDeleteDialog dialog = (FileDeleteDialog) deleteDialog;
                dialog.setCallback(deleteCallback);
                dialog.setNegativeListener(noOpDeleteListener);
            }

            DialogFragment renameDialog = (DialogFragment) fragmentManager.findFragmentByTag(renameConfirmTag);
            if (renameDialog != null) {
                final FileNameDialog dialog = (FileNameDialog) renameDialog;
                dialog.setCallback(renameCallback);
                dialog.setNegativeListener(noOpRenameListener);
            }

            DialogFragment newDialog = (DialogFragment) fragmentManager.findFragmentByTag(newFolderTag);
            if (newDialog != null) {
                ((FileNameDialog) newDialog).setCallback(newFolderCallback);
            }
        }
    }

    /**
     * Does nothing if the view model is missing. Otherwise it asks for the folder listing and
     * marks fragType as listing.
     */
    void navigateTo(@Nullable String requestPath) {
        if (fileViewModel != null) {
            fileViewModel.listFiles(requestPath);
            setFragType(1);
        }
    }

    /**
     * Builds the list of removable volume roots. getExternalFilesDirs gives one app directory per
     * volume, with null for unavailable ones, which are skipped. Cutting at "/Android" gives the
     * volume path; for example, /storage/emulated/0/Android/data/pkg/files becomes
     * /storage/emulated/0 and is dropped as the emulated storage. A removable
     * /storage/0123-4567/Android/... becomes /storage/0123-4567 and is kept.
     */
    private static String[] getStorageRoots(@NonNull Context context) {
        List<String> storageRoots = new ArrayList<>();
        File[] storagePaths = context.getExternalFilesDirs(null);
        String emulated = Environment.getExternalStorageDirectory().getAbsolutePath().toLowerCase(Locale.US);
        for (File path : storagePaths) {
            if (path == null) continue;
            final String sPath = path.getPath().split("/Android")[0];
            if (!sPath.toLowerCase(Locale.US).startsWith(emulated) && Environment.isExternalStorageRemovable(path)) {
                storageRoots.add(sPath);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // keep only paths ending with a volume id such as 0123-4567
            for (int i = 0; i < storageRoots.size(); i++) {
                if (!storageRoots.get(i).toLowerCase(Locale.US).matches(".*[0-9a-f]{4}[-][0-9a-f]{4}")) {
                    storageRoots.remove(i);
                    i--;
                }
            }
        } else {
            // Below API 23, a root survives only if its lowercased path contains "ext" or
            // "sdcard".
            for (int i = 0; i < storageRoots.size(); i++) {
                if (storageRoots.get(i).toLowerCase(Locale.US).contains("ext")
                        || storageRoots.get(i).toLowerCase(Locale.US).contains("sdcard")) {
                    continue;
                }
                storageRoots.remove(i);
                i--;
            }
        }

        String[] storageRootsArray = new String[storageRoots.size()];
        for (int i = 0; i < storageRoots.size(); i++) {
            storageRootsArray[i] = storageRoots.get(i);
        }
        return storageRootsArray;
    }

    /**
     * An empty request path, or isGoToTop, loads the storage roots; isGoToTop also resets the
     * browser state first. Otherwise the current request path is listed again. Without a view
     * model it only stops the spinner.
     */
    void refresh(boolean isGoToTop) {
        if (fileViewModel == null) {
            if (binding.refreshLayout.isRefreshing()) {
                binding.refreshLayout.setRefreshing(false);
            }
            return;
        }

        if (TextUtils.isEmpty(fileBrowserState.getRequestPath()) || isGoToTop) {
            if (isGoToTop) {
                fileBrowserState.reset();
            }
            loadRoot();
        } else {
            navigateTo(fileBrowserState.getRequestPath());
        }
    }

    /**
     * Hands the removable roots from getStorageRoots to fileViewModel.deleteFiles and marks
     * fragType as listing.
     */
    void loadRoot() {
        if (fileViewModel != null) {
            fileViewModel.deleteFiles(getStorageRoots(getContext()));
            setFragType(1);
        }
    }

    /**
     * The root flag is set before refreshList, which branches on it. A null list leaves the
     * display empty.
     */
    private void onFileListLoaded(List<FileDescriptor2> list, boolean isRoot) {
        setRootPath(isRoot);
        fileList.clear();
        if (list != null) {
            fileList.addAll(toListItems(list));
        }
        binding.refreshLayout.setRefreshing(false);
        refreshList();
    }

    /**
     * The navigation kind is read before it is cleared. Error 2 after REFRESH, PARENT or BACK
     * jumps to the top. Error 2 after any other non-NONE kind marks a refresh and reloads the same
     * request path, and NONE does nothing more. Any other error only marks a refresh and clears
     * navigation, with no reload.
     */
    private void onLoadError(int errorCode) {
        binding.refreshLayout.setRefreshing(false);
        FileBrowserState.Navigation navigation = fileBrowserState.getNavigation();
        fileBrowserState.clearNavigation();
        if (errorCode == 2) {
            if (navigation != FileBrowserState.Navigation.REFRESH
                    && navigation != FileBrowserState.Navigation.PARENT
                    && navigation != FileBrowserState.Navigation.BACK) {
                if (navigation != FileBrowserState.Navigation.NONE) {
                    fileBrowserState.refresh();
                    refresh(false);
                }
            } else {
                refresh(true);
            }
        } else {
            fileBrowserState.refresh();
            fileBrowserState.clearNavigation();
        }
    }

    /**
     * The menu here is the action-mode menu captured in onCreateActionMode. Rename is enabled only
     * for exactly one entry and delete for one or more; for example, three checked entries give
     * rename off and delete on. The selection is pushed to the shared view model and the listener
     * only in select mode.
     */
    @UiThread
    private void updateSelection(@Nullable List<FileDescriptor2> selection) {
        selectedFiles.clear();
        if (selection != null) {
            selectedFiles.addAll(selection);
        }

        final int selectionSize = selectedFiles.size();
        if (menu != null) {
            menu.findItem(R.id.menu_file_transfer_action_rename).setEnabled(1 == selectionSize);
            menu.findItem(R.id.menu_file_transfer_action_delete).setEnabled(selectionSize > 0);
        }
        if (modeController.isSelectMode()) {
            fileTransferViewModel.setFileList(selectedFiles);
            if (remoteEventListener != null) {
                remoteEventListener.onStateChanged(selectedFiles.size());
            }
        }
    }

    /**
     * Navigation controls in the header are disabled while selecting, so the folder cannot change
     * under a selection.
     */
    private void setToolbarEnabled(boolean isSelectMode) {
        binding.moreButton.setEnabled(!isSelectMode);
        binding.titleText.setEnabled(!isSelectMode);
        binding.subtitleText.setEnabled(!isSelectMode);
        binding.dateText.setEnabled(!isSelectMode);
        binding.backButton.setEnabled(!isSelectMode);
        binding.iconPrimary.setEnabled(!isSelectMode);
        binding.iconSecondary.setEnabled(!isSelectMode);
        binding.iconBadge.setEnabled(!isSelectMode);
    }

    private void initViews() {
        sortPopupWindow = new SortPopupWindow(getActivity(), userPrefs);
        sortPopupWindow.setListener(this);
        sortPopupWindow.setBackgroundDrawable(
                ResourcesCompat.getDrawable(getResources(), DesignResourceIds.DrawableRes.sort_popup_background, null)
        );

        // Away from the root, this jumps straight back to the root listing.
        binding.moreButton.setOnClickListener(v -> {
            if (!isRootPath()) {
                refresh(true);
            }
        });

        binding.refreshLayout.setColorSchemeResources(
                R.color.refresh_indicator,
                R.color.refresh_indicator
        );

        binding.refreshLayout.setOnRefreshListener(() -> {
            fileBrowserState.refresh();
            refresh(false);
        });

        // The subtitle and date crumbs reload only when navigateToParent reports PATH_PARENT. Any
        // other result leaves the view unchanged.
        binding.subtitleText.setOnClickListener(v -> {
            FileBrowserState.NavigationResult result = fileBrowserState.navigateToParent();
            if (result == FileBrowserState.NavigationResult.PATH_PARENT) {
                refresh(false);
            }
        });

        binding.dateText.setOnClickListener(v -> {
            FileBrowserState.NavigationResult result = fileBrowserState.navigateToParent();
            if (result == FileBrowserState.NavigationResult.PATH_PARENT) {
                refresh(false);
            }
        });

        // Unlike the crumbs, the back button also handles PATH_HOME by resetting to the root
        // listing.
        binding.backButton.setOnClickListener(v -> {
            FileBrowserState.NavigationResult result = fileBrowserState.navigateToParent();
            if (result == FileBrowserState.NavigationResult.PATH_PARENT) {
                refresh(false);
            } else if (result == FileBrowserState.NavigationResult.PATH_HOME) {
                refresh(true);
            }
        });

        fileListAdapter = new FileListAdapter(getActivity(), fileList, this);
        binding.recyclerView.setAdapter(fileListAdapter);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Row and more-button taps are ignored while the spinner is showing, so no action starts
        // on a list that is being replaced. Row taps go to the current mode's attach.
        fileListAdapter.setItemClickListener(v -> {
            final int id = v.getId();
            if (id == DesignResourceIds.IdRes.file_mode_holder) {
                if (!binding.refreshLayout.isRefreshing()) {
                    modeController.attach(v);
                }
            } else if (id == DesignResourceIds.IdRes.item_more_button) {
                if (!binding.refreshLayout.isRefreshing()) {
                    final FileDescriptor2 fileInfoBaseForAction = ((SelectableFileItem) v.getTag()).getTask();
                    PopupMenu popup = new PopupMenu(getContext(), v);
                    popup.inflate(DesignResourceIds.MenuRes.file_item_popup);
                    popup.setOnMenuItemClickListener(menuItem -> {
                        final int itemId = menuItem.getItemId();
                        if (itemId == DesignResourceIds.IdRes.menu_item_delete) {
                            showDeleteDialog(true, fileInfoBaseForAction);
                        } else if (itemId == DesignResourceIds.IdRes.menu_item_rename) {
                            showRenameDialog(true, fileInfoBaseForAction);
                        }
                        return true;
                    });
                    popup.show();
                }
            }
        });

        // The selection is rebuilt from every item's selected flag each time. Unchecking one item
        // while select-all is on clears select-all and turns the header checkbox off without
        // unchecking the rest.
        fileListAdapter.setSelectionListener(new FileListAdapter.FileSelectionListener() {
            @Override
            public void onItemsChanged(List<SelectableFileItem> list) {
                List<FileDescriptor2> selected = new ArrayList<>();
                for (SelectableFileItem item : list) {
                    if (item.isSelected()) {
                        selected.add(item.getTask());
                    }
                }
                updateSelection(selected);
            }

            @Override
            public void onItemChecked(SelectableFileItem fileGridItem, boolean isCheck) {
                if (!isCheck && isSelectAll()) {
                    ignoreCheckChange = binding.checkBox.isChecked();
                    binding.checkBox.setChecked(false);
                    setSelectAll(false);
                }
            }
        });

        binding.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (ignoreCheckChange) {
                ignoreCheckChange = false;
                return;
            }
            // Applies the header checkbox state to every item.
            fileListAdapter.selectAll(isChecked);
            fileListAdapter.notifyDataSetChanged();
            ignoreCheckChange = false;
        });

        // Created last; the click listeners above only use it when a tap arrives.
        modeController = new ModeController();
    }

    /**
     * Each mode's isActive performs the back step itself. Browse mode goes back a folder, and
     * select mode returns to browse. True means back was consumed.
     */
    private boolean onBackPressedInternal(boolean forceExit) {
        logger.trace("forceExit:{}", forceExit);
        if (forceExit) {
            return false;
        }
        return modeController.isActive();
    }

    private void startActionMode() {
        // User-driven closing of this action mode must drop select mode, so ignoreExit is cleared
        // before the mode starts.
        actionModeCallback.disableIgnoreExit();
        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
    }

    private void finishActionMode() {
        if (actionMode != null) {
            // When the code closes the mode, ignoreExit is set so onDestroyActionMode does not
            // call onToggle(false). That keeps select mode alive when selectTargetObserver hides
            // the action mode, and avoids a second toggle from browse mode's apply.
            actionModeCallback.enableIgnoreExit();
            actionMode.finish();
        }
    }

    private ArrayList<SelectableFileItem> toListItems(@Nullable List<FileDescriptor2> list) {
        ArrayList<SelectableFileItem> items = new ArrayList<>();
        if (list != null) {
            for (FileDescriptor2 info : list) {
                items.add(new SelectableFileItem(info));
            }
        }
        return items;
    }

    class ActionModeCallback implements ActionMode.Callback {
        /**
         * Starts true, so destroying a mode that startActionMode did not open never toggles.
         */
        private boolean ignoreExit = true;

        private void enableIgnoreExit() {
            ignoreExit = true;
        }

        private void disableIgnoreExit() {
            ignoreExit = false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            final MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.action_menu_file_transfer, menu);
            // Stored in the fragment so updateSelection can enable or disable rename and delete.
            FileManagerFragment.this.menu = menu;
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Taps are ignored while the list is refreshing. Returning false means none of them
            // finishes the action mode.
            if (!binding.refreshLayout.isRefreshing()) {
                int id = item.getItemId();
                if (id == R.id.menu_file_transfer_action_rename) {
                    showRenameDialog(false, null);
                } else if (id == R.id.menu_file_transfer_action_delete) {
                    showDeleteDialog(false, null);
                } else if (id == R.id.menu_file_transfer_action_select_all) {
                    // Select or deselect all items based on current state
                    fileListAdapter.selectAll(!isSelectAll());
                    fileListAdapter.notifyDataSetChanged();
                    setSelectAll(!selectAll);
                }
            }
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            logger.trace("");
            if (!ignoreExit) {
                modeController.onToggle(false);
            }
        }
    }

    /**
     * Reverses hideMainViewLayer and clears the saved flag.
     */
    private void showMainView() {
        logger.trace("");
        View mainView = getActivity().findViewById(R.id.session_window_layout);
        if (mainView != null) {
            mainView.setVisibility(View.VISIBLE);
        }
        getActivity().getSupportFragmentManager().beginTransaction().show(this).commit();
        hideMainView = false;
    }

    /**
     * Hides both the session layout and this fragment. The flag is saved, so onViewStateRestored hides them again
     * after recreation. showMainView is the reverse.
     */
    private void hideMainViewLayer() {
        logger.trace("");
        View mainView = getActivity().findViewById(R.id.session_window_layout);
        if (mainView != null) {
            mainView.setVisibility(View.GONE);
        }
        getActivity().getSupportFragmentManager().beginTransaction().hide(this).commit();
        hideMainView = true;
    }

    private void showRenameDialog(boolean isFromSingleOp, FileDescriptor2 fileInfoBaseForAction) {
        logger.trace("");
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag(renameConfirmTag);
        if (fragment != null) {
            return;
        }
        if (!isFromSingleOp) {
            // From the action mode, the first selected entry is the target. The rename item is
            // enabled only when exactly one entry is selected.
            fileInfoBaseForAction = selectedFiles.get(0);
        }
        DialogFragment dialog = FileNameDialog.newInstance(
                new FileNameDialog.Args.Builder()
                        .setTitle(getString(DesignResourceIds.StringRes.rename_title))
                        .setType(FileNameDialog.OperationType.RENAME_FILE)
                        .setPositiveText(getString(CommonResourceIds.StringRes.confirm))
                        .setNegativeText(getString(CommonResourceIds.StringRes.cancel))
                        .setPassSelectedItem(isFromSingleOp)
                        .setItem(fileInfoBaseForAction)
                        .setInitialName(fileInfoBaseForAction.getTitle())
                        .setSelectFullName(fileInfoBaseForAction.folder)
                        .setExistingNames(getFileNames())
                        .build()
        );
        // The initial name is the entry's title. setSelectFullName takes the entry's folder flag.
        // Non-cancelable, so only the buttons close it.
        dialog.setCancelable(false);
        final FileNameDialog renameDialog = (FileNameDialog) dialog;
        renameDialog.setCallback(renameCallback);
        renameDialog.setNegativeListener(noOpRenameListener);

        showDialog(dialog, renameConfirmTag);
    }

    /**
     * Arguments travel serialized in the bundle under FragmentArguments.DATA_KEY and are read back
     * in onCreate.
     */
    public static Fragment newInstance(@NonNull FragmentArguments args) {
        final Fragment fragment = new FileManagerFragment();
        final Bundle arguments = new Bundle();
        args.toBundle(arguments);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Arguments passed to the fragment.
     **/
    public static class FragmentArguments implements Serializable {
        private static final String DATA_KEY = "DATA";

        @NonNull
        public final ServerBean serverBean;
        @NonNull
        public final SessionConfig sessionOption;

        /**
         * Reads the object stored by toBundle under DATA_KEY.
         */
        public static FragmentArguments fromBundle(@NonNull Bundle bundle) {
            return (FragmentArguments) bundle.getSerializable(DATA_KEY);
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(DATA_KEY, this);
        }

        /**
         * build throws IllegalArgumentException if either value is missing, so every built
         * instance carries both.
         */
        private FragmentArguments(Builder builder) {
            this.serverBean = builder.serverBean;
            this.sessionOption = builder.sessionOption;
            if (serverBean == null) {
                throw new IllegalArgumentException("ServerBean should not be null");
            }
            if (sessionOption == null) {
                throw new IllegalArgumentException("SessionBuilderOption should not be null");
            }
        }

        public static class Builder {
            private ServerBean serverBean;
            private SessionConfig sessionOption;

            public FragmentArguments build() {
                return new FragmentArguments(this);
            }

            public Builder setSessionOption(SessionConfig sessionOption) {
                this.sessionOption = sessionOption;
                return this;
            }

            public Builder setServerBean(ServerBean server) {
                serverBean = server;
                return this;
            }
        }
    }

    /**
     * A session is accepted only when it has a task and the same uuid as serverBean. Start and
     * resume store it and clear the completed, chat and file menu flags; other statuses are
     * ignored. Sessions that fail either check are logged and skipped.
     */
    private class SessionListener extends EmptyClientServiceStub {
        @Override
        public void onSessionEventChanged(final long id, final Session.SessionStatus sessionStatus, final Session session) {
            logger.trace("sessionId:{}, sessionStatus:{}", id, sessionStatus);
            if (session == null) {
                logger.warn("onSessionUpdate session had removed, sessionId:{}", id);
                return;
            }
            final boolean isFileTransfer = (session.getTask() != null);
            final boolean isSameUuid = serverBean.getUuid().equals(session.server.getUuid());
            if (isFileTransfer && isSameUuid) {
                switch (sessionStatus) {
                    case STATUS_SESSION_START:
                    case STATUS_SESSION_RESUME:
                        FileManagerFragment.this.session = session;
                        menuCondition.setCompleted(false);
                        menuCondition.setChat(false);
                        menuCondition.setFile(false);
                        return;
                    default:
                        return;
                }
            }
            logger.warn("onSessionUpdate isFileTransfer:{}, isSameUuid:{} SKIP unsupport different session or different session type:{}",
                    isFileTransfer, isSameUuid, session.sessionType);
        }
    }

    /**
     * Holds the browse or select state. onToggle creates a new state only when the current one is
     * of the other kind, so repeated requests for the same mode change nothing.
     */
    private class ModeController extends FileViewState.FileViewStateHolder {

        public ModeController() {
            setState(new BrowseMode());
        }

        @Override
        protected void onToggle(boolean enabled) {
            logger.trace("inEditMode:{}", enabled);
            if (enabled) {
                if (!(state instanceof SelectMode)) {
                    setState(new SelectMode());
                }
            } else {
                if (!(state instanceof BrowseMode)) {
                    setState(new BrowseMode());
                }
            }
        }

        public boolean isSelectMode() {
            return (state instanceof SelectMode);
        }

        /**
         * Browse state. reset and update switch to select mode, and update also checks the touched
         * row. apply closes the action mode, hides the checkboxes and re-enables the header. Back
         * steps through folders first.
         */
        private class BrowseMode implements FileViewState {

            @Override
            public void reset() {
                logger.trace("");
                ModeController.this.onToggle(true);
            }

            @Override
            public void apply() {
                logger.debug("");
                finishActionMode();

                fileListAdapter.setShowCheckBox(false);
                fileListAdapter.notifyDataSetChanged();
                binding.checkBox.setChecked(false);

                setToolbarEnabled(false);
            }

            @Override
            public void update(View view, int position) {
                logger.trace("");
                ModeController.this.onToggle(true);
                CompoundButton checkBox = (CheckBox) view.findViewById(R.id.file_item_checkbox);
                if (checkBox != null) {
                    checkBox.setChecked(true);
                }
            }

            @Override
            public boolean isActive() {
                // Any result other than SYSTEM_BACK reloads, going to the root for PATH_HOME. At
                // the top, select-target mode calls onRetry and consumes back; otherwise false
                // leaves back to the system.
                FileBrowserState.NavigationResult result = fileBrowserState.navigateBack();
                logger.trace("action:{}", result);
                if (result != FileBrowserState.NavigationResult.SYSTEM_BACK) {
                    refresh(result == FileBrowserState.NavigationResult.PATH_HOME);
                    return true;
                } else if (isSelectTargetMode()) {
                    remoteEventListener.onRetry();
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void detach() {
                logger.debug("");
            }

            /**
             * In select-target mode, tapping a file does nothing.
             */
            @Override
            public void attach(View view) {
                final FileDescriptor2 clickedFile = ((SelectableFileItem) view.getTag()).getTask();
                if (!clickedFile.folder && !isSelectTargetMode()) {
                    // This is a file
                    Intent intent = new Intent();
                    String mimeType = FileUtils2.getMimeType(clickedFile.path);
                    intent.setAction(Intent.ACTION_VIEW);
                    final File file = new File(clickedFile.path);
                    // From Android N, file URIs cannot be shared with other apps, so a
                    // FileProvider content URI is used. Its authority is the package name plus
                    // ".provider", which must match the declared provider. The read grant lets the
                    // viewer open it.
                    Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            ? FileProvider.getUriForFile(
                            FileManagerFragment.this.getContext(),
                            FileManagerFragment.this.getActivity().getApplicationInfo().packageName + ".provider",
                            file
                    )
                            : Uri.fromFile(file);
                    intent.setDataAndType(uri, mimeType);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startFileIntent(intent);
                    return;
                }
                if (clickedFile.folder) {
                    // An entry with legacyFlag resets the browser state before its path becomes
                    // the request path.
                    if (clickedFile.legacyFlag) {
                        fileBrowserState.reset();
                    }
                    fileBrowserState.navigateToRequestPath(clickedFile.path);
                    refresh(false);
                }
            }
        }

        /**
         * Select state. apply opens the action mode, shows the checkboxes, clears the selection,
         * notifies the listener, and publishes transfer enabled with view type 1. Back and detach
         * undo this: back switches to browse, and detach clears the selection and disables
         * transfer.
         */
        private class SelectMode implements FileViewState {

            @Override
            public void reset() {
            }

            @Override
            public void apply() {
                logger.debug("");
                startActionMode();
                fileListAdapter.setShowCheckBox(true);
                fileListAdapter.notifyDataSetChanged();
                updateSelection(null);
                // Clears every item's checked state and the header checkbox, so each selection
                // starts empty.
                fileListAdapter.selectAll(false);
                binding.checkBox.setChecked(false);

                setToolbarEnabled(true);
                remoteEventListener.onNetworkChanged(true);
                fileTransferViewModel.setTransferEnabled(true);
                fileTransferViewModel.setViewType(1);
            }

            @Override
            public void update(View view, int position) {
            }

            @Override
            public boolean isActive() {
                logger.trace("");
                ModeController.this.onToggle(false);
                return true;
            }

            @Override
            public void detach() {
                logger.debug("");
                updateSelection(null);
                fileTransferViewModel.setTransferEnabled(false);
                remoteEventListener.onNetworkChanged(false);
            }

            @Override
            public void attach(View view) {
                // Toggle checkbox state
                CompoundButton checkBox = (CheckBox) view.findViewById(R.id.file_item_checkbox);
                if (checkBox != null) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }
        }
    }

    /**
     * Registers sessionListener once the service is bound. It unregisters on both unbinding and
     * unbound, skipping a null service.
     */
    private class ServiceConnector extends ClientServiceProxy {
        @Override
        public void onUnbinding(ClientServiceApi service) {
            logger.trace("");
            if (service != null) {
                service.unregisterSessionListener(sessionListener);
            }
        }

        @Override
        public void onBound(ClientServiceApi service) {
            logger.trace("");
            service.registerSessionListener(sessionListener);
        }

        @Override
        public void onUnbound(ClientServiceApi service) {
            logger.trace("");
            if (service != null) {
                service.unregisterSessionListener(sessionListener);
            }
        }
    }

    @Deprecated
    public void startFileIntent(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), getString(R.string.file_open_no_app), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Titles of the entries now listed. The dialogs and clearSelection use them to detect name
     * clashes.
     */
    private ArrayList<String> getFileNames() {
        ArrayList<String> names = new ArrayList<>();
        for (SelectableFileItem item : fileList) {
            names.add(item.getTask().getTitle());
        }
        return names;
    }

    private void refreshList() {
        // The working path is committed only here, after a successful listing, so a failed load
        // keeps the previous one.
        fileBrowserState.setWorkingPath(fileBrowserState.getRequestPath());

        final boolean selectTarget = isSelectTargetMode();

        if (isRootPath()) {
            // At the root each entry is a storage volume: legacyMode 1 records the internal path
            // and any other the external path. With several external volumes, the last one listed
            // wins. For example, /storage/emulated/0 (mode 1) and /storage/0123-4567 set internal
            // and external respectively.
            PathFilter filter = fileBrowserState.getFilter();
            if (filter == null) {
                filter = new StoragePathFilter();
                fileBrowserState.setFilter(filter);
            }
            for (SelectableFileItem item : fileList) {
                final FileDescriptor2 fileInfo = item.getTask();
                if (1 == fileInfo.legacyMode) {
                    if (filter instanceof StoragePathFilter) {
                        ((StoragePathFilter) filter).setInternalPath(fileInfo.path);
                    }
                    fileBrowserState.setInternalPath(fileInfo.path);
                } else {
                    if (filter instanceof StoragePathFilter) {
                        ((StoragePathFilter) filter).setExternalPath(fileInfo.path);
                    }
                    fileBrowserState.setExternalPath(fileInfo.path);
                }
            }
            binding.titleText.setText(getString(R.string.file_transfer_root_title));
            binding.titleText.setVisibility(View.VISIBLE);
            binding.subtitleText.setVisibility(View.GONE);
            binding.dateText.setVisibility(View.GONE);
            binding.iconPrimary.setVisibility(View.GONE);
            binding.iconSecondary.setVisibility(View.GONE);
            binding.iconBadge.setVisibility(View.GONE);
            binding.backButton.setVisibility(View.GONE);
            binding.moreButton.setVisibility(View.GONE);
            if (selectTarget && !isHidden()) {
                remoteEventListener.onAuthResult(fileBrowserState.getWorkingPath(), true);
            }
        } else {
            binding.backButton.setVisibility(
                    fileBrowserState.canNavigateToParent() ? View.VISIBLE : View.GONE
            );
            binding.moreButton.setVisibility(View.VISIBLE);
            if (selectTarget && !isHidden()) {
                remoteEventListener.onAuthResult(fileBrowserState.getWorkingPath(), false);
            }
        }
        // Root views skip this step when the working path is empty and keep the fixed root title.
        if (!TextUtils.isEmpty(fileBrowserState.getWorkingPath())) {
            updateBreadcrumb(fileBrowserState.getWorkingPath());
        }

        // Restore the previous selection state
        for (FileDescriptor2 file : selectedFiles) {
            for (SelectableFileItem item : fileList) {
                if (item.getTask().equals(file)) {
                    item.setSelected(true);
                }
            }
        }

        // Apply the current sort order
        final FileComparator.FileSortType sortType = userPrefs.getSortType();
        final FileComparator.FileSortOrder sortOrder = userPrefs.getSortOrder();
        fileListAdapter.setSortStrategy(new FileComparator(sortType, sortOrder));
        fileListAdapter.sortItems();
    }

    /**
     * With internal /storage/emulated/0 and request /storage/emulated/0/Docs/Work, the appended
     * "/" gives relative "Docs/Work/". split drops trailing empty strings, leaving [Docs, Work],
     * so the title is Work, the subtitle Docs and the date slot the root title. At the volume root
     * the relative part is "", which splits to [""] and shows only the root title. Deeper paths
     * show the last three segments.
     */
    private void updateBreadcrumb(String requestPath) {
        requestPath += "/";
        boolean isInternal = requestPath.startsWith(fileBrowserState.getInternalPath());
        final String rootTitle = getString(isInternal ? R.string.file_transfer_internal_storage : R.string.file_transfer_sd_card);

        String startPath = isInternal ? fileBrowserState.getInternalPath() : fileBrowserState.getExternalPath();
        String relativePath = requestPath.substring(startPath.length() + 1);
        String[] paths = relativePath.split("/");

        int idx = paths.length;
        if (idx == 0) {
            binding.titleText.setText(rootTitle);
            binding.titleText.setVisibility(View.VISIBLE);
            binding.subtitleText.setVisibility(View.GONE);
            binding.dateText.setVisibility(View.GONE);
            binding.iconPrimary.setVisibility(View.VISIBLE);
            binding.iconSecondary.setVisibility(View.GONE);
            binding.iconBadge.setVisibility(View.GONE);
        } else if (idx == 1) {
            if (paths[0].isEmpty()) {
                binding.titleText.setText(rootTitle);
                binding.titleText.setVisibility(View.VISIBLE);
                binding.subtitleText.setVisibility(View.GONE);
                binding.dateText.setVisibility(View.GONE);
                binding.iconPrimary.setVisibility(View.VISIBLE);
                binding.iconSecondary.setVisibility(View.GONE);
                binding.iconBadge.setVisibility(View.GONE);
            } else {
                binding.titleText.setText(paths[0]);
                binding.subtitleText.setText(rootTitle);
                binding.titleText.setVisibility(View.VISIBLE);
                binding.subtitleText.setVisibility(View.VISIBLE);
                binding.dateText.setVisibility(View.GONE);
                binding.iconPrimary.setVisibility(View.VISIBLE);
                binding.iconSecondary.setVisibility(View.VISIBLE);
                binding.iconBadge.setVisibility(View.GONE);
            }
        } else if (idx == 2) {
            binding.titleText.setText(paths[1]);
            binding.subtitleText.setText(paths[0]);
            binding.dateText.setText(rootTitle);
            binding.titleText.setVisibility(View.VISIBLE);
            binding.subtitleText.setVisibility(View.VISIBLE);
            binding.dateText.setVisibility(View.VISIBLE);
            binding.iconPrimary.setVisibility(View.VISIBLE);
            binding.iconSecondary.setVisibility(View.VISIBLE);
            binding.iconBadge.setVisibility(View.VISIBLE);
        } else {
            binding.titleText.setText(paths[paths.length - 1]);
            binding.subtitleText.setText(paths[paths.length - 2]);
            binding.dateText.setText(paths[paths.length - 3]);
            binding.titleText.setVisibility(View.VISIBLE);
            binding.subtitleText.setVisibility(View.VISIBLE);
            binding.dateText.setVisibility(View.VISIBLE);
            binding.iconPrimary.setVisibility(View.VISIBLE);
            binding.iconSecondary.setVisibility(View.VISIBLE);
            binding.iconBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the comparator from the sort type and order stored in userPrefs, then re-sorts the
     * adapter.
     */
    @Override
    public void onSortChanged() {
        final FileComparator.FileSortType sortType = userPrefs.getSortType();
        final FileComparator.FileSortOrder sortOrder = userPrefs.getSortOrder();
        fileListAdapter.setSortStrategy(new FileComparator(sortType, sortOrder));
        fileListAdapter.sortItems();
    }

    @Override
    public void onShowHiddenChanged(boolean showHidden) {
    }

    /**
     * Item changes are ignored at the root and in select-target mode, so volume entries cannot
     * start select mode.
     */
    @Override
    public void onItemChanged(View v, int layoutPosition) {
        if (!isRootPath() && !isSelectTargetMode()) {
            modeController.update(v, layoutPosition);
        }
    }

    @Override
    public void onItemAttached(View v, TransferTask task) {
    }

    @Override
    public void onSelectTarget() {
        logger.trace("");
    }

    @Override
    public void onCancelTarget() {
        logger.trace("");
    }

    private static final String FILE_MANAGER_FRAGMENT_HISTORY = "HISTORY";
    private static final String FILE_MANAGER_FRAGMENT_SETTING = "SETTING";

    /**
     * Any removal-type event returns to the root listing and shows a toast, since the current
     * folder may be gone. Mounting also returns to the root, so a new volume appears.
     */
    class MediaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_REMOVED)
                    || action.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equalsIgnoreCase(Intent.ACTION_MEDIA_BAD_REMOVAL)
                    || action.equalsIgnoreCase(Intent.ACTION_MEDIA_EJECT)) {
                refresh(true);
                Toast.makeText(getActivity(), getString(R.string.file_transfer_storage_removed), Toast.LENGTH_SHORT).show();
            } else if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED)) {
                refresh(true);
            }
        }
    }
}
