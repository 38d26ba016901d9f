/*
 * Shows the folder listing of a remote machine for the session whose server uuid matches this
 * screen's server. It offers browsing, selection and rename, delete and new-folder dialogs, copies
 * remote entries into a local document tree the user picks, and sends picked local documents to
 * the current remote folder. A bound client service reports session events: start or resume
 * attaches observers to the session task's view models, whose results refill dataList and the
 * adapter, and stop or pause detaches them. Transfers run as jobs on FileTransferExecutors keyed
 * by sessionId, handing each file to the main thread one at a time through transferLock, while
 * folder expansion blocks on waitLock until sessionObserver delivers a listing. Progress and
 * notices return through handler messages, and requests made before a session is bound are kept in
 * the pending fields and replayed by bindSession.
 */
package com.galsario.file;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.FileBrowserBinding;
import app.proxy.ViewModelFactory;
import app.session.CloseSearchEvent;
import app.session.IntegerBox;
import app.session.MenuUpdateEvent;
import app.session.NamedValue;
import filetransfer.R;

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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the browser actions, sort listener and item listener for its own views, and as the
 * Handler.Callback for its handler. That handler carries messages from worker threads back to the
 * thread that created the fragment.
 */
public class RemoteFileTransferFragment extends Fragment implements BrowserActions, SortPopupWindow.SortListener , FileItemListener, Handler.Callback {
   private static final Logger LOG = LoggerFactory.getLogger("ST-FileTransfer");

   public static final String FILE_TRANSFER_TAG = "FileTransferRemoteFragment";

   /**
    * Key under which onSaveInstanceState stores the navigator; onViewCreated reads it back before
    * falling back to a fresh FileNavigator.
    */
   private static final String BUNDLE_KEY_NAVIGATOR = "MANGER";

   @Nullable
   protected ServerBean serverBean;
   @Nullable
   protected ConnectorViewModel connectorViewModel;
   /**
    * Full, unfiltered listing of the shown folder. It is replaced by updateFileList, and search
    * filters a copy of it, so clearing a search can start again from every entry.
    */
   private final List<SelectableFileItem> dataList = new ArrayList<>();
   /**
    * Items currently ticked in the adapter, refilled by updateCheckedList. Rename without a passed
    * item uses element 0, the directory picker callback downloads all of them, and the list is
    * saved and restored across recreation.
    */
   private final ArrayList<FileDescriptor2> checkedList = new ArrayList<>();
   private EditModeController editModeController;

   /**
    * Message codes read by handleMessage. MSG_PREPARE_DIALOG carries the 1-based index of the
    * current file in arg1 and the total in arg2, or -1 in arg1 for a dialog with no text.
    */
   private static final int MSG_SNACKBAR = 100;
   private static final int MSG_PREPARE_DIALOG = 101;
   private static final int MSG_DISMISS_LOADING = 102;
   private static final int MSG_CREATE_FILE_ERROR = 103;
   private static final int MSG_SPACE_NOT_ENOUGH = 104;

   @Nullable
   private SessionInfoProvider sessionTask;
   /**
    * Single entry chosen through the item menu's DOWNLOAD action. The directory picker callback
    * consumes it and sets it back to null, so it is used for only one download.
    */
   private FileDescriptor2 downloadObject;

   /**
    * True from onStart until onStop; handleMessage drops every message while it is false.
    */
   private boolean isVisible;

   private FileBrowserBinding binding;

   /**
    * Static, so every instance of this fragment shares it. Each uploadFiles job resets it to 0,
    * and collectFiles adds file sizes to it on the worker thread before the total is compared with
    * free space.
    */
   private static long totalSize;

   private FileSettings fileSettings;


   private static final String BUNDLE_KEY_DOWNLOAD_OBJECT = "download_object";
   private static final String BUNDLE_KEY_CHECKED_LIST = "checked_list";
   private static final String SAME_TASK_DIALOG_TAG = "same_task_dialog";
   private static final String DELETE_CONFIRM_TAG = "DeleteConfirmFragmentTag";
   private static final String RENAME_CONFIRM_TAG = "RenameConfirmFragmentTag";
   private static final String NEW_FOLDER_TAG = "NewFolderFragmentTag";

   /**
    * Reused by getStrategy instead of creating a resolver per file: type 1 maps to
    * incrementalResolver and every other type to noOpResolver.
    */
   private final FileNameConflictResolver noOpResolver = new NoOpConflictResolver();
   private final FileNameConflictResolver incrementalResolver = new IncrementalConflictResolver();

   /**
    * Pairs the worker blocked in listRemoteFiles with sessionObserver on the main thread, which
    * stores the listing and then notifies under this lock.
    */
   private final Object waitLock = new Object();
   /**
    * Null means the listing requested by listRemoteFiles has not arrived yet; sessionObserver
    * replaces it with a list, which may be empty.
    */
   private List<FileDescriptor2> remoteFileList;
   /**
    * Volatile because the prepare dialog's cancel action sets it on the main thread while the
    * transfer worker reads it between entries.
    */
   private volatile boolean cancelled = false;
   private FileTransferPrepareDialog loadingDialog;
   /**
    * Taken from the latest session event that passed the uuid filter; it selects the
    * FileTransferExecutors queue for transfer jobs.
    */
   private long sessionId;
   private FileListPreferences sortPreference;

   /**
    * Opens the system picker for several documents of any type, then uploads them into the folder
    * that is current when the result arrives.
    */
   private final ActivityResultLauncher<String[]> pickFilesLauncher =
           registerForActivityResult(new ActivityResultContracts.OpenMultipleDocuments(),
                   new ActivityResultCallback<List<Uri>>() {
                      @Override
                      public void onActivityResult(List<Uri> uris) {
                         // Backing out of the picker yields null or an empty list, and nothing is
                         // uploaded.
                         if (uris == null || uris.isEmpty()) return;

                         for (int i = 0; i < uris.size(); i++) {
                            // Persisting read access keeps each picked uri readable after this
                            // callback returns, since the uploads run later from a background job.
                            requireActivity().getContentResolver()
                                    .takePersistableUriPermission(uris.get(i), Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    );
                         }

                         uploadAll(uris, navigator.getCurrentPath());
                      }
                   }
           );

   /**
    * Hands one file at a time from a worker loop to the main thread. The worker waits here, and
    * the main-thread step notifies once it has queued or skipped the file.
    */
   private final Object transferLock = new Object();
   /**
    * Volatile flag set by downloadFile and uploadFile when a file is handed on. The worker loops
    * clear it first and check it at the end to decide whether the "view transfers" snackbar
    * appears.
    */
   private volatile boolean hasPendingNotice = false;

   /**
    * Lets the user pick a local folder tree as the destination for remote entries. For example,
    * one item taken from the item menu plus two ticked items yields a list of three.
    */
   private final ActivityResultLauncher<Uri> pickDirectoryLauncher =
           registerForActivityResult(new ActivityResultContracts.OpenDocumentTree(),
                   new ActivityResultCallback<Uri>() {
                      @Override
                      public void onActivityResult(Uri uri) {
                         // A cancelled picker returns null, and downloadObject is then left set
                         // for the next pick.
                         if (uri == null) return;
                         // Persisting write access lets the background download jobs create files
                         // in the tree after this callback returns.
                         requireContext().getContentResolver()
                                 .takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                         DocumentFile documentFile =
                                 DocumentFile.fromTreeUri(requireContext(), uri);
                         List<FileDescriptor2> downloadList = new ArrayList<>();
                         if (downloadObject != null) {
                            downloadList.add(downloadObject);
                            downloadObject = null;
                         }
                         if (!checkedList.isEmpty()) {
                            downloadList.addAll(checkedList);
                         }
                         if (!downloadList.isEmpty()) {
                            // The entries are walked and copied into the chosen tree by
                            // uploadFiles; an empty list means nothing was chosen, and no job
                            // starts.
                            uploadFiles(documentFile, downloadList);
                         }
                      }
                   }
           );

   /**
    * Handler(Callback) uses the looper of the thread that constructs the fragment, so
    * handleMessage and every handler.post run there rather than on the worker.
    */
   private final Handler handler = new Handler(this);

   /**
    * Request from the file picker made while no session task was bound; bindSession replays it and
    * clears both pending fields.
    */
   @Nullable
   private List<Uri> pendingUris;
   private String pendingDestPath;

   /**
    * Download request made while no session task was bound; bindSession replays it through
    * uploadFiles and then clears it.
    */
   @Nullable
   private DocumentFile pendingDocumentFile;
   @Nullable
   private List<FileDescriptor2> pendingRemoteFiles;

   private final String spaceNotEnoughTag = "SPACE_NOT_ENOUGH_DIALOG";

