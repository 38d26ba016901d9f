/*
 * Shows the session's file transfers while they run and closes itself once none are left to show.
 * While resumed, it observes a map of FileResult entries from the session's transfer view model.
 * Each map update is reduced by TransferStats into three values: the rows to show, a completion
 * percentage over transfers that are not cancelled, and an error flag. updateProgress then applies
 * these to the list and progress bar on the main thread. Tapping a row cancels that one transfer,
 * and the action button opens a tagged confirmation dialog that cancels everything. Closing the
 * dialog notifies the hosting activity through DismissListener.
 */
package com.galsario.remote;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import colors.ColorResources;

import app.binding.RecyclerButtonBinding;

import com.galsario.remote.adapters.RecyclerViewAdapters.RecordListAdapter;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.filemanger.fileutils.FileDescriptor2;
import com.galsario.remote.session.filemanger.fileutils.FileTransferRecord;
import com.galsario.remote.session.filemanger.fileutils.TransferStats;
import com.galsario.remote.session.filemanger.mvvm.model.FileResult;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.TransferTaskViewModel;

import styles.StyleResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lists errored or started transfers with an overall progress bar and a cancel-all button, and
 * closes itself once that list is empty. The result of getActivity() is cast to FileTransferActivity
 * throughout, so the dialog only works inside that activity.
 */
@Deprecated
public class FileTransferProgressDialog extends androidx.fragment.app.DialogFragment {
    private final static    Logger          logger           = LoggerFactory.getLogger("ST-FileTransfer");
    /**
     * Fragment tag of the cancel-all confirmation; showCancelAllDialog and dismissCancelAllDialog
     * both look it up in the activity's fragment manager.
     */
    private final           String          cancelAllTag     = "CANCEL_ALL_TRANSFER";
    public final static     String          TAG              = "FileTransferProgressDialog";
    /**
     * Handed to RecordListAdapter in onCreateView. updateProgress clears and refills this same
     * instance before notifyDataSetChanged, so it must not be reassigned.
     */
    private final           List<FileTransferRecord> records          = new ArrayList<>();
    private                 RecyclerButtonBinding    binding          = null;
    private                 RecordListAdapter    adapter          = null;
    @Deprecated
    private                 long                 sessionId;
    /**
     * Comes from the activity in onCreateView or from setSession. onResume and onPause register or
     * remove the observer only when this is non-null.
     */
    private                 Session              session          = null;
    private                 DismissListener      listener;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
     * fragment must be created on the main thread for posted progress updates to run there.
     */
    private final           Handler              handler          = new Handler();

    /**
     * onCreateView registers the hosting activity here, and onDismiss calls it.
     */
    public interface DismissListener {
        void onDismissed();
    }

    /**
     * The map's keys are not used. Every value goes to updateRecords, and a null map is skipped.
     */
    private final androidx.lifecycle.Observer<Map<String, FileResult<FileTransferRecord>>> observer = (map -> {
        if (map == null) return;
        logger.trace("map's size:{}, {}", map.size(), map);
        updateRecords(map.values().toArray(new FileResult[0]));
    });

