/*
 * Shows a remote server's directory listing, received through a file-transfer Session, and offers
 * rename, delete, new-folder, sort and upload actions on it. onStart binds the client service. The
 * SessionStatusListener then attaches to sessions for the same server, and attachSession
 * subscribes observers on the session's TransferStatusViewModel. Their results reach
 * onFilesLoaded, onLoadError or the operation toast, and each of those ends in refreshView.
 * FileBrowserState holds the requested and working paths, and refreshFiles turns it into a home or
 * path request. EditModeController switches between a normal handler and an edit handler, which
 * drive the action mode, the row checkboxes and the activity-scoped FileTransferViewModel shared
 * with sibling fragments.
 */
package com.galsario.remote;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galsario.file.FileItemListener;
import com.galsario.file.TransferTask;
import com.galsario.file.FileViewState;
import com.galsario.file.FileViewState.FileViewStateHolder;
import com.galsario.file.datalist.SelectableFileItem;
import com.galsario.file.dialog.FileDeleteDialog;
import com.galsario.file.dialog.FileNameDialog;
import com.galsario.file.dialog.SortPopupWindow;
import com.galsario.file.preference.FileRemoteSettingsFragment;
import com.galsario.file.utils.FileComparator;
import com.galsario.file.utils.FileComparator.FileSortOrder;
import com.galsario.file.utils.FileComparator.FileSortType;
import com.galsario.file.utils.FileNameConflictResolver;
import com.galsario.file.utils.IncrementalConflictResolver;
import com.galsario.file.utils.NoOpConflictResolver;
import com.galsario.remote.adapters.RecyclerViewAdapters.FileListAdapter;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.filetransfer.LocalMenu;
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
import com.galsario.remote.session.filemanger.mvvm.model.FileResult;
import com.galsario.remote.session.filemanger.mvvm.model.TransferState;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.TransferStatusViewModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.binding.ButtonProgressBinding;
import app.binding.FileListBinding;