   private final View.OnClickListener pickFilesClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         String[] mimetype = new String[1];
         mimetype[0] = "*/*";
         pickFilesLauncher.launch(mimetype);
      }
   };
   private FileListAdapter fileAdapter;
   /**
    * onConfirmItem handles a dialog opened for one passed item, and onClick handles a dialog for
    * the ticked items. Each builds a fresh list, so later edits to checkedList do not change what
    * was passed on.
    */
   private final FileDeleteDialog.DeleteCallback deleteConfirmListener = new FileDeleteDialog.DeleteCallback() {
      @Override
      public void onConfirmItem(DialogInterface dialog, int which, FileDescriptor2 object) {
         if (sessionTask == null) {
            LOG.warn("Session not bind or already stopped");
            return;
         }
         List<FileDescriptor2> list = new ArrayList<>();
         list.add(object);
         sessionTask.getViewModel().uploadFiles(list);
      }

      @Override
      public void onClick(DialogInterface dialog, int confirm) {
         if (sessionTask == null) {
            LOG.warn("Session not bind or already stopped");
            return;
         }
         List<FileDescriptor2> list = new ArrayList<>();
         list.addAll(checkedList);
         sessionTask.getViewModel().uploadFiles(list);
      }
   };

   private final DialogInterface.OnClickListener deleteCancelListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

      }
   };
   /**
    * Both paths read the trimmed text of R.id.file_edit_name from the shown dialog. onConfirm
    * renames the passed item, while onClick renames element 0 of checkedList and does nothing when
    * that list is empty or the field is missing.
    */
   private final FileNameDialog.Callback renameConfirmListener = new FileNameDialog.Callback() {
      @Override
      public void onConfirm(DialogInterface dialog, int confirm, FileDescriptor2 object) {
         if (sessionTask == null) {
            LOG.warn("Session not bind or already stopped");
            return;
         }
         AlertDialog alertDialog = (AlertDialog) dialog;
         EditText editView = (EditText) alertDialog.findViewById(R.id.file_edit_name);
         if (editView != null) {
            String input = editView.getText().toString().trim();
            sessionTask.getViewModel().renameFile(object, input);
         }

      }

      @Override
      public void onClick(DialogInterface dialog, int confirm) {
         if (sessionTask == null) {
            LOG.warn("Session not bind or already stopped");
            return;
         }
         AlertDialog alertDialog = (AlertDialog) dialog;
         EditText editView = (EditText) alertDialog.findViewById(R.id.file_edit_name);
         if (editView != null && checkedList.size() > 0) {
            String input = editView.getText().toString().trim();
            FileDescriptor2 object = checkedList.get(0);
            sessionTask.getViewModel().renameFile(object, input);
         }
      }
   };
   private final DialogInterface.OnClickListener renameCancelListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

      }
   };

   /**
    * Only onClick acts. It joins the current remote path, the server's separator and the typed
    * name into the new folder's path.
    */
   private final FileNameDialog.Callback newFolderConfirmListener = new FileNameDialog.Callback() {
      @Override
      public void onConfirm(DialogInterface dialog, int which, FileDescriptor2 object) {

      }

      @Override
      public void onClick(DialogInterface dialog, int which) {
         if (sessionTask == null) {
            LOG.warn("Session not bind or already stopped");
            return;
         }

         AlertDialog alertDialog = (AlertDialog) dialog;
         EditText editText = (EditText) alertDialog.findViewById(R.id.file_edit_name);
         String folderName = editText.getText().toString().trim();
         int osType;
         int pathSeparator;
         // Server type 5 uses backslash separated paths
         if (serverBean.macServerType == 5) {
            osType = 1;
            pathSeparator = '\\';
         } else {
            pathSeparator = '/';
            osType = 0;
         }
         // For example, current path "/home" and name "docs" give "/home/docs". On server type 5,
         // "C:\\Users" and "New" give "C:\\Users\\New", with mode 1 instead of 0.
         String mFolderName = navigator.getCurrentPath() + (char) (pathSeparator) + folderName;
         FileDescriptor2 targetFile = new FileDescriptor2.Builder()
                 .setVisible(false)
                 .setPath(mFolderName)
                 .setName(folderName)
                 .setMode(osType)
                 .build();
         sessionTask.getViewModel().createFolder(targetFile);

      }
   };
   private final ServiceConnectionListener serviceConnection = new ServiceConnectionListener();
   private final SessionUpdateListener sessionListener = new SessionUpdateListener();
   /**
    * Keeps sessionListener registered only while the client service is bound. Unbinding also
    * detaches the observers of the current session task.
    */
   private class ServiceConnectionListener extends ClientServiceProxy {

      @Override
      public void onBound(ClientServiceApi service) {
         LOG.trace("");
         service.registerSessionListener(sessionListener);
      }

      @Override
      public void onUnbinding(ClientServiceApi clientService) {
         LOG.trace("");

         if (clientService != null) {
            clientService.unregisterSessionListener(sessionListener);
         }

         // Runs even when clientService is null, so the LiveData observers never outlive the
         // binding.
         unobserveSession(sessionTask);
      }

      @Override
      public void onUnbound(ClientServiceApi clientService) {
         LOG.trace("");
         if (clientService != null) {
            clientService.unregisterSessionListener(sessionListener);
         }
      }
   }

   /**
    * Reacts only to sessions that carry a task and whose server uuid equals this screen's server.
    * Every other event is logged and skipped.
    */
   private class SessionUpdateListener extends EmptyClientServiceStub {

      @Override
      public void onSessionEventChanged(long sessionId, Session.SessionStatus sessionStatus, Session session) {
         LOG.trace("sessionId:{}, sessionStatus:{}", sessionId, sessionStatus);

         if (session == null) {
            LOG.warn("onSessionUpdate session had removed, sessionId:{}", sessionId);
            return;
         }

         SessionInfoProvider task = session.getTask();

         boolean isFileTransfer = task != null ? true : false;
         // serverBean is read without a null check, so an event that arrives before onViewCreated
         // has set it throws here.
         boolean isSameUuid = serverBean.getUuid().equals(session.server.getUuid());
         boolean filter = isFileTransfer && (isFileTransfer ? isSameUuid : false);

         if (filter) {
            //Process session
            RemoteFileTransferFragment.this.sessionId = sessionId;
            switch (sessionStatus) {
               case STATUS_SESSION_START:
               case STATUS_SESSION_RESUME:
                  bindSession(task);
                  break;
               // Stop has no break: after shutting down the session's executor queue it falls
               // through into the paused case, which detaches the observers as well.
               case STATUS_SESSION_STOP:
                  FileTransferExecutors.shutdownSession(sessionId);
               case STATUS_SESSION_PAUSED:
                  unobserveSession(task);
                  break;
               default:
                  break;
            }
         } else {
            LOG.warn("onSessionUpdate isFileTransfer:{}, isSameUuid:{} SKIP unsupport different session or different session type:{}", isFileTransfer, isSameUuid, session.sessionType);
            return;
         }
      }
   }
   ;

   /**
    * Maps strategy 0 to a resolver that keeps names and 1 to one that makes them unique. Unlike
    * getStrategy, any other number throws IllegalArgumentException instead of falling back.
    */
   private final FileNameConflictResolver.ResolverFactory conflictStrategyFactory = new FileNameConflictResolver.ResolverFactory() {
      @Override
      public FileNameConflictResolver create(int strategyType) {
         switch (strategyType) {
            case 0:
               return new NoOpConflictResolver();
            case 1:
               return new IncrementalConflictResolver();
            default:
               throw new IllegalArgumentException("Filename Conflict Strategy:" + strategyType + " not support");
         }
      }
   };

   /**
    * Follows listing requests: START shows the pull-to-refresh spinner, SUCCESS hides it and shows
    * data.files with data.root as the visible flag, and ERROR hides it and passes data.error to
    * showFileListError.
    */
   private final Observer<FileResult<TransferState>> fileListObserver = new Observer<FileResult<TransferState>>() {
      @Override
      public void onChanged(FileResult<TransferState> transferStateFileResult) {
         if (transferStateFileResult == null) {
            return;
         }
         switch (transferStateFileResult.status) {
            case SUCCESS:
               binding.refreshLayout.setRefreshing(false);
               updateFileList(transferStateFileResult.data.files, transferStateFileResult.data.root);
               break;
            case START:
               binding.refreshLayout.setRefreshing(true);
               break;
            case ERROR:
               binding.refreshLayout.setRefreshing(false);
               showFileListError(transferStateFileResult.data.error);
               break;
            default:
               break;
         }
      }
   };

   /**
    * Completes a blocking listRemoteFiles call. An error stores an empty list rather than leaving
    * null, so the waiting worker wakes up and treats the folder as empty instead of waiting
    * forever.
    */
   private final Observer<FileResult<TransferState>> sessionObserver = new Observer<FileResult<TransferState>>() {
      @Override
      public void onChanged(FileResult<TransferState> transferStateFileResult) {
         if (transferStateFileResult == null) {
            return;
         }
         switch (transferStateFileResult.status) {
            case SUCCESS:
               remoteFileList = transferStateFileResult.data.files != null
                       ? transferStateFileResult.data.files : new ArrayList<>(0);
               // Object.notify must be called while holding the monitor, and the waiter rechecks
               // remoteFileList after waking, so the value is stored before notifying.
               synchronized (waitLock) {
                  RemoteFileTransferFragment.this.waitLock.notify();
               }
               break;
            case ERROR:
               remoteFileList = new ArrayList<>(0);
               synchronized (waitLock) {
                  RemoteFileTransferFragment.this.waitLock.notify();
               }
               break;
            default:
               break;
         }
      }
   };

   /**
    * Stores the task first so later requests see a bound session. Observer registration is posted
    * to the handler because LiveData.observeForever must run on the main thread.
    */
   private void bindSession(@Nullable SessionInfoProvider task) {
      LOG.trace("");
      sessionTask = task;

      handler.post(() -> {
         if (task != null) {
            TransferStatusViewModel viewModel = task.getViewModel();
            TransferStatusViewModel statusViewModel = viewModel;
            statusViewModel.getTransferStatus().observeForever(fileListObserver);
            statusViewModel.completedStatus.observeForever(sessionObserver);
            statusViewModel.getFileList().observeForever(operationResultObserver);
            // Loads the listing as soon as the observers are in place, so the first result is not
            // missed.
            refresh(false);
            TransferTaskViewModel taskViewModel = task.getFileViewModel();
            // Completed records are cleared before observing, so sessionStatusObserver sees only
            // transfers that finish from now on.
            taskViewModel.clearCompleted();
            taskViewModel.getUploadCompleted().observeForever(sessionStatusObserver);
         }
      });

      // Replays requests that arrived before the session was bound. Because sessionTask is set by
      // now, uploadFiles and uploadAll submit jobs rather than storing them again.
      if (pendingDocumentFile != null && pendingRemoteFiles != null) {
         uploadFiles(pendingDocumentFile, pendingRemoteFiles);
         pendingDocumentFile = null;
         pendingRemoteFiles = null;
      }
      if (pendingDestPath != null && pendingUris != null) {
         uploadAll(pendingUris, pendingDestPath);
         pendingDestPath = null;
         pendingUris = null;
      }
   }

   /**
    * Shows the prepare dialog with no text at once, even when the request is parked because no
    * session is bound. The job walks remoteFolder into local target pairs, stops on cancel, closes
    * the dialog when there is nothing to copy, and compares the summed size with free external
    * storage. For example, 5 GB of files against 2 GB free closes the dialog and shows the space
    * dialog, and no file is queued.
    */
   private void uploadFiles(@NonNull DocumentFile fileDocument, @NonNull List<FileDescriptor2> remoteFolder) {
      cancelled = false;
      handler.obtainMessage(MSG_PREPARE_DIALOG, -1, 0).sendToTarget();
      if (sessionTask == null) {
         pendingDocumentFile = fileDocument;
         pendingRemoteFiles = remoteFolder;
         return;
      }

      FileTransferExecutors.submit(sessionId, () -> {

         List<Pair<DocumentFile, FileDescriptor2>> originFiles = new ArrayList<>();
         totalSize = 0;
         collectFiles(originFiles, remoteFolder, fileDocument);

         if (cancelled) return;

         if (originFiles.isEmpty()) {
            //Nothing to do
            handler.sendEmptyMessage(MSG_DISMISS_LOADING);
            return;
         }
         // The free-space check uses the external storage directory, not the chosen document tree.
         if (totalSize > FileUtils2.getAvailableSpace(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            handler.sendEmptyMessage(MSG_DISMISS_LOADING);
            handler.sendEmptyMessage(MSG_SPACE_NOT_ENOUGH);
            return;
         }
         downloadAll(originFiles);
      });
   }

   /**
    * Wraps each descriptor for the adapter; a null input gives an empty list.
    */
   private ArrayList<SelectableFileItem> toDataList(@Nullable List<FileDescriptor2> dataList) {
      ArrayList<SelectableFileItem> list = new ArrayList<>();
      if (dataList != null) {
         for (FileDescriptor2 taskObject : dataList) {
            list.add(new SelectableFileItem(taskObject));
         }
      }
      return list;
   }

   /**
    * Collects the titles of every entry in dataList, ticked or not. They serve as the names
    * already taken in the shown folder for the upload conflict check and the name dialogs.
    */
   private ArrayList<String> getCheckedNames() {
      ArrayList<String> checkedNames = new ArrayList<>();
      for (SelectableFileItem item : dataList) {
         checkedNames.add(item.getTask().getTitle());
      }
      return checkedNames;
   }

   /**
    * Describes the local side of a download. The path is the created document's uri string and the
    * size and time come from that document, but the name is the final targetName, not the
    * dot-prefixed temp name the file was created with.
    */
   private FileDescriptor2 buildRemoteFile(DocumentFile localFile, String targetName) {
      return new FileDescriptor2.Builder()
              .setVisible(true)
              .setFolder(localFile.isDirectory())
              .setPath(localFile.getUri().toString())
              .setSize(localFile.length())
              .setModifiedTime(localFile.lastModified())
              .setMode(2)
              .setName(targetName)
              .build();
   }

   /**
    * DialogFragment.dismiss commits a fragment transaction, which throws once state is saved. In
    * that case the reference is kept, so a later call can still dismiss it.
    */
   @UiThread
   private void dismissLoading() {
      if ( !isStateSaved() && loadingDialog!=null){
         loadingDialog.dismiss();
         loadingDialog = null;
      }
   }

   /**
    * Walks the remote selection depth first. Each plain file is paired with the local folder it
    * goes into, and its size is added to totalSize. For each folder, the local subfolder comes
    * from parentLocalDir.findFile, or from createDirectory when findFile gives null. The folder's remote contents are then
    * listed and walked in turn. For a folder holding files of 10 and 20 bytes, two pairs are added
    * and totalSize grows by 30. Cancelling stops the walk at the next entry of every level.
    */
   private void collectFiles( List<Pair<DocumentFile, FileDescriptor2>> outputList,
                              @NonNull List<FileDescriptor2> remoteFiles,
                              @NonNull DocumentFile parentLocalDir) {
      // Checking cancelled in the loop condition stops every recursion level at its next entry.
      for (int i = 0; i < remoteFiles.size() && !cancelled; i++) {
         FileDescriptor2 remoteFile = remoteFiles.get(i);
         if (!remoteFile.folder) {
            totalSize = totalSize + remoteFile.size;
            outputList.add(new Pair<>(parentLocalDir, remoteFile));
            continue;
         }

         // The remote entry's aliasName becomes the local folder name, and an existing local
         // folder of that name is reused.
         String folderName = remoteFile.aliasName;
         DocumentFile subDir = parentLocalDir.findFile(folderName);

         if (subDir == null) {
            subDir = parentLocalDir.createDirectory(folderName);
         }

         // Blocks this worker until the remote listing arrives, so collectFiles must never run on
         // the main thread.
         List<FileDescriptor2> subRemoteFiles = listRemoteFiles(remoteFile);
         collectFiles(outputList, subRemoteFiles, subDir);
      }
   }

   /**
    * Sets the notice flag before checking the session. The job picks a free name against both the
    * final and the dot-prefixed temp names, clears leftovers with that name, creates the temp file
    * sized to the remote file and queues the download. transferLock is notified on both the
    * failure and the success path, releasing the worker in downloadAll.
    */
   private void downloadFile(DocumentFile localDir, FileDescriptor2 remoteFile,
                             FileNameConflictResolver conflictResolver) {
      hasPendingNotice = true;
      if (sessionTask == null) {
         return;
      }

      FileTransferExecutors.submit(sessionId, () -> {
         // A name counts as taken when either it or its dot-prefixed temp form exists, so a
         // half-finished earlier download blocks the name too.
         FileNameConflictResolver.ExistenceChecker checker = filename -> {
            String tempFilename = FileUtilsDocumentImpl.ensureDotPrefix(filename);
            return localDir.findFile(filename) != null || localDir.findFile(tempFilename) != null;
         };

         String fileName = remoteFile.aliasName;
         fileName = conflictResolver.generateUniqueNameWithChecker(fileName, checker);

         // With the no-op resolver the chosen name can still exist, and that file is removed so
         // the new download takes its place.
         if (localDir.findFile(fileName) != null) {
            LOG.warn("file:{} already existed, try to delete it before download", fileName);
            FileUtilsDocumentImpl.deleteDocument(localDir, fileName);
         }

         String tempName = FileUtilsDocumentImpl.ensureDotPrefix(fileName);
         if (localDir.findFile(tempName) != null) {
            LOG.warn("temp file:{} already existed, try to delete it before download", tempName);
            FileUtilsDocumentImpl.deleteDocument(localDir, tempName);
         }

         // The file is created under the temp name with room for remote.size bytes; a null result
         // is treated like a lack of space.
         DocumentFile localFile = FileUtilsDocumentImpl.createFileWithSize(localDir, tempName, getContext(), remoteFile.size);
         if (localFile == null) {
            LOG.error("create local file error, cancel download");
            // Handling local file creation failure.
            handler.sendEmptyMessage(MSG_CREATE_FILE_ERROR);
            synchronized (transferLock) {
               transferLock.notify();
            }
            return;
         }
         // Records which local folder the new document belongs to, keyed by its uri string.
         FileUtilsDocumentImpl.cacheDocumentFile(localFile.getUri().toString(), localDir);

         FileDescriptor2 targetFile = buildRemoteFile(localFile, fileName);
         sessionTask.getFileViewModel().addDownload(targetFile, remoteFile);
         synchronized (transferLock) {
            transferLock.notify();
         }
      });
   }


   private void setEditMode(boolean editMode) {
      fileAdapter.selectAll(editMode);
   }

   /**
    * Runs on the main thread, either from checkAndUpload or from the same-name dialog. The remote
    * target joins the current path, the server's separator and a name made unique against the
    * titles in dataList. For example, "a.txt" with the no-op resolver in "/home" becomes
    * "/home/a.txt".
    */
   private void uploadFile(@NonNull DocumentFile localFile, FileNameConflictResolver conflictResolver) {
      hasPendingNotice = true;
      FileDescriptor2 localFileTask = new FileDescriptor2.Builder()
              .setVisible(true)
              .setFolder(localFile.isDirectory())
              .setPath(localFile.getUri().toString())
              .setSize(localFile.length())
              .setModifiedTime(localFile.lastModified())
              .setMode(2)
              .setName(localFile.getName())
              .build();

      int osType = 0;
      int pathSeparator = '/';
      // Server type 5 uses backslash separated paths
      if (5 == serverBean.macServerType) {
         osType = 1;
         pathSeparator = '\\';
      }
      ArrayList<String> checkedNames = getCheckedNames();
      String fileName = localFile.getName();
      fileName = conflictResolver.generateUniqueNameFromList(fileName, checkedNames);
      String mFolderName = navigator.getCurrentPath() + (char) (pathSeparator) + fileName;
      FileDescriptor2 targetFile = new FileDescriptor2.Builder()
              .setVisible(false)
              .setPath(mFolderName)
              .setName(fileName)
              .setMode(osType)
              .build();
      // sessionTask is used without a null check here, so callers reach this only after a session
      // is bound.
      sessionTask.getFileViewModel().addUpload(localFileTask, targetFile);
   }

   /**
    * A single shared instance, so removeCallbacks can cancel a refresh that is already scheduled.
    */
   private final Runnable refreshRunnable = new Runnable() {
      @Override
      public void run() {
         refresh(false);
      }
   };

   /**
    * Ignores records while the fragment is hidden. Only transfers whose destination equals the
    * navigator's pending path schedule a refresh.
    */
   private final Observer<FileTransferRecord> sessionStatusObserver = fileTransferRecord -> {
      if (fileTransferRecord == null) {
         return;
      }
      if (isHidden())
         return;

      if (fileTransferRecord.destination.path.equals(this.navigator.getPendingPath())) {
         // Refresh the list shortly after a transfer into the shown folder changes
         handler.removeCallbacks(refreshRunnable);
         handler.postDelayed(refreshRunnable, TimeUnit.SECONDS.toMillis(4));
      }
   };

   /**
    * Reports the result of a delete, rename or new-folder operation, ignoring START. SUCCESS shows
    * the success text and any other status shows the text from errorMessageRes; a rename also
    * leaves edit mode.
    */
   private final Observer<FileResult<FileEntries>> operationResultObserver = new Observer<FileResult<FileEntries>>() {
      @Override
      public void onChanged(FileResult<FileEntries> fileEntriesFileResult) {
         if (fileEntriesFileResult == null) {
            return;
         }
         if(fileEntriesFileResult.status == FileResult.ResourceStatus.START){
            return;
         }
         FileResult.ResourceStatus result = fileEntriesFileResult.status;
         String msg = "";

         // opType 3: delete, 4: rename, 5: new folder
         switch (fileEntriesFileResult.data.opType) {
            case 3:
               msg = getString(result == FileResult.ResourceStatus.SUCCESS ? R.string.file_delete_success :
                       errorMessageRes(fileEntriesFileResult.data.opType,fileEntriesFileResult.data.error,R.string.file_delete_failed));
               break;
            case 4:
               msg = getString(result == FileResult.ResourceStatus.SUCCESS ? R.string.rename_success :
                       errorMessageRes(fileEntriesFileResult.data.opType,fileEntriesFileResult.data.error,R.string.rename_failed));
               editModeController.onToggle(false);
               break;
            case 5:
               msg = getString(result == FileResult.ResourceStatus.SUCCESS ? R.string.create_folder_success :
                       errorMessageRes(fileEntriesFileResult.data.opType,fileEntriesFileResult.data.error,R.string.create_new_folder_failed));
               break;
            default:
               LOG.warn("Unsupported opType:{}", fileEntriesFileResult.data.opType);
               msg = "";
               break;
         }
         // An unsupported opType leaves msg empty, so no toast is shown, but the listing is still
         // reloaded.
         if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
         }
         // Re-setting the current path before refresh reloads the folder the operation happened
         // in.
         navigator.setPath(navigator.getCurrentPath());
         refresh(false);
         if (sessionTask != null) {
            // Clears the stored result after it is handled; the null that follows is dropped by
            // this observer's own null check.
            sessionTask.getViewModel().setFileList(null);
         }

      }
   };

   /**
    * Maps a failed operation's result code to a message. Codes not listed fall back to that
    * operation's own failure text. genericErrorMessage is used only when opType is none of 3, 4 or
    * 5.
    */
   private static int errorMessageRes(int opType, int errorCode, int genericErrorMessage) {
      // For example, opType 4 with error 3 gives the destination-reject text, while opType 3 with
      // error 4 is not listed for delete and falls back to file_delete_failed.
      int message = 0;
      switch (opType) {
         case 5:
            switch (errorCode) {
               case 4:
                  message = R.string.file_end_rename_to_duplicate_name_error;
                  break;
               case 5:
                  message = R.string.file_end_no_access_permissions_error;
                  break;
               case 6:
                  message = R.string.file_end_operation_reject_error;
                  break;
               default:
                  message = R.string.create_new_folder_failed;
                  break;
            }
            break;
         case 4:
            switch (errorCode) {
               case 3:
                  message = R.string.file_download_destination_reject_message;
                  break;
               case 4:
                  message = R.string.file_end_rename_to_duplicate_name_error;
                  break;
               case 6:
                  message = R.string.file_end_operation_reject_error;
                  break;
               default:
                  message = R.string.rename_failed;
            }
            break;
         case 3:
            switch (errorCode) {
               case 5:
                  message = R.string.file_end_no_access_permissions_error;
                  break;
               case 6:
                  message = R.string.file_end_operation_reject_error;
                  break;
               default:
                  message = R.string.file_delete_failed;
                  break;
            }
            break;
         default:
            LOG.warn("Unsupported opType:{}", opType);
            message = genericErrorMessage;
            break;
      }
      return message;
   }

   /**
    * DOWNLOAD keeps the item and opens the tree picker with no starting location, and its callback
    * does the rest. SELECT enters edit mode before ticking the item, so the selection survives the
    * mode change.
    */
   private final FileItemPopup.ActionListener itemMenuListener = new FileItemPopup.ActionListener() {
      @Override
      public void onAction(FileItemPopup.PopupAction action, SelectableFileItem item) {
         switch (action) {
            case DOWNLOAD:
               downloadObject = item.getTask();
               pickDirectoryLauncher.launch(null);
               break;
            case RENAME:
               FileDescriptor2 file = item.getTask();
               showRenameDialog(true, file);
               break;
            case REMOVE:
               FileDescriptor2 deleteFile = item.getTask();
               showDeleteDialog(true, deleteFile);
               break;
            case SELECT:
               editModeController.onToggle(true);
               item.setSelected(true);
               fileAdapter.notifyDataSetChanged();
               break;
            default:
               break;
         }
      }
   };

   /**
    * Rule 1 gives the incremental resolver and any other value the no-op one, so rule 0 reaches
    * here only when no same-name task was found.
    */
   private FileNameConflictResolver getStrategy(int strategyType) {
      if (strategyType == 1) {
         return incrementalResolver;
      } else {
         return noOpResolver;
      }
   }

   /**
    * Requests the listing of path for listRemoteFiles, which wakes only once sessionObserver
    * stores a result. Without a session this only logs, and the caller keeps waiting.
    */
   private void requestPath(@NonNull String path) {
      LOG.trace("path:{}", path);
      if (sessionTask == null) {
         LOG.warn("Session not bind or already stopped");
         return;
      }
      sessionTask.getViewModel().cancelTransfer(path);
   }

   /**
    * Same request as requestPath but accepts a null path; refresh uses it to open the navigator's
    * pending path.
    */
   private void navigateTo(@Nullable String path) {
      if (sessionTask == null) {
         LOG.warn("Session not bind or already stopped");
         return;
      }
      sessionTask.getViewModel().cancelTransfer(path);
   }

   /**
    * Wires the toolbar, breadcrumb, pull-to-refresh, list and action buttons. viewModel.paused is
    * true in edit mode, so the breadcrumb and the nav button act only outside it.
    * editModeController is created last, which is enough because the click listeners that use it
    * run only later.
    */
   private void setupViews() {

      // Goes back to the navigator's starting point when the visible flag is false and edit mode
      // is off.
      binding.navButton.setOnClickListener(v -> {
         if (!viewModel.isVisible() && Boolean.FALSE.equals(viewModel.paused.getValue())) {
            refresh(true);
         }
      });

      // Returning true accepts the breadcrumb tap; false while in edit mode leaves the breadcrumb
      // unchanged.
      binding.filePathView.setCallback((path, type) -> {
         if (Boolean.FALSE.equals(viewModel.paused.getValue())) {
            navigator.navigateToSegment(path, type);
            refresh(false);
            return true;
         }
         return false;
      });

      binding.refreshLayout.setColorSchemeResources(R.color.bootstrap_brand_info, R.color.bootstrap_brand_info);
      binding.refreshLayout.setOnRefreshListener(() -> {
         navigator.setPath(navigator.getCurrentPath());
         refresh(false);
      });

      ContextThemeWrapper themedContext = new ContextThemeWrapper(requireContext(), R.style.TextAppearance_File_Manager);
      fileAdapter = new FileListAdapter(themedContext, this);
      binding.recyclerView.setAdapter(fileAdapter);
      binding.recyclerView.setLayoutManager(new LinearLayoutManager(themedContext));

      fileAdapter.setClickListener(view -> {
         // Taps are ignored while a listing is loading, so a stale row cannot start navigation.
         if (binding.refreshLayout.isRefreshing()) return;

         int viewId = view.getId();
         // A row tap goes to the current mode: normal mode opens folders and edit mode toggles the
         // row's checkbox. The move_down view opens the item menu.
         if (viewId == R.id.item_root) {
            editModeController.attach(view);
         } else if (viewId == R.id.move_down) {
            showItemMenu((SelectableFileItem) view.getTag(), view);
         }
      });

      fileAdapter.setSelectionListener(new FileListAdapter.SelectionListener() {
         @Override
         public void onItemChecked(SelectableFileItem item, boolean checked) {
         }

         // Rebuilds checkedList from the selected items among those the adapter reports, so
         // buttons and counts follow the selection.
         @Override
         public void onVisibleItemsChanged(List<SelectableFileItem> items) {
            List<FileDescriptor2> result = new ArrayList<>();
            for (SelectableFileItem f : items) {
               if (f.isSelected()) {
                  result.add(f.getTask());
               }
            }
            updateCheckedList(result);
         }
      });

      // Opens the tree picker; its callback downloads checkedList, because downloadObject is null
      // unless the item menu set it.
      binding.openButton.setOnClickListener(v -> pickDirectoryLauncher.launch(null));
      binding.cancelButton.setOnClickListener(v -> showDeleteDialog(false, null));

      editModeController = new EditModeController();
   }

   /**
    * Opens a pending path when there is one and no reset is asked. Otherwise it resets the
    * navigator if asked and reloads the current folder. Either way the search keyword is cleared
    * and a CloseSearchEvent is posted so the search bar closes too.
    */
   private void refresh(boolean resetNavigator) {
      if (!TextUtils.isEmpty(navigator.getPendingPath()) && !resetNavigator) {
         navigateTo(navigator.getPendingPath());
      } else {
         if (resetNavigator) navigator.reset();
         reloadFileList();
      }
      fileAdapter.setKeyword("");
      EventBus.getDefault().post(new CloseSearchEvent());
   }

   /**
    * Issues the request while holding waitLock, so sessionObserver cannot notify between the null
    * check and wait(); the loop also absorbs spurious wake-ups. Interruption restores the
    * interrupt flag and sets cancelled, so collectFiles stops. The result is copied, and an empty
    * list is returned when nothing arrived.
    */
   private List<FileDescriptor2> listRemoteFiles(FileDescriptor2 object) {
      synchronized (waitLock) {
         remoteFileList = null;
         requestPath(object.path);
         try {
            while (remoteFileList == null) {
               waitLock.wait();
            }
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            cancelled = true;
         }
      }
      int size = remoteFileList == null ? 0 : remoteFileList.size();
      List<FileDescriptor2> list = new ArrayList<>(size);
      if (remoteFileList != null) {
         list.addAll(remoteFileList);
      }

      return list;
   }

   /**
    * Posted to the main thread through the root view. Under rule 0 a pending task for the same
    * name in the local folder opens the same-name dialog, which later releases the worker.
    * Otherwise downloadFile proceeds with the rule's resolver.
    */
   private void checkAndDownload(DocumentFile localDir, FileDescriptor2 remoteFile) {
      binding.getRoot().post(() -> {
         int conflictType = fileSettings.getSameNameRule(getContext());

         String fileName = remoteFile.aliasName;
         String path = FileUtilsDocumentImpl.getNameFromUri(localDir);
         boolean hasSameNameInLocal = false;
         // Rule 0 asks before transferring a file with the same name
         if (conflictType == 0) {
            hasSameNameInLocal = viewModel.hasPendingTask(path, fileName);
         }

         if (hasSameNameInLocal) {
            showSameTaskDialog(localDir, remoteFile);
            return;
         }

         downloadFile(localDir, remoteFile, getStrategy(conflictType));
      });
   }

   /**
    * Same hand-off as checkAndDownload for a local document going to destPath. uploadFile queues
    * synchronously, so this step notifies transferLock itself right after.
    */
   private void checkAndUpload(DocumentFile localFile, String destPath) {
      binding.getRoot().post(() -> {
         int conflictType = fileSettings.getSameNameRule(getContext());

         String localFileName = localFile.getName();
         boolean exists = false;
         if (conflictType == 0) {
            exists = viewModel.hasRunningTask(destPath, localFileName);
         }

         if (exists) {
            showSameTaskDialogForUpload(localFile);
            return;
         }

         uploadFile(localFile, getStrategy(conflictType));
         synchronized (transferLock) {
            transferLock.notify();
         }
      });
   }

   /**
    * Runs on the worker thread. Progress goes out as "n of total": 3 files send (1,3), (2,3) and
    * (3,3). transferLock is held while posting the hand-off, so the main thread's notify cannot
    * arrive before wait() releases the lock. An interrupt just moves on to the next file.
    */
   private void downloadAll(@NonNull List<Pair<DocumentFile, FileDescriptor2>> originFiles) {
      hasPendingNotice = false;
      int fileCount = 1;
      for (Pair<DocumentFile, FileDescriptor2> file : originFiles) {
         if (cancelled) {
            break;
         }
         handler.obtainMessage(MSG_PREPARE_DIALOG, fileCount, originFiles.size())
                 .sendToTarget();

         synchronized (transferLock) {
            checkAndDownload(file.first, file.second);
            try {
               transferLock.wait();
            } catch (InterruptedException ignored) {
            }
            fileCount++;
         }

      }

      // The dialog is closed whether the loop finished or was cancelled; the snackbar appears only
      // if at least one file was handed on.
      handler.sendEmptyMessage(MSG_DISMISS_LOADING);
      if (hasPendingNotice) {
         handler.sendEmptyMessage(MSG_SNACKBAR);
      }
   }

   /**
    * Parks the request when no session is bound. Otherwise it submits a job that hands each uri to
    * checkAndUpload one at a time through transferLock, with the same lock order as downloadAll
    * but no progress dialog.
    */
   private void uploadAll(@NonNull List<Uri> uriList , @NonNull String destPath
   ){
      if (sessionTask == null) {
         pendingUris = uriList;
         pendingDestPath = destPath;
         return;
      }
      FileTransferExecutors.submit(sessionId,() -> {
         hasPendingNotice = false;
         for (Uri uri : uriList) {
            DocumentFile f = DocumentFile.fromSingleUri(getContext(), uri);
            synchronized (transferLock) {
               checkAndUpload(f , destPath);
               try {
                  transferLock.wait();
               } catch (InterruptedException ignored) {
               }

            }
         }
         if (hasPendingNotice) {
            handler.sendEmptyMessage(MSG_SNACKBAR);
         }
      });
   }

   /**
    * Dialog fragments recreated after a configuration change lose their callback objects, so they
    * are found by tag and given this instance's listeners again.
    */
   private void restoreDialogs(Bundle state) {
      LOG.trace("");
      if (state != null) {
         FragmentManager fragmentManager = getParentFragmentManager();
         DialogFragment currentDialog;

         currentDialog = (DialogFragment) fragmentManager.findFragmentByTag(DELETE_CONFIRM_TAG);
         if (currentDialog != null) {
            FileDeleteDialog deleteDialog = (FileDeleteDialog) currentDialog;
            deleteDialog.setCallback(deleteConfirmListener);
            deleteDialog.setNegativeListener(deleteCancelListener);
         }

         currentDialog = (DialogFragment) fragmentManager.findFragmentByTag(RENAME_CONFIRM_TAG);
         if (currentDialog != null) {
            FileNameDialog renameDialog = (FileNameDialog) currentDialog;
            renameDialog.setCallback(renameConfirmListener);
            renameDialog.setNegativeListener(renameCancelListener);
         }
         currentDialog = (DialogFragment) fragmentManager.findFragmentByTag(NEW_FOLDER_TAG);
         if (currentDialog != null) {
            FileNameDialog createFolderDialog = (FileNameDialog) currentDialog;
            createFolderDialog.setCallback(newFolderConfirmListener);
         }

      }
   }

   /**
    * Replaces the selection and publishes its size with postValue, which delivers later rather
    * than at once. Delete needs a non-empty selection, and download also needs isCancelable. When
    * downloading is not allowed, tapping the container shows the unsupported-feature toast
    * instead.
    */
   private void updateCheckedList(List<FileDescriptor2> list) {

      checkedList.clear();
      if (list != null) {
         checkedList.addAll(list);
      }
      viewModel.taskCount.postValue(checkedList.size());

      boolean isEmpty = checkedList.isEmpty();
      binding.cancelButton.setEnabled(!isEmpty);
      boolean isOpenEnabled = !isEmpty && viewModel.isCancelable();
      binding.openButton.setEnabled(isOpenEnabled);
      binding.openButton.setClickable(viewModel.isCancelable());
      binding.openButton.setFocusable(viewModel.isCancelable());

      if (viewModel.isCancelable()) {
         binding.container.setOnClickListener(null);
      } else {
         binding.container.setOnClickListener(view -> showUnsupportedToast());
      }
   }

   /**
    * The fab is hidden while the edit toolbar shows; hideEditToolbar does not bring it back,
    * because updateActionIcons sets the fab's visibility from viewModel.paused.
    */
   private void showEditToolbar() {
      LOG.trace("");
      binding.fab.setVisibility(View.GONE);
      binding.scrollView.setVisibility(View.VISIBLE);
      EventBus.getDefault().post(new MenuUpdateEvent(3));
   }

   private void hideEditToolbar() {
      LOG.trace("");
      binding.scrollView.setVisibility(View.GONE);
      EventBus.getDefault().post(new MenuUpdateEvent(1));
   }

   private void showUnsupportedToast() {
      String msg = getString(R.string.file_download_profession_feature_hint);
      Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
   }

   /**
    * Leaves edit mode first. Tapping the snackbar's message dismisses it and posts an IntegerBox
    * event.
    */
   private void showSnackbar() {
      editModeController.onToggle(false);
      FileSnackBar snackBar = FileSnackBar.makeFromResource(binding.getRoot(), R.string.view_transfers, -1);
      snackBar.getMessageView().setOnClickListener(v -> {
         snackBar.dismiss();
         EventBus.getDefault().post(new IntegerBox());
      });
      snackBar.show();
   }

   /**
    * Only one new-folder dialog can exist, by tag. The names in dataList are passed as taken
    * names, and the dialog cannot be cancelled by tapping outside.
    */
   private void showCreateFolderDialog() {
      LOG.trace("");
      FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
      DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(NEW_FOLDER_TAG);
      if (dialogFragment != null) {
         return;
      }

      FileNameDialog.Args args = new FileNameDialog.Args.Builder()
              .setTitle(getString(R.string.action_new_folder))
              .setType(FileNameDialog.OperationType.CREATE_FILE)
              .setPositiveText(getString(common.R.string.ok))
              .setNegativeText(getString(common.R.string.cancel))
              .setPassSelectedItem(false)
              .setInitialName(getString(R.string.action_new_folder))
              .setSelectFullName(true)
              .setExistingNames(getCheckedNames())
              .build();
      dialogFragment = FileNameDialog.newInstance(args);
      dialogFragment.setCancelable(false);
      ((FileNameDialog) dialogFragment).setCallback(newFolderConfirmListener);
      showDialog(dialogFragment, NEW_FOLDER_TAG);
   }

   /**
    * singleCheck passes object to the dialog, whose confirmation comes back through onConfirmItem;
    * otherwise no item is passed, and onClick acts on checkedList.
    */
   private void showDeleteDialog(boolean singleCheck, FileDescriptor2 object) {
      LOG.trace("");
      FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
      DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(DELETE_CONFIRM_TAG);
      if (dialogFragment != null) {
         return;
      }

      FileDeleteDialog.Args args = new FileDeleteDialog.Args.Builder()
              .setTitle(getString(R.string.delete))
              .setMessage(getString(R.string.deleting_tip))
              .setPositiveText(getString(common.R.string.ok))
              .setNegativeText(getString(common.R.string.cancel))
              .setPassSelectedItem(singleCheck)
              .setItem(singleCheck ? object : null)
              .build();
      dialogFragment = FileDeleteDialog.newInstance(args);
      dialogFragment.setCancelable(false);
      ((FileDeleteDialog) dialogFragment).setCallback(deleteConfirmListener);
      ((FileDeleteDialog) dialogFragment).setNegativeListener(deleteCancelListener);
      showDialog(dialogFragment, DELETE_CONFIRM_TAG);
   }

   /**
    * Skips a tag that is already shown. Exceptions from show, for example after state has been
    * saved, are logged instead of crashing.
    */
   private void showDialog(DialogFragment dialog, String tag) {
      LOG.trace("tag:{}", tag);
      FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
      DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(tag);
      if (dialogFragment != null) {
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
    * dataList is cleared before refilling, so a null list shows an empty folder. refreshAdapter
    * then commits the navigation and updates the path bar.
    */
   @UiThread
   private void updateFileList(List<FileDescriptor2> fileList, boolean visible) {
      viewModel.visible.setValue(visible);
      dataList.clear();
      if (fileList != null) {
         dataList.addAll(toDataList(fileList));
      }
      fileAdapter.replaceItems(dataList);
      refreshAdapter();
   }

   /**
    * Error 2 shows a rejection toast and then recovers by navigation state: refresh, parent and
    * back reload from the navigator's start, while next steps back through navigator.refresh and
    * reopens. Any other code only calls navigator.refresh.
    */
   @UiThread
   private void showFileListError(int errorCode) {
      LOG.error("showFileListError error:{}", errorCode);
      switch (errorCode) {
         case 2:
            Toast.makeText(getContext(), R.string.file_download_destination_reject_message, Toast.LENGTH_LONG).show();
            if (navigator.getState() == FileNavigator.NavigationState.REFRESH
                    || navigator.getState() == FileNavigator.NavigationState.PARENT
                    || navigator.getState() == FileNavigator.NavigationState.BACK) {
               refresh(true);
            } else if (navigator.getState() == FileNavigator.NavigationState.NEXT) {
               navigator.refresh();
               refresh(false);
            }
            break;
         default:
            navigator.refresh();
            break;
      }
   }

   /**
    * Reuses the open dialog and only changes its text. A new dialog can be closed only through its
    * cancel action, which sets cancelled for the worker loops to see.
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
         loadingDialog.show(getChildFragmentManager(), "FileTransferPrepareDialog");
      }
   }

   private void showItemMenu(SelectableFileItem item, View view) {
      FileItemPopup popup = new FileItemPopup(requireContext());
      popup.setListener(itemMenuListener);
      popup.showAt(view, item, viewModel.isCancelable());

   }

   /**
    * Without a passed item it renames element 0 of checkedList, so checkedList must not be empty
    * then. Folders start with the full name selected.
    */
   private void showRenameDialog(boolean singleCheck, FileDescriptor2 object) {
      LOG.trace("");
      FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
      DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(RENAME_CONFIRM_TAG);
      if (dialogFragment != null) {
         return;
      }
      if (!singleCheck) {
         object = checkedList.get(0);
      }
      FileNameDialog.Args args = new FileNameDialog.Args.Builder()
              .setTitle(getString(R.string.rename))
              .setType(FileNameDialog.OperationType.RENAME_FILE)
              .setPositiveText(getString(common.R.string.ok))
              .setNegativeText(getString(common.R.string.cancel))
              .setPassSelectedItem(singleCheck)
              .setItem(object)
              .setInitialName(object.getTitle())
              .setSelectFullName(object.folder)
              .setExistingNames(getCheckedNames())
              .build();
      dialogFragment = FileNameDialog.newInstance(args);
      dialogFragment.setCancelable(false);
      ((FileNameDialog) dialogFragment).setCallback(renameConfirmListener);
      ((FileNameDialog) dialogFragment).setNegativeListener(renameCancelListener);
      showDialog(dialogFragment, RENAME_CONFIRM_TAG);
   }

   /**
    * Any earlier same-name dialog is dismissed, so only one waits for an answer. The blocked
    * worker resumes once the file is auto-renamed with strategy 1, whose downloadFile job notifies
    * transferLock, or skipped, where the button notifies it.
    */
   private void showSameTaskDialog(DocumentFile localDir, FileDescriptor2 remoteFile) {
      LOG.debug("name:{}", remoteFile.aliasName);
      CommonDialog dialog = (CommonDialog) getActivity().getSupportFragmentManager().findFragmentByTag(SAME_TASK_DIALOG_TAG);
      if (dialog != null) {
         dialog.dismiss();
      }

      String message = getString(R.string.file_on_local, remoteFile.aliasName);
      CommonDialog.Builder builder = new CommonDialog.Builder();
      builder.setMessage(message)
              .setPositiveButton(getString(R.string.auto_rename), (dialogInterface, which) -> {
                 dialogInterface.dismiss();
                 // downloadFile returns without submitting a job when no session is bound, so no
                 // notify would come; this branch notifies instead so the worker does not stay
                 // blocked.
                 downloadFile(localDir, remoteFile, getStrategy(1));
                 if (sessionTask == null) {
                    synchronized (transferLock) {
                       transferLock.notify();
                    }
                 }
              })
              .setNegativeButton(getString(common.R.string.cancel), (dialogInterface, which) -> {
                 dialogInterface.dismiss();
                 synchronized (transferLock) {
                    transferLock.notify();
                 }
              })
              .create()
              .show(getActivity().getSupportFragmentManager(), SAME_TASK_DIALOG_TAG);
   }

   /**
    * Upload counterpart of showSameTaskDialog. uploadFile queues synchronously, so both buttons
    * notify transferLock directly after acting.
    */
   private void showSameTaskDialogForUpload(DocumentFile localFile) {
      LOG.debug("name:{}", localFile.getName());
      CommonDialog dialog = (CommonDialog) getActivity().getSupportFragmentManager().findFragmentByTag(SAME_TASK_DIALOG_TAG);
      if (dialog != null) {
         dialog.dismiss();
      }

      String message = getString(R.string.file_on_local, localFile.getName());
      CommonDialog.Builder builder = new CommonDialog.Builder();
      builder.setMessage(message)
              .setPositiveButton(getString(R.string.auto_rename), (dialogInterface, which) -> {
                 dialogInterface.dismiss();
                 uploadFile(localFile, getStrategy(1));
                 synchronized (transferLock) {
                    transferLock.notify();
                 }
              })
              .setNegativeButton(getString(common.R.string.cancel), (dialogInterface, which) -> {
                 dialogInterface.dismiss();
                 synchronized (transferLock) {
                    transferLock.notify();
                 }
              })
              .create()
              .show(getActivity().getSupportFragmentManager(), SAME_TASK_DIALOG_TAG);
   }

   /**
    * Uses the child fragment manager and builds a new dialog only when none with this tag is
    * found.
    */
   private void showSpaceNotEnoughDialog() {
      DialogFragment dialog = (CommonDialog) getChildFragmentManager().findFragmentByTag(spaceNotEnoughTag);
      if (dialog == null) {
         String message = getString(R.string.space_not_enough_hint);
         CommonDialog.Builder builder = new CommonDialog.Builder();
         builder.setMessage(message)
                 .setPositiveButton(getString(common.R.string.ok), null);
         dialog = builder.create();
      }

      dialog.show(getChildFragmentManager(), spaceNotEnoughTag);
   }

   /**
    * Posted like bindSession's registration, so the handler's first-in, first-out order removes
    * observers only after any registration already queued.
    */
   private void unobserveSession(@Nullable SessionInfoProvider task) {
      LOG.trace("");
      handler.post(() -> {
         if (task != null) {
            TransferStatusViewModel statusViewModel = task.getViewModel();
            statusViewModel.getTransferStatus().removeObserver(fileListObserver);
            statusViewModel.getFileList().removeObserver(operationResultObserver);
            statusViewModel.completedStatus.removeObserver(sessionObserver);
            task.getFileViewModel().getUploadCompleted().removeObserver(sessionStatusObserver);
         }
      });
   }

   /**
    * Commits the pending navigation and publishes the item count. The path bar is scrolled to its
    * right end in a post, after layout, so the deepest segment stays in view; the saved sort is
    * then applied.
    */
   private void refreshAdapter() {
      navigator.commit();
      viewModel.doneCount.postValue(dataList.size());
      binding.filePathView.setPaths(navigator.splitCurrentPath());
      binding.pathScrollView.post(() -> binding.pathScrollView.fullScroll(View.FOCUS_RIGHT));
      fileAdapter.setSorter(new FileComparator(sortPreference.getSortType(), sortPreference.getSortOrder()));
      fileAdapter.applyFilterAndSort();
   }

   /**
    * paused (edit mode) hides the fab. Upload is offered only when active is false and
    * pauseSupport is true; for example, active true with pauseSupport true greys the icon and
    * shows the operation-in-progress toast. Active false with pauseSupport false shows the
    * unsupported-feature toast.
    */
   private void updateActionIcons(boolean active, boolean paused, boolean pauseSupport) {
      int visibility = paused ? View.GONE : View.VISIBLE;
      binding.fab.setVisibility(visibility);

      boolean allowUpload = !active && pauseSupport;
      int colorRes = allowUpload ? R.color.icon_color_active : R.color.icon_color_disable;

      binding.fab.setImageTintList(
              ContextCompat.getColorStateList(requireContext(), colorRes)
      );

      if (allowUpload) {
         binding.fab.setOnClickListener( pickFilesClickListener);
      } else if (active) {
         binding.fab.setOnClickListener(view -> {
            String msg = getString(R.string.a_operation_being_performed);
            Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
         });
      } else {
         binding.fab.setOnClickListener(view -> showUnsupportedToast());
      }

   }

   /**
    * Set in onViewCreated, from saved state or as a new FileNavigator built from the server type,
    * and saved in onSaveInstanceState.
    */
   @Nullable
   private FileNavigator navigator;

   /**
    * Activity-scoped, so its LiveData, such as paused, visible and canPause, is shared with the
    * hosting activity.
    */
   @Nullable
   private FileTransferViewModel viewModel;

   @Override
   public boolean canGoBack() {
      // Opens the new-folder dialog and reports the action as handled.
      showCreateFolderDialog();
      return true;
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      LOG.trace("");
      super.onCreate(savedInstanceState);

      // The application must implement AppComponent and FileAppComponent. With no settings the
      // activity is finished and an IllegalStateException is thrown.
      AppComponent appComponent = (AppComponent) requireContext().getApplicationContext();
      if (appComponent.getSettings() == null) {
         getActivity().finish();
         throw new IllegalStateException("accountItem is null, activity should finish");
      }

      FileAppComponent fca = (FileAppComponent) getContext().getApplicationContext();
      fileSettings = fca.getPreferenceSettings();
      sortPreference = fca.getFileSettings();

      if (savedInstanceState != null) {
         // From API 33 the typed getParcelable overloads are used; older releases use the untyped
         // getters.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            downloadObject = savedInstanceState.getParcelable(BUNDLE_KEY_DOWNLOAD_OBJECT,
                    FileDescriptor2.class);
            ArrayList<FileDescriptor2> checkedItems = savedInstanceState.getParcelableArrayList(
                    BUNDLE_KEY_CHECKED_LIST,
                    FileDescriptor2.class);
            // Returning here only skips restoring checkedList, since nothing else follows in
            // onCreate.
            if (checkedItems == null || checkedItems.isEmpty()) {
               return;
            }
            checkedList.addAll(checkedItems);
         } else {
            downloadObject = (FileDescriptor2) savedInstanceState.getSerializable(BUNDLE_KEY_DOWNLOAD_OBJECT);
            ArrayList<FileDescriptor2> checkedItems = savedInstanceState
                    .getParcelableArrayList(BUNDLE_KEY_CHECKED_LIST);
            if (checkedItems == null || checkedItems.isEmpty()) {
               return;
            }

            checkedList.addAll(checkedItems);
         }

      }
   }

   @Override
   @Nullable
   public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      LOG.trace("");
      ContextThemeWrapper themeWrapper = new ContextThemeWrapper(requireContext(), R.style.TextAppearance_File_Manager);
      // Inflating through a cloned inflater applies the TextAppearance_File_Manager style to every
      // view in the layout.
      binding = FileBrowserBinding.inflate(inflater.cloneInContext(themeWrapper), container, false);

      return binding.getRoot();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   @Override
   public void onDestroyView() {
      // Balances the EventBus registration made in onViewCreated, so events stop with the view.
      EventBus.getDefault().unregister(this);
      super.onDestroyView();
   }

   @Override
   public boolean canRefresh() {
      // Enters edit mode and reports the action as handled.
      editModeController.onToggle(true);
      return true;
   }

   @Override
   public void onHiddenChanged(boolean isVisible) {
      if (isVisible) return;
      refresh(false);

      if (Boolean.TRUE.equals(viewModel.paused.getValue())) {
         showEditToolbar();
      } else {
         hideEditToolbar();
      }
   }

   /**
    * Package-private request for the listing of the current folder; without a bound session it
    * only logs.
    */
   void reloadFileList() {
      LOG.trace("");
      if (sessionTask == null) {
         LOG.warn("Session not bind or already stopped");
         return;
      }
      sessionTask.getViewModel().deleteFiles(null);
   }

   @Override
   public void onPause() {
      LOG.trace("");
      super.onPause();
   }

   //BrowserActions
   @Override
   public boolean isLoading() {
      LOG.trace("");
      return editModeController.isActive();
   }

   @Override
   public void onResume() {
      LOG.trace("");
      super.onResume();
   }

   @Override
   public void onSaveInstanceState(@NonNull Bundle outState) {
      super.onSaveInstanceState(outState);
      // FileNavigator is stored as a Serializable, so it must stay serializable for restoration in
      // onViewCreated.
      outState.putSerializable(BUNDLE_KEY_NAVIGATOR, navigator);
      if (downloadObject != null) {
         outState.putParcelable(BUNDLE_KEY_DOWNLOAD_OBJECT, downloadObject);
      }
      if (!checkedList.isEmpty()) {
         // A failure to store the selection is logged rather than allowed to break the save.
         try {

            outState.putParcelableArrayList(BUNDLE_KEY_CHECKED_LIST, checkedList);
         } catch (Exception e) {
            LOG.warn("save checked list error!", e);
         }
      }
   }

   @Override
   public void onStart() {
      LOG.trace("");
      super.onStart();
      // Set before binding, so messages caused by the first session callbacks are not dropped by
      // handleMessage.
      isVisible = true;


      serviceConnection.bind(getContext());
      serviceConnection.doCloudStart();
   }

   @Override
   public void onStop() {
      LOG.trace("");
      super.onStop();
      // Drops every queued message and post, including a scheduled refresh and pending observer
      // changes, before unbinding.
      handler.removeCallbacksAndMessages(null);
      isVisible = false;

      // Unbinding a service that is not bound throws IllegalArgumentException, which is logged
      // here.
      try {
         serviceConnection.unbind(getContext());
      } catch (IllegalArgumentException e) {
         LOG.warn("Exception:\n", e);
      }
   }
   @Override
   public void onSortChanged() {
      // Rebuilds the comparator from the stored sort type and order, then re-sorts the visible
      // items.
      FileComparator.FileSortType mSortType = sortPreference.getSortType();
      FileComparator.FileSortOrder sortOrder = sortPreference.getSortOrder();
      fileAdapter.setSorter(new FileComparator(mSortType, sortOrder));
      fileAdapter.applyFilterAndSort();
   }

   @Override
   public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

      EventBus.getDefault().register(this);
      viewModel = new ViewModelProvider(requireActivity()).get(FileTransferViewModel.class);
      // currentServer must already hold a value; the next line reads macServerType without a null
      // check.
      serverBean = viewModel.currentServer.getValue();

      int osType = serverBean.macServerType == 5 ? 1 : 0;
      if (savedInstanceState != null) {
         navigator = (FileNavigator) savedInstanceState.getSerializable(BUNDLE_KEY_NAVIGATOR);
         restoreDialogs(savedInstanceState);
      }
      if (navigator == null) {
         navigator = new FileNavigator(osType);
      }
      connectorViewModel = new ViewModelProvider(requireActivity(),
              new ViewModelFactory(requireActivity().getApplicationContext())).get(ConnectorViewModel.class);
      setupViews();
      // paused, visible and canPause each recompute the fab through updateActionIcons, so it
      // follows edit mode, the visible flag and pause support.
      viewModel.paused.observe(getViewLifecycleOwner(), paused -> {
         updateActionIcons(viewModel.isVisible(), paused, viewModel.isPausable());
      });
      viewModel.visible.observe(getViewLifecycleOwner(), enabled -> {
         boolean paused = Boolean.TRUE.equals(viewModel.paused.getValue());
         updateActionIcons(enabled, paused, viewModel.isPausable());

         if (paused) {
            EventBus.getDefault().post(new MenuUpdateEvent(3));
         } else {
            EventBus.getDefault().post(new MenuUpdateEvent(1));
         }
      });
      viewModel.canPause.observe(getViewLifecycleOwner(), enabled -> {
         updateActionIcons(viewModel.isVisible(), viewModel.isPaused(), enabled);
      });

      // A session may already be bound, for example when only the view was recreated; its listing
      // is then loaded at once instead of waiting for bindSession.
      if (sessionTask != null) {
         refresh(false);
      }
   }

   @Override
   public boolean isEditable() {
      // Consumes the action only by leaving edit mode; outside edit mode it returns false.
      if (editModeController.isEditMode()) {
         editModeController.onToggle(false);
         return true;
      }
      return false;
   }

   /**
    * Messages are dropped while not visible, and onStop also purges the queue. The method always
    * returns false.
    */
   @Override
   public boolean handleMessage(@NonNull Message msg) {
      if (!isVisible) return false;
      switch (msg.what) {
         case MSG_SNACKBAR:
            showSnackbar();
            break;
         case MSG_PREPARE_DIALOG: {
            String message = null;
            // A positive arg1 yields the "preparing n of total" text, for example 2 and 5; the -1
            // sent by uploadFiles gives a dialog with no text.
            if (msg.arg1 > 0) {
               message = getString(R.string.preparing_transfer, msg.arg1, msg.arg2);
            }
            showPrepareDialog(message);
            break;
         }
         case MSG_DISMISS_LOADING:
            dismissLoading();
            break;
         case MSG_CREATE_FILE_ERROR:
            // A failure to create the local file is reported with the same not-enough-space text.
            Toast.makeText(requireContext(), getString(R.string.space_not_enough_hint),Toast.LENGTH_LONG).show();
            break;
         case MSG_SPACE_NOT_ENOUGH:
            showSpaceNotEnoughDialog();
            break;
         default:
            break;
      }
      return false;
   }

   @Override
   public void onItemChanged(View view, int position) {
      // Ignored while the visible flag is true. Otherwise normal mode enters edit mode and ticks
      // the row, and edit mode leaves it unchanged.
      if (viewModel.isVisible()) {
         return;
      }
      editModeController.update(view, position);
   }

   @Override
   public void onShowHiddenChanged(boolean showHidden) {
      LOG.trace("");
      // Re-filters only when the adapter reports that the hidden-entry setting changed.
      if (fileAdapter.setFilterEnabled(showHidden)) {
         fileAdapter.applyFilterAndSort();
      }
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onSearchTextEvent(NamedValue event) {
      String text = event.name;
      fileAdapter.setKeyword(text);
      List<SelectableFileItem> currentList = new ArrayList<>(dataList);
      FileListFilter.filterByName(text,currentList,true);
      fileAdapter.replaceItems(currentList);
   }

   @Override
   public void onItemAttached(View view, TransferTask task) {

   }


   @Override
   public boolean setMultiSelect(boolean editable) {
      // Ticks or unticks every item through the adapter, and always reports success.
      setEditMode(editable);
      return true;
   }

   /**
    * Switches between normal mode and edit mode objects. onToggle does nothing when the requested
    * mode is already active, and isEditMode checks the type of the current state.
    */
   private class EditModeController extends FileViewState.FileViewStateHolder {

      public EditModeController() {
         setState(new NormalModeState());
      }

      @Override
      protected void onToggle(boolean toSelectMode) {
         LOG.trace("inEditMode:{}", toSelectMode);
         if (toSelectMode == isEditMode()) return;
         setState(toSelectMode ? new EditModeState() : new NormalModeState());
      }

      public boolean isEditMode() {
         return state instanceof EditModeState;
      }

      private class NormalModeState extends EmptyFileViewState {

         @Override
         public boolean isActive() {
            // Going back from the top returns a result other than home or parent, and the method
            // returns false.
            FileNavigator.NavigationResult type = navigator.goBack();
            LOG.trace("action:{}", type);
            switch (type) {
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
          * paused is false here and true in EditModeState. The toolbar and fab follow it through
          * the observers set up in onViewCreated.
          */
         @Override
         public void apply() {
            LOG.debug("");
            // paused is false here and true in EditModeState; the observers set up in
            // onViewCreated update the fab and toolbar from it. The selection is then cleared.
            viewModel.paused.setValue(false);
            hideEditToolbar();
            fileAdapter.setSelectionMode(false);
            fileAdapter.notifyDataSetChanged();
            fileAdapter.selectAll(false);
         }

         @Override
         public void reset() {
            LOG.trace("");
            // Resetting from normal mode enters edit mode.
            onToggle(true);
         }

         @Override
         public void attach(View view) {
            SelectableFileItem item = (SelectableFileItem) view.getTag();
            final FileDescriptor2 fileInfo = item.getTask();
            // Only folders navigate; tapping a file in normal mode does nothing. A folder flagged
            // legacyFlag resets the navigator before its path becomes the pending path that
            // refresh opens.
            if (fileInfo.folder) {
               if (fileInfo.legacyFlag) {
                  navigator.reset();
               }
               navigator.setPendingPath(fileInfo.path);
               refresh(false);
            }
         }


         @Override
         public void update(View view, int position) {
            LOG.trace("");
            // Enters edit mode first, then ticks the row's checkbox so the row that triggered it
            // starts out selected.
            onToggle(true);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
            if (checkBox != null) {
               checkBox.setChecked(true);
            }
         }
      }

      private class EditModeState extends EmptyFileViewState {

         @Override
         public boolean isActive() {
            // Going back while in edit mode only leaves edit mode, and the action is consumed.
            LOG.trace("");
            onToggle(false);
            return true;
         }

         @Override
         public void apply() {
            LOG.debug("");
            viewModel.paused.setValue(true);

            showEditToolbar();
            fileAdapter.setSelectionMode(true);
            fileAdapter.notifyDataSetChanged();
         }

         @Override
         public void attach(View view) {
            SelectableFileItem item = (SelectableFileItem) view.getTag();
            item.getTask();
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
            if (checkBox != null) {
               checkBox.setChecked(!checkBox.isChecked());
            }
         }

         @Override
         public void detach() {
            // Nothing to undo when this mode is left.
            LOG.debug("");
         }
      }
   }
}