    /**
     * Makes the window full width and three fifths of the display height, so a 2000 px display
     * gives a 1200 px dialog. Any exception here, including one from getDialog() returning null,
     * is logged and the window keeps its current attributes.
     */
    private void adjustWindowSize() {
        try {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.windowAnimations = StyleResources.StyleRes.style2132018419;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = getActivity().getWindowManager().getDefaultDisplay().getHeight() * 3 / 5;
            // Settings.Global.getInt defaults to 0 when force_fsg_nav_bar is absent, so only a
            // nonzero stored value leads to the BOTTOM branch.
            if (hasVirtualNavBar()
                    && Settings.Global.getInt(getContext().getContentResolver(), "force_fsg_nav_bar", 0) == 0
            ) {
                params.gravity = Gravity.TOP;
                // With TOP gravity the offset places the dialog's bottom edge at the app display
                // height: 2000 minus 1200 gives y = 800.
                params.y = getDisplayHeight() - params.height;
            } else {
                params.gravity = Gravity.BOTTOM;
            }
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(AppResources.ColorIds.dialogBackground)));
            window.setAttributes(params);

        } catch (Exception e) {
            logger.error("adjustFragmentSize exception:\n", e);
        }
    }

    /**
     * Called once the list empties, so the confirmation does not stay open after the progress
     * dialog closes.
     */
    private void dismissCancelAllDialog() {
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) getActivity()
                .getSupportFragmentManager().findFragmentByTag(cancelAllTag);
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                logger.warn("dismiss CANCEL_ALL_TRANSFER dialog Exception: \n", e);
            }
        }
    }

    /**
     * Height from Display.getHeight, the app display area, or 0 when the fragment is detached.
     */
    private int getDisplayHeight() {
        if (getActivity() == null) {
            return 0;
        }
        return getActivity().getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * Calls Display.getRealMetrics through reflection to get the full physical height. Returns 0
     * when detached or when the call fails.
     */
    private int getRealDisplayHeight() {
        if (getActivity() == null) {
            return 0;
        }
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class)
                    .invoke(display, metrics);
            return metrics.heightPixels;
        } catch (Exception e) {
            logger.warn("getHasVirtualKeyHeight exception:\n", e);
        }
        return 0;
    }

    private boolean hasVirtualNavBar() {
        // For example, a real height of 2340 minus 2200 gives 140, so the result is true. If
        // getRealDisplayHeight returned 0, the difference is negative and the result is false.
        int virtual = getRealDisplayHeight() - getDisplayHeight();
        return virtual > 0;
    }

    /**
     * Runs three separate TransferStats passes over the same array. The percentage stays 0 when
     * selectNotCancelled returns null, and the int cast truncates rather than rounds.
     */
    private void updateRecords(FileResult<FileTransferRecord>[] statuses) {
        logger.trace("");
        List<FileTransferRecord> errorOnly = TransferStats.selectErrorOrStarted(statuses);
        boolean hasError = TransferStats.hasError(statuses);
        List<FileTransferRecord> aliveRecords = TransferStats.selectNotCancelled(statuses);
        int percent = 0;
        if (aliveRecords != null) {
            percent =
                    (int) TransferStats.percentComplete(aliveRecords.toArray(new FileTransferRecord[0]));
        }
        updateProgress(errorOnly, percent, hasError);
    }

    private void showCancelAllDialog() {
        androidx.fragment.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        androidx.fragment.app.DialogFragment frag =
                (androidx.fragment.app.DialogFragment) fragmentManager.findFragmentByTag(cancelAllTag);
        // Returns early when a confirmation is already showing, so repeated taps open only one.
        if (frag != null) {
            return;
        }

        frag = new CommonDialog.Builder().setTitle(getString(AppResources.StringIds.cancelAllTitle))
                .setMessage(getString(AppResources.StringIds.cancelAllMessage))
                .setPositiveButton(getString(AppResources.StringIds.positiveButton), new CancelAllListener())
                .setNegativeButton(getString(AppResources.StringIds.negativeButton), null)
                .setCancelable(true)
                .create();
        // Any exception from show() is logged and the confirmation just doesn't appear.
        try {
            frag.show(fragmentManager, cancelAllTag);
        } catch (Exception e) {
            logger.warn("Exception:\n", e);
        }
    }

    void setListener(DismissListener listener) {
        this.listener = listener;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public FileTransferProgressDialog() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        logger.trace("");
        super.onCreate(savedInstanceState);
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        logger.trace("");

        // Inflated without attaching to the container, because the fragment returns the root view
        // itself.
        binding = RecyclerButtonBinding.inflateAndAttach(inflater, container, false);
        adapter = new RecordListAdapter(getContext(), records);

        binding.actionButton.setOnClickListener(view -> showCancelAllDialog());

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.recyclerView.setAdapter(adapter);
        // onResume relies on session being set here, since it runs after onCreateView.
        FileTransferActivity activity = (FileTransferActivity) getActivity();
        session = activity.getSession();
        setListener(activity);

        // The clicked view's tag must hold its FileTransferRecord. The session is read again from
        // the activity rather than taken from the field.
        adapter.setOnRecordClickListener(view -> {
            logger.trace("");
            if (getActivity() == null) return;

            Session session = ((FileTransferActivity) getActivity()).getSession();
            if (session == null) {
                logger.warn("onTransferItemClick IllegalArgument");
                return;
            }

            FileTransferRecord item = (FileTransferRecord) view.getTag();
            final FileDescriptor2 source = item.source;
            final String fileId = item.fileId;
            final int mode = item.type;
            final TransferTaskViewModel model = session.getTask().getFileViewModel();
            // type 0 is a download, anything else an upload
            if (mode == 0) {
                model.cancelDownload(source, fileId);
            } else {
                model.cancelUpload(source, fileId);
            }
            model.removeTask(fileId);
        });
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.trace("");
    }


    @Override
    public void onPause() {
        logger.trace("");
        super.onPause();
        // Pairs with the observeForever(observer) call in onResume. Progress runnables still queued on the handler
        // are dropped as well.
        if (session != null) {
            session.getTask().getFileViewModel().get().removeObserver(observer);
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * adjustWindowSize runs on every resume, so the window size follows the current display
     * height.
     */
    @Override
    public void onResume() {
        logger.trace("");
        super.onResume();
        if (session != null) {
            session.getTask().getFileViewModel().get().observeForever(observer);
        }
        adjustWindowSize();
    }

    @androidx.annotation.AnyThread
    void updateProgress(List<FileTransferRecord> itemsList, int percent, boolean hasFailedRecord) {
        // Works only while attached. Updates the bar tint and value first, then the list, and
        // finally closes the dialog when nothing remains.
        Runnable runnable = () -> {
            androidx.fragment.app.FragmentActivity activity = getActivity();
            if (activity == null) return;

            // The progress drawable must be a LayerDrawable with at least two layers; index 1 gets
            // the error or normal tint.
            LayerDrawable progressDrawable = (LayerDrawable) binding.progressBar.getProgressDrawable();
            Drawable layer = progressDrawable.getDrawable(1);
            layer.setColorFilter(getResources().getColor(hasFailedRecord ? ColorResources.ColorIds.colorError : ColorResources.ColorIds.colorNormal),
                    PorterDuff.Mode.SRC_IN);

            binding.progressBar.setProgress(percent);
            records.clear();
            if(itemsList != null) {
                records.addAll(itemsList);
            }

            adapter.notifyDataSetChanged();

            int remainings = (itemsList != null) ? itemsList.size() : 0;
            if (remainings == 0) {
                FileTransferActivity act = (FileTransferActivity) activity;
                act.resetFragmentMode();
                dismissCancelAllDialog();
                // cancel() triggers onCancel, which calls dismiss(), so onDismiss then notifies
                // the listener.
                getDialog().cancel();
                if (session != null) {
                    session.getTask().getFileViewModel().clearTasks();
                }
            }
        };

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Positive button of the confirmation. As an inner class, its dismiss() closes this progress
     * dialog, not the confirmation.
     */
    public class CancelAllListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Session session = ((FileTransferActivity) getActivity()).getSession();
            if (session == null) {
                logger.warn("CancelAllListener IllegalArgument");
                return;
            }

            final TransferTaskViewModel model = session.getTask().getFileViewModel();
            // Cancels all transfers before clearing tasks, then resets the activity's mode before
            // the dismiss.
            model.cancelAll();
            model.clearTasks();

            if (getActivity() != null) {
                FileTransferActivity activity = (FileTransferActivity) getActivity();
                activity.resetFragmentMode();
            }
            dismiss();
        }
    }

    @Deprecated
    public void setSessionId(long sessionId) {
        if (this.sessionId != sessionId) {
            this.sessionId = sessionId;
        }
    }

    /**
     * onCreateView replaces this value with the activity's session, so it only matters before the
     * view is created.
     */
    @Deprecated
    public void setSession(Session session) {
        this.session = session;
    }

    /**
     * Also dismisses the fragment, so a cancel by back press, outside touch or cancel() removes it
     * from the fragment manager. Failures are logged.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        try {
            dismiss();
        } catch (Exception e) {
            logger.warn("dismiss FileTransferProgressDialog Exception: \n", e);
        }
    }

    /**
     * The listener is the activity registered in onCreateView.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        listener.onDismissed();
    }
}