@Deprecated
public class FileManagerFragment2 extends Fragment
        implements FileTransferActivity.FileTransferFragment,
        SortPopupWindow.SortListener, FileItemListener {

    /**
     * Package-visible so that ConnectorStatusObserver can log through its owner reference under
     * the same tag.
     */
    final Logger log = LoggerFactory.getLogger("ST-FileTransfer");

    public static final String MAIN_FRAGMENT_TAG = "MAIN_FRAGMENT_REMOTE_FILE";

    /**
     * Tags under which each dialog fragment is added. The show methods look a tag up first so a
     * second copy of the same dialog is never stacked, and restoreDialogs uses the tags to find
     * surviving dialogs after recreation.
     */
    private static final String DELETE_CONFIRM_TAG = "DeleteConfirmFragmentTag";
    private static final String RENAME_CONFIRM_TAG = "RenameConfirmFragmentTag";
    private static final String NEW_FOLDER_TAG = "NewFolderFragmentTag";
    /**
     * Bundle key for the serialized FileBrowserState; onSaveInstanceState writes it and onCreate
     * reads it back.
     */
    private final String managerKey = "MANGER";
    /**
     * Backing list handed to FileListAdapter. onFilesLoaded clears and refills it in place, so the
     * adapter keeps the same list reference.
     */
    private final List<SelectableFileItem> files = new ArrayList<>();
    /**
     * Descriptors of the checked rows, rebuilt by updateSelection. Bulk delete and action-mode
     * rename read from this list.
     */
    private final List<FileDescriptor2> selectedFiles = new ArrayList<>();
    /**
     * One callback instance is reused for every action mode this fragment starts; its active flag
     * tells user-initiated closes apart from programmatic ones.
     */
    private final ActionModeCallback actionModeCallback = new ActionModeCallback();
    private AppPreferences appPreferences;
    private FileListAdapter fileAdapter;
    private FileListBinding binding;
    /**
     * Package-visible because ConnectorStatusObserver updates this status bar through its owner
     * reference.
     */
    ButtonProgressBinding statusView;
    protected ConnectorViewModel connectorViewModel;
    private FileTransferViewModel listViewModel;
    private RemoteEventListener navigator;
    private ActionMode actionMode;
    /**
     * Set just before the header checkbox is unchecked from code, so its change listener consumes
     * that one event and does not run select-all on the adapter.
     */
    private boolean suppressCheckEvent = false;
    private UserPrefs preferences;
    private SortPopupWindow sortPopup;
    private EditModeController editController;
    /**
     * handleBackPress passes this to handleExit; while it is false, back presses go to the current
     * edit-mode handler.
     */
    private boolean forceExit = false;
    private boolean selectAllEnabled = false;
    protected ServerBean server;
    private Session session;
    /**
     * Operation code: 1 after a navigation request, 3 for new folder, 4 for delete, 5 for rename,
     * reset to 0 once operationObserver handles a result. The same codes select the toast text in
     * operationObserver.
     */
    private int opType = 0;
    /**
     * Starts true until the first listing reports otherwise; setAtRoot keeps transferState in
     * step.
     */
    private boolean atRoot = true;
    private LocalMenu transferMenu;
    private Menu menu;
    /**
     * Package-visible and set only by selectTargetObserver when the shared view type is 2.
     */
    boolean selectTargetMode = false;
    /**
     * Observable menu condition; changes to root, connection or save-path flags reach the options
     * menu through the observer added in onCreateOptionsMenu.
     */
    private final LocalMenu.MenuCondition transferState = new LocalMenu.MenuCondition();
    /**
     * onCreateOptionsMenu can run more than once, so this guard keeps a single observer on
     * transferState. Each run replaces transferMenu, and that one observer always updates the
     * newest menu.
     */
    private boolean menuObserverAdded = false;
    private FileTransferActivity hostActivity;
    /**
     * Replaced with the saved instance in onCreate after recreation, so every path request after a
     * rotation resumes from the saved location.
     */
    private FileBrowserState pathNavigator = new FileBrowserState();
    private SessionConfig sessionOption;
    private final String hideFragmentKey = "KEY_HIDE_FRAG";
    /**
     * Persisted across recreation so onViewStateRestored can hide the fragment again when a
     * history or settings screen was on top.
     */
    private boolean fragmentHidden = false;
    /**
     * Handler bound to the looper of the thread that creates the fragment; used to move LiveData
     * observer changes and menu updates onto that looper.
     */
    private final Handler mainHandler = new Handler();
    private final SessionStatusListener sessionListener = new SessionStatusListener();

    /**
     * Hides the top split view and this fragment while a history or settings fragment is shown in
     * top_container; showMainView undoes both when those screens return a result.
     */
    private void hideMainView() {
        log.trace("");
        View topView = getActivity().findViewById(R.id.topSplit);
        if (topView != null) {
            topView.setVisibility(View.GONE);
        }
        getActivity().getSupportFragmentManager().beginTransaction().hide(this).commit();
        fragmentHidden = true;
    }

    /**
     * Wires the header buttons, the file list and the select-all checkbox. It needs binding from
     * onCreateView and preferences from onCreate. editController is created last, but the
     * listeners only read it when they fire.
     */
    private void initViews() {
        sortPopup = new SortPopupWindow(getActivity(), preferences);
        sortPopup.setListener(this);
        sortPopup.setBackgroundDrawable(
                ResourcesCompat.getDrawable(getResources(), R.drawable.comm_roundcorner_box, null));

        // When the listing is not at the root, this button goes back to the home listing,
        // resetting the navigator.
        binding.moreButton.setOnClickListener(view -> {
            if (!isAtRoot()) {
                refreshFiles(true);
            }
        });

        binding.refreshLayout.setColorSchemeResources(R.color.topbar_background, R.color.topbar_background);
        // Pull-to-refresh marks a refresh on the navigator and then reloads the current request
        // path without going home.
        binding.refreshLayout.setOnRefreshListener(() -> {
            pathNavigator.refresh();
            refreshFiles(false);
        });

        // Tapping a parent segment of the breadcrumb goes up one level. Any result other than
        // PATH_PARENT is ignored, so nothing happens at the top.
        binding.subtitleText.setOnClickListener(v -> {
            if (pathNavigator.navigateToParent() == FileBrowserState.NavigationResult.PATH_PARENT) {
                refreshFiles(false);
            }
        });
        binding.dateText.setOnClickListener(v -> {
            if (pathNavigator.navigateToParent() == FileBrowserState.NavigationResult.PATH_PARENT) {
                refreshFiles(false);
            }
        });
        // Unlike the breadcrumb taps, the back button also handles PATH_HOME by resetting to the
        // home listing.
        binding.backButton.setOnClickListener(v -> {
            FileBrowserState.NavigationResult action = pathNavigator.navigateToParent();
            if (action == FileBrowserState.NavigationResult.PATH_PARENT) {
                refreshFiles(false);
            }else if (action == FileBrowserState.NavigationResult.PATH_HOME) {
                refreshFiles(true);
            }
        });

        fileAdapter = new FileListAdapter(getActivity(), files, this);
        binding.recyclerView.setAdapter(fileAdapter);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Row and overflow taps are ignored while a load is in progress. A row tap goes to the
        // current state handler: in normal mode it opens a folder, in edit mode it toggles the
        // row's checkbox.
        fileAdapter.setItemClickListener(v -> {
            int viewId = v.getId();
            if (viewId == R.id.listItem) {
                if (!binding.refreshLayout.isRefreshing()) {
                    editController.attach(v);
                }
            } else if (viewId == R.id.icOverflow) {
                if (!binding.refreshLayout.isRefreshing()) {
                    // The overflow menu acts on this row's own descriptor, so its dialogs are
                    // opened with useSelectedItem true and do not depend on the checked rows.
                    FileDescriptor2 task = ((SelectableFileItem) v.getTag()).getTask();
                    PopupMenu popup = new PopupMenu(this.getContext(), v);
                    //Getting the menu
                    popup.inflate(R.menu.sessionmenu_filetransfer);
                    popup.setOnMenuItemClickListener(item -> {
                        int menuId = item.getItemId();
                        if (menuId == R.id.sessionmenu_filetransfer_delete) {
                            showDeleteDialog(true, task);
                        } else if (menuId == R.id.sessionmenu_filetransfer_rename) {
                            showRenameDialog(true, task);
                        }
                        return true;
                    });
                    popup.show();
                }
            }
        });
        fileAdapter.setSelectionListener(new FileListAdapter.FileSelectionListener() {
            @Override
            public void onItemsChanged(List<SelectableFileItem> list) {
                List<FileDescriptor2> fileInfoList = new ArrayList<>();
                for (SelectableFileItem item : list) {
                    if (item.isSelected()) {
                        fileInfoList.add(item.getTask());
                    }
                }
                updateSelection(fileInfoList);
            }

            @Override
            public void onItemChecked(SelectableFileItem item, boolean checked) {
                // Unchecking one row while select-all is on clears the header checkbox.
                // suppressCheckEvent takes the checkbox's current state, so it is set only when
                // setChecked(false) will really fire the listener, which then consumes it. An
                // unchecked box fires nothing and the flag stays false.
                if (!checked && isSelectAll()) {
                    suppressCheckEvent = binding.checkBox.isChecked();
                    binding.checkBox.setChecked(false);
                    setSelectAll(false);
                }
            }
        });

        // A real user toggle selects or clears every row in the adapter; the adapter's selection
        // callback then rebuilds selectedFiles.
        binding.checkBox.setOnCheckedChangeListener((compoundButton, selected) -> {
            if (suppressCheckEvent) {
                suppressCheckEvent = false;
                return;
            }
            fileAdapter.selectAll(selected);
            fileAdapter.notifyDataSetChanged();
            suppressCheckEvent = false;
        });
        // Starts in NormalModeHandler, so rows open folders until a long press switches to edit
        // mode.
        editController = new EditModeController();
    }


    private boolean isAtRoot() {
        return atRoot;
    }

    private boolean isSelectAll() {
        return selectAllEnabled;
    }

    /**
     * Dialog fragments survive recreation, but their callbacks are plain object references that
     * are not restored. This rewires the same field instances onto any dialog found by tag. The
     * new-folder dialog has no negative listener to restore.
     */
    private void restoreDialogs(Bundle savedInstanceState) {
        log.trace("");
        if (savedInstanceState != null) {
            FragmentManager fm = getParentFragmentManager();
            DialogFragment fragmentDelete = (DialogFragment) fm.findFragmentByTag(DELETE_CONFIRM_TAG);
            if (fragmentDelete != null) {
                FileDeleteDialog deleteDialog = (FileDeleteDialog) fragmentDelete;
                deleteDialog.setCallback(deleteCallback);
                deleteDialog.setNegativeListener(deleteCancelListener);
            }

            DialogFragment fragmentRename = (DialogFragment) fm.findFragmentByTag(RENAME_CONFIRM_TAG);
            if (fragmentRename != null) {
                FileNameDialog renameDialog = (FileNameDialog) fragmentRename;
                renameDialog.setCallback(renameCallback);
                renameDialog.setNegativeListener(renameCancelListener);
            }

            DialogFragment fragmentNewFolder = (DialogFragment) fm.findFragmentByTag(NEW_FOLDER_TAG);
            if (fragmentNewFolder != null) {
                FileNameDialog newFolderDialog = (FileNameDialog) fragmentNewFolder;
                newFolderDialog.setCallback(newFolderCallback);
            }
        }
    }

    @UiThread
    private void updateSelection(@Nullable List<FileDescriptor2> fileInfos) {
        selectedFiles.clear();
        if (fileInfos != null) {
            selectedFiles.addAll(fileInfos);
        }
        int size = selectedFiles.size();
        // menu is the action-mode menu captured in onCreateActionMode, so it is null until edit
        // mode has started once.
        if (this.menu != null) {
            menu.findItem(R.id.sessionmenu_file_action_rename).setEnabled(size == 1);
            menu.findItem(R.id.sessionmenu_file_action_del).setEnabled(size > 0);
        }
        if (editController.isEditMode()) {
            listViewModel.setFileList(selectedFiles);

            if (navigator != null) {
                navigator.onStateChanged(selectedFiles.size());
            }
        }
    }

    private void setOpType(int opType) {
        this.opType = opType;
    }

    /**
     * Mirrors the flag into transferState, which in turn updates options-menu visibility through
     * its observer.
     */
    private void setAtRoot(boolean atRoot) {
        this.atRoot = atRoot;
        transferState.setRoot(atRoot);
    }

    private void setSelectAll(boolean enable) {
        this.selectAllEnabled = enable;
    }

    /**
     * Opens the create-folder name dialog unless one is already shown. The titles of the current
     * listing are passed as existing names for the dialog's conflict checks. It cannot be
     * cancelled by touching outside, so only its buttons close it.
     */
    private void showNewFolderDialog() {
        log.trace("");
        FragmentManager fm = getActivity().getSupportFragmentManager();
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(NEW_FOLDER_TAG);
        if (fragment != null) {
            //do not show the second new folder dialog
            return;
        }

        fragment = (DialogFragment) FileNameDialog.newInstance(
                new FileNameDialog.Args.Builder()
                        .setTitle(getString(R.string.filemanager_dialog_folder_title))
                        .setType(FileNameDialog.OperationType.CREATE_FILE)
                        .setPositiveText(getString(R.string.ok))
                        .setNegativeText(getString(R.string.cancel))
                        .setPassSelectedItem(false)
                        .setInitialName("New Folder")
                        .setSelectFullName(true)
                        .setExistingNames(selectedPaths())
                        .build());

        fragment.setCancelable(false);
        ((FileNameDialog) fragment).setCallback(newFolderCallback);
        showDialog(fragment, NEW_FOLDER_TAG);
    }

    /**
     * With useSelectedItem true, the dialog carries the single task and confirms through
     * onConfirmItem. With false, task is ignored and deleteCallback.onClick uses selectedFiles.
     */
    private void showDeleteDialog(boolean useSelectedItem, FileDescriptor2 task) {
        log.trace("");
        FragmentManager fm = getActivity().getSupportFragmentManager();
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(DELETE_CONFIRM_TAG);
        if (fragment != null) {
            //do not show the second delete dialog
            return;
        }

        fragment = (DialogFragment) FileDeleteDialog.newInstance(
                new FileDeleteDialog.Args.Builder()
                        .setTitle(getString(R.string.filemanager_dialog_delete_title))
                        .setPositiveText(getString(R.string.filemanager_dialog_delete_positive))
                        .setMessage(getString(R.string.ok))
                        .setNegativeText(getString(R.string.cancel))
                        .setPassSelectedItem(useSelectedItem)
                        .setItem(useSelectedItem? task: null).build());

        fragment.setCancelable(false);
        FileDeleteDialog deleteDialog = (FileDeleteDialog) fragment;
        deleteDialog.setCallback(deleteCallback);
        deleteDialog.setNegativeListener(deleteCancelListener);
        showDialog(fragment, DELETE_CONFIRM_TAG);
    }

    /**
     * Checks the tag again as a last guard. Any exception from show is logged and the dialog is
     * dropped; DialogFragment.show can throw once the host's state has been saved.
     */
    private void showDialog(DialogFragment fragment, final String tag) {
        log.trace("tag:{}", tag);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
        if (dialog != null) {
            log.trace("tag:{} already in stack", tag);
            return;
        }
        try {
            fragment.show(fm, tag);
        } catch (Exception e) {
            log.warn("Exception:\n",e);
        }
    }

    @UiThread
    private void onFilesLoaded(List<FileDescriptor2> files, boolean atRoot) {
        setAtRoot(atRoot);
        this.files.clear();
        if (files != null) {
            this.files.addAll(toItems(files));
        }

        binding.refreshLayout.setRefreshing(false);
        refreshView();
    }

    @UiThread
    private void onLoadError(int error) {
        binding.refreshLayout.setRefreshing(false);
        FileBrowserState.Navigation navigation = pathNavigator.getNavigation();
        pathNavigator.clearNavigation();
        if ( error == 2 ) {
            if ((navigation == FileBrowserState.Navigation.REFRESH)
                    || navigation == FileBrowserState.Navigation.PARENT
                    || navigation == FileBrowserState.Navigation.BACK) {
                refreshFiles(true);
            } else if (navigation != FileBrowserState.Navigation.NONE) {
                pathNavigator.refresh();
                refreshFiles(false);
            }
        } else {
            pathNavigator.refresh();
            pathNavigator.clearNavigation();
        }
    }

    /**
     * Reverses hideMainView. It is reached from onActivityResult when the settings or history
     * fragment reports back.
     */
    private void showMainView() {
        log.trace("");
        View topView = getActivity().findViewById(R.id.topSplit);
        if (topView != null) {
            topView.setVisibility(View.VISIBLE);
        }
        getActivity().getSupportFragmentManager().beginTransaction().show(this).commit();
        fragmentHidden = false;
    }

    /**
     * When useSelectedItem is false, task is ignored and the first checked item is renamed. Action
     * mode enables rename only when exactly one item is checked, so index 0 exists. Folders get
     * their whole name preselected.
     */
    private void showRenameDialog(final boolean useSelectedItem, final FileDescriptor2 task) {
        log.trace("");
        FragmentManager fm = getActivity().getSupportFragmentManager();
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(RENAME_CONFIRM_TAG);
        if (fragment != null) {
            //do not show the second rename dialog
            return;
        }
        FileDescriptor2 itemToBeRename = task;
        if (!useSelectedItem) {
            itemToBeRename = selectedFiles.get(0);
        }
        fragment = (DialogFragment) FileNameDialog.newInstance(
                new FileNameDialog.Args.Builder()
                        .setTitle(getString(R.string.filemanager_dialog_rename_title))
                        .setType(FileNameDialog.OperationType.RENAME_FILE)
                        .setPositiveText(getString(R.string.ok))
                        .setNegativeText(getString(R.string.cancel))
                        .setPassSelectedItem(useSelectedItem)
                        .setItem(itemToBeRename)
                        .setInitialName(itemToBeRename.getTitle())
                        .setSelectFullName(itemToBeRename.folder)
                        .setExistingNames(selectedPaths())
                        .build());

        fragment.setCancelable(false);
        FileNameDialog renameDialog = (FileNameDialog) fragment;
        renameDialog.setCallback(renameCallback);
        renameDialog.setNegativeListener(renameCancelListener);
        showDialog(fragment, RENAME_CONFIRM_TAG);
    }

    /**
     * The callback is deactivated first, so a close started by the user (done or back) runs
     * onDestroyActionMode with active false and leaves edit mode.
     */
    private void startActionMode() {
        actionModeCallback.deactivate();
        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(
                actionModeCallback);
    }

    private void detachSession(@Nullable Session session) {
        // Observer removal is posted to the handler because LiveData's removeObserver must run on
        // the main thread.
        log.trace("");
        mainHandler.post(() -> {
            if (session != null) {
                TransferStatusViewModel tx = this.session.getTask().getViewModel();
                tx.getTransferStatus().removeObserver(fileListObserver);
                tx.getMessage().removeObserver(messageObserver);
                tx.getFileList().removeObserver(operationObserver);
            }
        });
    }

    private void refreshView() {
        // The request path becomes the working path only here, after a successful load, so a
        // failed request leaves the last good working path in place.
        pathNavigator.setWorkingPath(pathNavigator.getRequestPath());

        boolean selectTarget = isSelectTargetMode();
        if (isAtRoot()) {
            binding.titleText.setText(getString(R.string.filemanager_title_reference));
            binding.titleText.setVisibility(View.VISIBLE);
            binding.subtitleText.setVisibility(View.GONE);
            binding.dateText.setVisibility(View.GONE);
            binding.iconPrimary.setVisibility(View.GONE);
            binding.iconSecondary.setVisibility(View.GONE);
            binding.iconBadge.setVisibility(View.GONE);
            binding.backButton.setVisibility(View.GONE);
            binding.moreButton.setVisibility(View.GONE);
            // In select-target mode a visible fragment reports the newly loaded working path to
            // the host, with true at the root and false elsewhere.
            if (selectTarget) {
                if (!isHidden()) {
                    navigator.onAuthResult(pathNavigator.getWorkingPath(), true);
                }
            }
        } else {
            binding.backButton.setVisibility(pathNavigator.canNavigateToParent() ?
                    View.VISIBLE : View.GONE);
            binding.moreButton.setVisibility(View.VISIBLE);
            if (selectTarget) {
                if (!isHidden()) {
                    navigator.onAuthResult(pathNavigator.getWorkingPath(), false);
                }
            }
        }


        // The breadcrumb is skipped for an empty working path, such as at the home listing, where
        // the title text set above is used instead.
        if (!TextUtils.isEmpty(pathNavigator.getWorkingPath())) {
            updateBreadcrumb(pathNavigator.getWorkingPath());
        }
        List<SelectableFileItem> items = new ArrayList<>();
        for (SelectableFileItem item : files) {
            items.add(item);
        }
        // Re-reads the sort preferences on each load, so a change made through the popup also
        // applies to later listings.
        FileSortType sortType = preferences.getSortType();
        FileSortOrder sortOrder = preferences.getSortOrder();
        FileComparator fileComparator = new FileComparator(sortType, sortOrder);

        fileAdapter.setSortStrategy(fileComparator);
        fileAdapter.sortItems();
    }

    private void setControlsEnabled(boolean enabled) {
        // Each control receives the inverse of the argument: edit mode passes true to lock header
        // navigation, and normal mode passes false to unlock it.
        binding.moreButton.setEnabled(!enabled);
        binding.titleText.setEnabled(!enabled);
        binding.subtitleText.setEnabled(!enabled);
        binding.dateText.setEnabled(!enabled);
        binding.backButton.setEnabled(!enabled);
        binding.iconPrimary.setEnabled(!enabled);
        binding.iconSecondary.setEnabled(!enabled);
        binding.iconBadge.setEnabled(!enabled);
    }

    private void updateBreadcrumb(String path) {
        // For macServerType 5 the delimiter is the regex text for one backslash, because
        // String.split takes a regex. Example with "/": path "/home/u" splits into ["", "home",
        // "u"], rootName "" becomes "/", subPath is "home/u/", which splits into ["home", "u"], so
        // the title is "u", the subtitle "home" and the date text "/".
        String delimiter = "/";
        if (server.macServerType == 5) {
            delimiter = "\\\\";
        }
        // The delimiter appended here may be the two-character regex text, but split drops
        // trailing empty pieces, so the extra character never becomes a segment. Example: "C:\a\b"
        // gives rootName "C:", and the subPath "a\b" plus the suffix still splits into ["a", "b"].
        String fullPath = path + delimiter;
        // This splits the request path while fullPath comes from the path argument. refreshView
        // sets the working path equal to the request path just before calling here, so the prefix
        // length lines up.
        String[] split = pathNavigator.getRequestPath().split(delimiter);
        String rootName = "";
        if (split.length > 0) {
            rootName = split[0];
        }
        String subPath = fullPath.substring(rootName.length() + 1);
        if (TextUtils.isEmpty(rootName)) {
            rootName = delimiter;
        }
        split = subPath.split(delimiter);
        // Zero pieces happens for a bare root: path "/" gives "//", the substring "/" splits to
        // nothing, and the title shows "/".
        if (split.length == 0) {
            binding.titleText.setText(rootName);
            binding.titleText.setVisibility(View.VISIBLE);
            binding.subtitleText.setVisibility(View.GONE);
            binding.dateText.setVisibility(View.GONE);
            binding.iconPrimary.setVisibility(View.VISIBLE);
            binding.iconSecondary.setVisibility(View.GONE);
            binding.iconBadge.setVisibility(View.GONE);
        } else if(split.length == 1) {
            if (split[0].isEmpty()) {
                binding.titleText.setText(rootName);
                binding.titleText.setVisibility(View.VISIBLE);
                binding.subtitleText.setVisibility(View.GONE);
                binding.dateText.setVisibility(View.GONE);
                binding.iconPrimary.setVisibility(View.VISIBLE);
                binding.iconSecondary.setVisibility(View.GONE);
                binding.iconBadge.setVisibility(View.GONE);
            } else {
                binding.titleText.setText(split[0]);
                binding.subtitleText.setText(rootName);
                binding.titleText.setVisibility(View.VISIBLE);
                binding.subtitleText.setVisibility(View.VISIBLE);
                binding.dateText.setVisibility(View.GONE);
                binding.iconPrimary.setVisibility(View.VISIBLE);
                binding.iconSecondary.setVisibility(View.VISIBLE);
                binding.iconBadge.setVisibility(View.GONE);
            }
        } else if(split.length == 2) {
            binding.titleText.setText(split[1]);
            binding.subtitleText.setText(split[0]);
            binding.dateText.setText(rootName);
            binding.titleText.setVisibility(View.VISIBLE);
            binding.subtitleText.setVisibility(View.VISIBLE);
            binding.dateText.setVisibility(View.VISIBLE);
            binding.iconPrimary.setVisibility(View.VISIBLE);
            binding.iconSecondary.setVisibility(View.VISIBLE);
            binding.iconBadge.setVisibility(View.VISIBLE);
        } else {
            binding.titleText.setText(split[split.length-1]);
            binding.subtitleText.setText(split[split.length-2]);
            binding.dateText.setText(split[split.length-3]);
            binding.titleText.setVisibility(View.VISIBLE);
            binding.subtitleText.setVisibility(View.VISIBLE);
            binding.dateText.setVisibility(View.VISIBLE);
            binding.iconPrimary.setVisibility(View.VISIBLE);
            binding.iconSecondary.setVisibility(View.VISIBLE);
            binding.iconBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Kept as fields so that restoreDialogs can attach the same instance to a recreated dialog.
     */
    private final DialogInterface.OnClickListener deleteCancelListener = (dialogInterface, i) -> {
        //Do nothing when user click cancel
    };

    private final FileDeleteDialog.DeleteCallback deleteCallback = new FileDeleteDialog.DeleteCallback() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog can outlive the session. Without an attached session the confirm is
            // logged and dropped.
            if (session == null) {
                log.warn("Session not bind or already stopped");
                return;
            }
            setOpType(4);
            // The selection is copied because operationObserver later clears selectedFiles through
            // updateSelection while the request may still be pending.
            List<FileDescriptor2> list = new ArrayList<>();
            list.addAll(selectedFiles);
            session.getTask().getViewModel().uploadFiles(list);
        }

        @Override
        public void onConfirmItem(DialogInterface dialog, int which, FileDescriptor2 task) {
            if (session == null) {
                log.warn("Session not bind or already stopped");
                return;
            }
            setOpType(4);
            List<FileDescriptor2> list = new ArrayList<>();
            list.add(task);
            session.getTask().getViewModel().uploadFiles(list);
        }
    };

    private final DialogInterface.OnClickListener renameCancelListener = (dialogInterface, i) -> {
        //Do nothing when user click cancel
    };

    /**
     * Both confirm paths set opType 5 and read the text from the dialog's nameInput view, trimmed.
     * onClick renames the first checked item, while onConfirm renames the row the dialog was built
     * for.
     */
    private final FileNameDialog.Callback renameCallback = new FileNameDialog.Callback() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (session == null) {
                log.warn("Session not bind or already stopped");
                return;
            }
            setOpType(5);
            EditText nameInput = (EditText) ((AlertDialog) dialog).findViewById(R.id.nameInput);
            // Skipped when the view is missing or nothing is checked, such as when the selection
            // was cleared while the dialog was open.
            if (nameInput != null && selectedFiles.size() > 0) {
                String newName = nameInput.getText().toString().trim();
                FileDescriptor2 fileInfoBase = selectedFiles.get(0);
                session.getTask().getViewModel().renameFile(fileInfoBase, newName);
            }
        }

        @Override
        public void onConfirm(DialogInterface dialog, int which, FileDescriptor2 task) {
            if (session == null) {
                log.warn("Session not bind or already stopped");
                return;
            }
            setOpType(5);
            EditText nameInput = (EditText) ((AlertDialog) dialog).findViewById(R.id.nameInput);
            if (nameInput != null) {
                String newName = nameInput.getText().toString().trim();
                session.getTask().getViewModel().renameFile(task, newName);
            }
        }
    };

    private final FileNameDialog.Callback newFolderCallback = new FileNameDialog.Callback() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (session == null) {
                log.warn("Session not bind or already stopped");
                return;
            }
            // The new path joins the request path and the trimmed name with a single separator, a
            // backslash with mode 1 for macServerType 5. Example: request "/data" and name "x"
            // give "/data/x".
            setOpType(3);
            EditText nameInput = (EditText) ((AlertDialog) dialog).findViewById(R.id.nameInput);
            String name = nameInput.getText().toString().trim();
            int type = 0;
            String delimiter = "/";
            if (server.macServerType == 5) {
                type = 1;
                delimiter = "\\";
            }
            FileDescriptor2 task = new FileDescriptor2.Builder()
                    .setVisible(false)
                    .setPath(pathNavigator.getRequestPath() + delimiter + name)
                    .setName(name)
                    .setMode(type)
                    .build();
            session.getTask().getViewModel().deleteFile(task);
        }

        // Left empty because the new-folder dialog is built with setPassSelectedItem(false), so
        // only onClick is used.
        @Override
        public void onConfirm(DialogInterface dialog, int which, FileDescriptor2 fileInfoBase) {

        }
    };

    private final ServiceConnectionCallback serviceConnection = new ServiceConnectionCallback();
    /**
     * Only SUCCESS counts as connected; every other status, including a running connection, marks
     * the menu condition as disconnected.
     */
    private final Observer<ConnectResource<ConnectResult>> connectorObserver = resource -> {
        if (resource == null) {
            return;
        }
        switch (resource.status) {
            case SUCCESS:
                transferState.setConnected(true);
                break;
            default:
                transferState.setConnected(false);
                break;
        }
    };

    private final FileNameConflictResolver.ResolverFactory conflictStrategyFactory
            = new FileNameConflictResolver.ResolverFactory() {
        @Override
        public FileNameConflictResolver create(int code) {
            FileNameConflictResolver strategy;
            switch (code) {
                case 0:
                    strategy = new NoOpConflictResolver();
                    break;
                case 1:
                    strategy = new IncrementalConflictResolver();
                    break;
                default:
                    throw new IllegalArgumentException("Filename Conflict Strategy:" + code
                            + " not support");
            }
            return strategy;
        }
    };

    private void attachSession(@Nullable Session session) {
        // The session field is set immediately, so callbacks that check for null work at once.
        // Observer registration and the first load are posted, because observeForever must run on
        // the main thread.
        log.trace("");
        this.session = session;
        mainHandler.post(() -> {
            if (session != null) {
                TransferStatusViewModel tx = this.session.getTask().getViewModel();
                tx.getTransferStatus().observeForever(fileListObserver);
                tx.getMessage().observeForever(messageObserver);
                tx.getFileList().observeForever(operationObserver);
                refreshFiles(false);
            }
        });
    }
    /**
     * Wraps each descriptor in a new SelectableFileItem, so every reload starts with no rows
     * checked. A null list gives an empty result.
     */
    private ArrayList<SelectableFileItem> toItems(
                @Nullable List<FileDescriptor2> fileInfos) {
        ArrayList<SelectableFileItem> items = new ArrayList<>();
        if (fileInfos != null) {
            for (FileDescriptor2 task : fileInfos) {
                items.add(new SelectableFileItem(task));
            }
        }
        return items;
    }

    /**
     * The args are stored in the arguments bundle so the framework can recreate the fragment;
     * onCreate reads them back with FileManagerArgs.fromBundle.
     */
    public static Fragment newInstance(@NonNull FileManagerArgs args) {
        Fragment fragment = new FileManagerFragment2();
        Bundle bundle = new Bundle();
        args.saveToBundle(bundle);
        fragment.setArguments(bundle);
        return fragment;
    }


    private final Observer<FileResult<TransferState>> fileListObserver =
            new Observer<FileResult<TransferState>>() {
        @Override
        public void onChanged(FileResult<TransferState> resource) {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case START:
                    binding.refreshLayout.setRefreshing(true);
                    break;
                case ERROR:
                    onLoadError(resource.data.error);
                    break;
                case SUCCESS:
                    onFilesLoaded(resource.data.files, resource.data.root);
                    break;
            }
        }
    };

    private final Observer<String> messageObserver = new Observer<String>() {
        @Override
        public void onChanged(String msg) {
            TextUtils.isEmpty(msg);
        }
    };

    private final Observer<FileResult<FileEntries>> operationObserver = new Observer<FileResult<FileEntries>>() {
        @Override
        public void onChanged(FileResult<FileEntries> resource) {
            // START is ignored, so the toast and reload happen once per finished operation. The
            // result's own opType picks the message pair, with SUCCESS choosing the success text
            // and any other status the failure text.
            if (resource == null) {
                return;
            }

            FileResult.ResourceStatus status = resource.status;
            if (status == FileResult.ResourceStatus.START) {
                return;
            }
            int opType = resource.data.opType;
            String msg = "";
            switch (opType) {
                case 5:
                    msg = getString( (status == FileResult.ResourceStatus.SUCCESS) ?
                            R.string.file_rename_success :
                            R.string.file_rename_fail);
                    break;
                case 3:
                    msg = getString( (status == FileResult.ResourceStatus.SUCCESS) ?
                            R.string.file_create_folder_success :
                            R.string.file_create_folder_fail);
                    break;
                case 4:
                    msg = getString( (status == FileResult.ResourceStatus.SUCCESS) ?
                            R.string.file_delete_success :
                            R.string.file_delete_fail);
                    break;
                // An unknown code leaves msg empty, so only the log entry marks it and no toast is
                // shown.
                default:
                    log.warn("Unsupported opType:{}", resource.data.opType);
                    break;
            }

            boolean hasMsg = !TextUtils.isEmpty(msg);
            if (hasMsg) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
            // Every finished operation clears the selection, resets opType and reloads the current
            // path, so renamed, deleted or created entries appear. The session view model's file
            // list is then set to null.
            updateSelection(null);
            setOpType(0);
            pathNavigator.refresh();
            refreshFiles(false);
            if (session != null) {
                session.getTask().getViewModel().setFileList(null);
            }
        }
    };

    /**
     * Holds an explicit owner reference and updates the status bar for running, failed and
     * cancelled connections.
     */
    private final Observer<ConnectResource<ConnectResult>> connectorStatusObserver = new ConnectorStatusObserver(this);

    private final Observer<Boolean> editModeObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean toEdit) {
            // Reacts to the shared transfer-enabled flag. False always returns to normal mode, and
            // true enters edit mode only when the shared view type is 2. A null value or unset
            // view type does nothing. EditModeHandler.apply sets both values itself, and onToggle
            // ignores a switch to the mode already active.
            if (toEdit == null) {
                return;
            }

            Integer type = listViewModel.getViewType().getValue();
            log.trace("editModeObs enable:{}, fragType:{}", toEdit, type);
            if (type == null) {
                return;
            } else {
                if (!toEdit) {
                    editController.onToggle(false);
                    return;
                }
                if (2 == type) {
                    editController.onToggle(true);
                    return;
                }
            }
        }
    };

    private final Observer<Boolean> noOpObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean aBoolean) {

        }
    };

    private final Observer<Boolean> selectTargetObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean selectTarget) {
            // Reacts to the shared edit-enabled flag. With view type 2 it stores select-target
            // mode and the save-path menu condition, and a visible fragment reports its current
            // path. With any other type, true closes the action mode and false reopens it if edit
            // mode is still on.
            if (selectTarget == null) {
                return;
            }
            Integer type = listViewModel.getViewType().getValue();
            log.trace("selectTargetModeObs enable:{}, fragType:{}", selectTarget, type);
            if (type == null) {
                return;
            } else {
                if (2 == type){
                    selectTargetMode = selectTarget;
                    transferState.setSavePath(selectTarget);
                    if (selectTarget) {
                        if (!isHidden()) {
                            navigator.onAuthResult(
                                    pathNavigator.getWorkingPath(),
                                    isAtRoot());
                        }
                    }
                } else {
                    if (selectTarget) {
                        finishActionMode();
                    } else {
                        if (editController.isEditMode()) {
                            startActionMode();
                        }
                    }
                }
            }
        }
    };

    /**
     * Returns whether the back press was consumed. A forced exit is never consumed; otherwise the
     * current state handler decides, either leaving edit mode or stepping back in the path
     * history.
     */
    private boolean handleExit(boolean force) {
        log.trace("forceExit:{}", force);
        if (force) {
            return false;
        } else {
            return editController.isActive();
        }
    }

    /**
     * Marking the callback active first keeps onDestroyActionMode from toggling edit mode, because
     * this close is programmatic.
     */
    private void finishActionMode() {
        if (actionMode != null) {
            actionModeCallback.activate();
            actionMode.finish();
        }
    }

    private int getOpType() {
        return opType;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 100 and 101 are the target codes set on the settings and history
        // fragments; either result brings back the view hidden by hideMainView.
        switch (requestCode) {
            case 100:
            case 101:
                showMainView();
                break;
        }
    }

    boolean isSelectTargetMode() {
        return selectTargetMode;
    }

    /**
     * The host must be a FileTransferActivity, or the cast throws. The same object serves as
     * navigator for state callbacks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (FileTransferActivity) context;
        navigator = hostActivity;
    }

    /**
     * A missing target activity is reported with a short toast instead of an exception.
     */
    public void startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(getActivity(), getString(R.string.checkui_devicesnotwork_text), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        log.trace("");
        super.onCreate(savedInstanceState);
        RemoteApp app = (RemoteApp) getContext().getApplicationContext();
        appPreferences = app.getAppPrefs();
        AccountItem account = app.getSettings();
        if (account == null) {
            app.startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }
        preferences = new UserPrefs(getActivity().getApplicationContext(), account);
        FileManagerArgs args = FileManagerArgs.fromBundle(getArguments());
        server = args.server;
        sessionOption = args.sessionOption;
        if (savedInstanceState != null) {
            pathNavigator = (FileBrowserState) savedInstanceState.getSerializable(managerKey);
            if (pathNavigator == null) {
                pathNavigator = new FileBrowserState();
            }
            if (savedInstanceState.containsKey(hideFragmentKey)) {
                fragmentHidden = savedInstanceState.getBoolean(hideFragmentKey);
            }
            restoreDialogs(savedInstanceState);
        }
        if (server.macServerType == 5) {
            pathNavigator.setFsType(1);
        }

        // Both view models are scoped to the activity, so sibling fragments share the edit,
        // transfer and view-type state observed here.
        connectorViewModel = new ViewModelProvider(getActivity(), new app.proxy.ViewModelFactory(getActivity().getApplicationContext()))
                .get(ConnectorViewModel.class);
        listViewModel = new ViewModelProvider(getActivity(), new AppViewModelFactory()).get(FileTransferViewModel.class);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        log.trace("");
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sessionmenu_file, menu);
        transferMenu = new LocalMenu(menu);
        if (menuObserverAdded) {
            return;
        }
        menuObserverAdded = true;
        transferState.addObserver((o, args) -> {
            // The condition can change on any thread. Updates are applied directly on the main
            // thread and otherwise posted to the handler, and transferMenu is checked again when
            // the post runs.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                if (transferMenu == null) {
                    return;
                }
                transferMenu.updateVisibility((LocalMenu.MenuCondition)o);
            } else {
                mainHandler.post(() -> {
                    if (transferMenu == null) {
                        return;
                    }
                    transferMenu.updateVisibility((LocalMenu.MenuCondition)o);
                });
            }
        });

    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        log.trace("");
        View view = inflater.inflate(R.layout.filemanage_container, container, false);
        setHasOptionsMenu(true);
        binding = FileListBinding.bind(view.findViewById(R.id.file_browse_main));
        initViews();
        statusView = ButtonProgressBinding.bind(view.findViewById(R.id.status));
        if (session != null) {
            refreshFiles(false);
        }
        return view;
    }

    void refreshFiles(boolean backToHome) {
        // An empty request path or backToHome leads to the home listing, and only backToHome
        // resets the navigator first. Example: request "/a" with false reloads "/a"; request ""
        // with false goes home without a reset.
        if (TextUtils.isEmpty(pathNavigator.getRequestPath()) || backToHome) {
            if (backToHome) {
                pathNavigator.reset();
            }
            navigateToHome();
        } else {
            navigateToPath(pathNavigator.getRequestPath());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isSelectTargetMode()) {
            refreshFiles(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.sessionmenu_file_refreshFiles) {
            pathNavigator.refresh();
            refreshFiles(false);
        } else if (id == R.id.sessionmenu_file_addDir) {
            showNewFolderDialog();
        } else if (id == R.id.sessionmenu_file_action_up) {
            if (!isAtRoot()) {
                // In normal mode isActive steps back through the path history, so this acts as an
                // up action. In edit mode it leaves edit mode instead.
                editController.isActive();
            }
        } else if(id == R.id.sessionmenu_file_action_sort) {
            // With right gravity the x offset is measured from the window's right edge: decor
            // width minus anchor width minus anchor left. Example: 1080 − 120 − 900 = 60, which
            // lines up the popup's right edge with the anchor's right edge at 1020. y is the
            // anchor's bottom, so the popup opens just below the icon.
            int location[] = {0,0};
            getActivity().findViewById(R.id.sessionmenu_file_action_sort).getLocationInWindow(location);
            sortPopup.showAtLocation((View) getActivity().findViewById(R.id.sessionmenu_file_action_sort),
                    Gravity.TOP | Gravity.RIGHT,
                    getActivity().getWindow().getDecorView().getWidth() -
                            getActivity().findViewById(R.id.sessionmenu_file_action_sort).getWidth() - location[0],
                    getActivity().findViewById(R.id.sessionmenu_file_action_sort).getHeight() + location[1]
            );

        } else if (id == android.R.id.home) {
            navigator.onRetry();
        } else if (id == R.id.sessionmenu_file_disconnect) {
            ((FileTransferActivity) getActivity()).exitOrQuit();
        } else if (id == R.id.sessionmenu_file_screen) {
            // Copied to a local first because onDetach can null the field. The new session reuses
            // the current session options with mode 0 for the screen session or 2 for chat, and
            // this activity then finishes.
            FileTransferActivity hostActivity = this.hostActivity;
            if (hostActivity != null) {
                SessionConfig option = hostActivity.buildSessionOption(
                        0, sessionOption);
                SessionSingleActivity.launchSession(getContext(), server, option);
                getActivity().finish();
            } else {
                log.warn("FileTransferActivity already detached, skip to start a new session");
            }
        } else if (id == R.id.sessionmenu_file_chat) {
            FileTransferActivity hostActivity = this.hostActivity;
            if (hostActivity != null) {
                SessionConfig option = hostActivity.buildSessionOption(
                        2, sessionOption);
                ChatActivity.start(getContext(), server, option);
                getActivity().finish();
            } else {
                log.warn("FileTransferActivity already detached, skip to start a new session");
            }
        } else if (id == R.id.sessionmenu_file_action_history) {
            // The history fragment is added only once per tag, over top_container, with a
            // back-stack entry. Its target code 101 makes onActivityResult show this view again.
            if (server != null) {
                String fragTag = "HISTORY";
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FileTransferFragment fileFragment = (FileTransferFragment) fm.findFragmentByTag(fragTag);
                if (fileFragment == null) {
                    fileFragment = (FileTransferFragment) FileTransferFragment.newInstance(
                            new FileTransferFragment.Args.Builder()
                                    .setUuid(server.getUuid()).build());
                    fileFragment.setTargetFragment(this, 101);
                    FragmentTransaction transaction = fm.beginTransaction();
                    hideMainView();
                    transaction.add(R.id.top_container, fileFragment, fragTag)
                            .addToBackStack(null)
                            .commit();
                }
            }
        } else if (id == R.id.sessionmenu_file_setting) {
            String settingTag = "SETTING";
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FileRemoteSettingsFragment fileFragment = (FileRemoteSettingsFragment) fm.findFragmentByTag(settingTag);
            if (fileFragment == null) {
                fileFragment = FileRemoteSettingsFragment.newInstance();
                fileFragment.setTargetFragment(this, 100);
                FragmentTransaction transaction = fm.beginTransaction();
                hideMainView();
                transaction.add(R.id.top_container, fileFragment, settingTag)
                        .addToBackStack(null)
                        .commit();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        log.trace("");
        super.onPause();
        if (session != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        connectorViewModel.get().removeObserver(connectorObserver);
        connectorViewModel.get().removeObserver(connectorStatusObserver);
        listViewModel.getTransferEnabled().removeObserver(editModeObserver);
        listViewModel.getEditEnabled().removeObserver(selectTargetObserver);
        listViewModel.getSelectAllEnabled().removeObserver(noOpObserver);
    }

    @Override
    public boolean handleBackPress() {
        log.trace("");
        return handleExit(forceExit);
    }

    @Override
    public void clearSelection() {
        if (session == null) {
            log.warn("Session not bind or already stopped");
            return;
        }

        final String path = pathNavigator.getWorkingPath();
        final List<FileDescriptor2> fileList = listViewModel.getFileList().getValue();
        ArrayList<String> existNames = selectedPaths();

        int duplicate = appPreferences.getSameNameRule(getContext());
        FileNameConflictResolver conflictResolver = conflictStrategyFactory.create(duplicate);

        String delimiter = "/";
        int type = 0;
        if (5 == server.macServerType) {
            delimiter = "\\";
            type = 1;
        }
        for (FileDescriptor2 task : fileList) {
            String destFileName = conflictResolver.generateUniqueNameFromList(
                    task.getTitle(), existNames);
            FileDescriptor2 destTask = new FileDescriptor2.Builder()
                    .setVisible(false)
                    .setPath(path + delimiter + destFileName)
                    .setName(destFileName)
                    .setMode(type).build();
            session.getTask().getFileViewModel().addUpload(task, destTask);
        }
        navigator.onSessionEnded();
    }

    @Override
    public void onResume() {
        log.trace("");
        super.onResume();
        connectorViewModel.get().observeForever(connectorObserver);
        connectorViewModel.get().observeForever(connectorStatusObserver);
        listViewModel.getTransferEnabled().observeForever(editModeObserver);
        listViewModel.getEditEnabled().observeForever(selectTargetObserver);
        listViewModel.getSelectAllEnabled().observeForever(noOpObserver);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(managerKey, pathNavigator);
        outState.putBoolean(hideFragmentKey, fragmentHidden);
    }

    @Override
    public void onStart() {
        log.trace("");
        super.onStart();
        serviceConnection.bind(getContext());
        serviceConnection.doCloudStart();
    }

    @Override
    public void onStop() {
        log.trace("");
        super.onStop();
        try {
            serviceConnection.unbind(getContext());
        } catch (IllegalArgumentException exception) {
            log.warn("Exception:\n",exception);
        }
    }

    @Override
    public void onSortChanged() {

        FileSortType sortType = preferences.getSortType();
        FileSortOrder sortOrder = preferences.getSortOrder();
        FileComparator fileComparator = new FileComparator(sortType, sortOrder);
        fileAdapter.setSortStrategy(fileComparator);
        fileAdapter.sortItems();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (fragmentHidden) {
            hideMainView();
        }
    }

    @Override
    public void onItemAttached(View view, TransferTask item) {

    }

    @Override
    public void onItemChanged(View v, int adapterPosition) {
        if (!(isAtRoot() || isSelectTargetMode())) {
            editController.update(v, adapterPosition);
        }
    }

    @Override
    public void onShowHiddenChanged(boolean isVisible) {
    }

    @Override
    public void onSelectTarget() {
        log.trace("");
    }

    @Override
    public void onCancelTarget() {
        log.trace("");
    }

    /**
     * Tracks whether the fragment finished the action mode itself. Only a close it did not start,
     * with active false, returns the fragment to normal mode.
     */
    class ActionModeCallback implements androidx.appcompat.view.ActionMode.Callback {
        // true when the fragment itself finishes the action mode, so edit mode is kept
        private boolean active = true;

        private void activate() {
            active = true;
        }

        private void deactivate() {
            active = false;
        }

        @Override
        public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.actionmode_file, menu);
            FileManagerFragment2.this.menu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
            if (binding.refreshLayout.isRefreshing()) {
                return false;
            }
            int id = item.getItemId();
            if (id == R.id.sessionmenu_file_action_rename) {
                showRenameDialog(false, null);
            } else if (id == R.id.sessionmenu_file_action_del) {
                showDeleteDialog(false, null);
            } else if (id == R.id.sessionmenu_file_action_selectall) {
                fileAdapter.selectAll(!isSelectAll());
                fileAdapter.notifyDataSetChanged();
                setSelectAll(!selectAllEnabled);
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
            log.trace("");
            if (!active) {
                editController.onToggle(false);
            }
        }
    }

    private ArrayList<String> selectedPaths() {
        // Collects the title of every row in the current listing, checked or not, for the dialogs'
        // name checks and for conflict resolution in clearSelection.
        final ArrayList<String> list = new ArrayList<>();
        for(SelectableFileItem item : files) {
            list.add(item.getTask().getTitle());
        }
        return list;
    }
    void navigateToPath(@Nullable String pathName) {
        // Skipped with a warning when no session is attached yet; attachSession calls refreshFiles
        // again once the session arrives. Results come back through the session view model's
        // observers.
        log.trace("");
        if (session == null) {
            log.warn("Session not bind or already stopped");
            return;
        }
        session.getTask().getViewModel().cancelTransfer(pathName);
        setOpType(1);
    }

    void navigateToHome() {
        // Same session guard as navigateToPath. The request carries no path, and opType is set to
        // 1.
        log.trace("");
        if (session == null) {
            log.warn("Session not bind or already stopped");
            return;
        }
        session.getTask().getViewModel().deleteFiles(null);
        setOpType(1);
    }

    /**
     * Swaps between the normal and edit handlers. onToggle switches only when the target type
     * differs from the current state, so repeated toggles do not run the handler's setup again.
     */
    private class EditModeController extends FileViewStateHolder {
        public EditModeController() {
            setState(new NormalModeHandler());
        }

        @Override
        protected void onToggle(boolean toEdit) {
            log.trace("inEditMode:{}", toEdit);
            if (toEdit) {
                if (!(state instanceof EditModeHandler)) {
                    setState(new EditModeHandler());
                }
            } else {
                if (!(state instanceof NormalModeHandler)) {
                    setState(new NormalModeHandler());
                }
            }
        }

        public boolean isEditMode() {
            return (state instanceof EditModeHandler);
        }

        private class EditModeHandler implements FileViewState {

            @Override
            public void apply() {
                log.debug("");
                startActionMode();
                fileAdapter.setShowCheckBox(true);
                fileAdapter.notifyDataSetChanged();
                updateSelection(null);
                fileAdapter.selectAll(false);
                binding.checkBox.setChecked(false);
                setControlsEnabled(true);
                navigator.onNetworkChanged(true);
                listViewModel.setTransferEnabled(true);
                listViewModel.setViewType(2);
            }

            @Override
            public void reset() {

            }

            @Override
            public void update(View view, int pos) {

            }

            @Override
            public void attach(View view) {
                CheckBox checkBox = view.findViewById(R.id.checkBox);
                if (checkBox != null) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }

            @Override
            public void detach() {
                log.debug("");
                updateSelection(null);
                listViewModel.setTransferEnabled(false);
                navigator.onNetworkChanged(false);
            }

            @Override
            public boolean isActive() {
                log.trace("");
                onToggle(false);
                return true;
            }
        }

        private class NormalModeHandler implements FileViewState {

            @Override
            public void apply() {
                log.debug("");
                finishActionMode();
                fileAdapter.setShowCheckBox(false);
                fileAdapter.notifyDataSetChanged();
                fileAdapter.selectAll(false);
                binding.checkBox.setChecked(false);
                setControlsEnabled(false);
            }

            @Override
            public void reset() {
                log.trace("");
                onToggle(true);
            }

            @Override
            public void attach(View view) {
                FileDescriptor2 fileInfoBase = ((SelectableFileItem) view.getTag()).getTask();
                if (fileInfoBase.folder) {
                    if (fileInfoBase.legacyFlag) {
                        pathNavigator.reset();
                    }
                    pathNavigator.navigateToRequestPath(fileInfoBase.path);
                    refreshFiles(false);
                }
            }

            @Override
            public void update(View view, int pos) {
                log.trace("");
                onToggle(true);
                CheckBox checkBox = view.findViewById(R.id.checkBox);
                if (checkBox != null) {
                    checkBox.setChecked(true);
                }
            }

            @Override
            public void detach() {
                log.debug("");
            }

            @Override
            public boolean isActive() {
                FileBrowserState.NavigationResult action = pathNavigator.navigateBack();
                log.trace("action:{}", action);
                if (action == FileBrowserState.NavigationResult.SYSTEM_BACK) {
                    if (isSelectTargetMode()) {
                        // Real Back
                        navigator.onRetry();
                    } else {
                        return false;
                    }
                } else {
                    refreshFiles(action == FileBrowserState.NavigationResult.PATH_HOME);
                }
                return true;
            }
        }
    }

    private class SessionStatusListener extends EmptyClientServiceStub {
        /**
         * Ignores events for removed sessions, sessions without a task and sessions for another
         * server uuid. Start and resume attach the session and reset three menu flags; pause and
         * stop detach it.
         */
        @Override
        public void onSessionEventChanged(final long sessionId, final Session.SessionStatus status, final Session session) {
            log.trace("sessionId:{}, sessionStatus:{}", sessionId, status);
            if(session == null) {
                log.warn("onSessionUpdate session had removed, sessionId:{}", sessionId);
                return;
            }

            boolean isFileTransfer = (session.getTask() != null);
            boolean isSameUuid = server.getUuid().equals(session.server.getUuid());

            if (!isFileTransfer || !isSameUuid ) {
                log.warn("onSessionUpdate isFileTransfer:{}, isSameUuid:{} " +
                                "SKIP unsupport different session or different session type:{}",
                        isFileTransfer, isSameUuid, session.sessionType);
                return;
            }

            switch (status) {
                case STATUS_SESSION_START:
                case STATUS_SESSION_RESUME:
                    attachSession(session);
                    transferState.setCompleted(false);
                    transferState.setChat(false);
                    transferState.setFile(false);
                    break;

                case STATUS_SESSION_PAUSED:
                case STATUS_SESSION_STOP:
                    detachSession(session);
                    break;
            }
        }
    }

    /**
     * Constructor arguments for the fragment, stored as one Serializable in the arguments bundle.
     * The builder path throws IllegalArgumentException when the server or session option is
     * missing.
     */
    public static class FileManagerArgs implements Serializable {
        private static final String BUNDLE_KEY = "DATA";
        @NonNull
        public final ServerBean server;
        @NonNull
        public final SessionConfig sessionOption;

        public static FileManagerArgs fromBundle(@NonNull Bundle bundle) {
            // Bundle.getSerializable returns null when the key is absent, and onCreate reads the
            // fields without a null check.
            return (FileManagerArgs) bundle.getSerializable(BUNDLE_KEY);
        }

        public void saveToBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(BUNDLE_KEY, this);
        }

        private FileManagerArgs(FileManagerArgsBuilder builder) {
            server = builder.server;
            sessionOption = builder.sessionOption;
            if(server == null) {
                throw new IllegalArgumentException("ServerBean should not be null");
            }
            if (sessionOption == null) {
                throw new IllegalArgumentException("SessionBuilderOption should not be null");
            }
        }

        public static class FileManagerArgsBuilder {
            private ServerBean server;
            private SessionConfig sessionOption;

            public FileManagerArgs build() {
                return new FileManagerArgs(this);
            }

            public FileManagerArgsBuilder setSessionOption(SessionConfig sessionOption) {
                this.sessionOption = sessionOption;
                return this;
            }

            public FileManagerArgsBuilder setServer(ServerBean server) {
                this.server = server;
                return this;
            }
        }
    }

    private class ServiceConnectionCallback extends ClientServiceProxy {
        /**
         * Registers the session listener once the service is bound. Both unbind callbacks
         * unregister it, and onUnbinding also detaches the current session's observers.
         */
        @Override
        public void onBound(ClientServiceApi service) {
            log.trace("");
            service.registerSessionListener(sessionListener);
        }

        @Override
        public void onUnbound(ClientServiceApi service) {
            log.trace("");
            if (service != null) {
                service.unregisterSessionListener(sessionListener);
            }
        }

        @Override
        public void onUnbinding(ClientServiceApi service) {
            log.trace("");
            if (service != null) {
                service.unregisterSessionListener(sessionListener);
            }
            detachSession(session);
        }
    }

    /**
     * Holds an explicit owner reference to reach the status bar, logger and activity. SUCCESS
     * hides the bar. RUNNING shows progress with a cancel button that disconnects. ERROR shows the
     * message and disables the button. CANCELLED shows the message with a retry button that
     * reconnects. An empty message falls back to the default network error text.
     */
    class ConnectorStatusObserver implements Observer<ConnectResource<ConnectResult>> {
        final FileManagerFragment2 owner;

        ConnectorStatusObserver(final FileManagerFragment2 fragment) {
            owner = fragment;
        }

        @Override
        public void onChanged(ConnectResource<ConnectResult> resource) {
            if (resource == null) {
                return;
            }
            owner.log.trace("status:{}", resource.status);
            switch (resource.status) {
                case SUCCESS:
                    owner.statusView.getRoot().setVisibility(View.GONE);
                    break;
                case RUNNING:
                    owner.statusView.getRoot().setVisibility(View.VISIBLE);
                    owner.statusView.progressBar.setVisibility(View.VISIBLE);
                    owner.statusView.messageText.setText(R.string.connecting);
                    owner.statusView.actionButton.setText(R.string.cancel);
                    owner.statusView.actionButton.setEnabled(true);
                    owner.statusView.actionButton.setOnClickListener(view ->
                            ((FileTransferActivity) owner.getActivity()).disconnect());
                    break;
                case ERROR:
                    owner.statusView.getRoot().setVisibility(View.VISIBLE);
                    owner.statusView.progressBar.setVisibility(View.INVISIBLE);
                    owner.statusView.messageText.setText( TextUtils.isEmpty(resource.data.message) ?
                            owner.getString(R.string.connect_error_network) : resource.data.message);
                    owner.statusView.actionButton.setEnabled(false);
                    break;
                case CANCELLED:
                    owner.statusView.getRoot().setVisibility(View.VISIBLE);
                    owner.statusView.progressBar.setVisibility(View.INVISIBLE);
                    owner.statusView.messageText.setText( TextUtils.isEmpty(resource.data.message) ?
                            owner.getString(R.string.connect_error_network) : resource.data.message);
                    owner.statusView.actionButton.setText(R.string.retry);
                    owner.statusView.actionButton.setEnabled(true);
                    owner.statusView.actionButton.setOnClickListener(view ->
                            ((FileTransferActivity) owner.getActivity()).startConnection());
                    break;
            }
        }
    }
}
