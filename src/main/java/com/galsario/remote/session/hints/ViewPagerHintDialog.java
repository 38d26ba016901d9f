/*
 * Wraps a TouchModePagerDialog page controller in a full-screen AlertDialog with a transparent
 * window. Options come from a ViewPagerHintArguments stored under ARG_DATA. onCreateDialog builds
 * the controller, creates and shows the dialog, sizes the window, initializes the controller, and
 * then applies the page, position and dismissible values. The controller's selection is reset on
 * dismiss, its items are refreshed on a configuration change, and it is released in onDestroy.
 */
package com.galsario.remote.session.hints;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.viewpager.TouchModePagerDialog;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewPagerHintDialog extends DialogFragment {
    public static final String TAG = "SessionHintsViewPagerDialogDetail";
    private static final String ARG_DATA = "data";
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    protected TouchModePagerDialog viewPagerController;
    /**
     * Kept so it can be passed to a controller that onCreateDialog creates later.
     */
    private View.OnClickListener closeListener;

    private void applyWindowLayout(Dialog dialog) {
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void dismiss() {
        if (viewPagerController != null) {
            viewPagerController.resetSelection();
        }

        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Bundle args = getArguments();

        // A page count of 5 is used only when no arguments object is present; an arguments object
        // without a setPageCount call passes 0.
        ViewPagerHintArguments data = null;
        if (args != null) {
            data = (ViewPagerHintArguments) args.getSerializable(ARG_DATA);
        }

        // init view pager
        viewPagerController = new TouchModePagerDialog(getContext(), (data != null ? data.pageCount : 5));
        viewPagerController.setConfirmListener(closeListener);

        // create view pager dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                getContext());
        final Dialog dialog = builder.setView(viewPagerController.createContentView())
                .create();
        viewPagerController.setDialog(dialog);

        try {
            // A failure to show is only logged; the dialog is still sized, initialized and
            // returned.
            dialog.show();
        } catch (Exception e) {
            logger.error("Dialog shown exception:\n", e);
        }

        applyWindowLayout(dialog);

        viewPagerController.initialize();

        // Without arguments, applyMode is never called.
        if (data != null) {
            viewPagerController.applyMode(data.page, data.position, data.dismissible);
        }

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (viewPagerController != null) {
            viewPagerController.release();
        }
    }

    public void resetViewPager() {
        if (viewPagerController != null) {
            viewPagerController.refreshItems();
        }
    }

    public void setCloseListener(View.OnClickListener closeListener) {
        // Works before or after the dialog exists: the listener is stored for onCreateDialog and
        // also passed to a controller that is already built.
        this.closeListener = closeListener;

        if (viewPagerController != null) {
            viewPagerController.setConfirmListener(closeListener);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Refreshes the pages and reapplies the full-screen transparent window after the
        // configuration change.
        resetViewPager();

        Dialog dialog = getDialog();
        applyWindowLayout(dialog);
    }

    public static class ViewPagerHintArguments implements Serializable {
        /**
         * page and position stay -1 unless set; dismissible defaults to false and pageCount to 0.
         */
        private int page = -1;
        private int position = -1;
        private boolean dismissible;
        private int pageCount;

        public ViewPagerHintArguments setPosition(int position) {
            this.position = position;
            return this;
        }

        public ViewPagerHintArguments setPage(int page) {
            this.page = page;
            return this;
        }

        public ViewPagerHintArguments setDismissible(boolean dismissible) {
            this.dismissible = dismissible;
            return this;
        }

        public ViewPagerHintArguments setPageCount(int pageCount) {
            this.pageCount = pageCount;
            return this;
        }

        /**
         * Stores this arguments object itself under ARG_DATA in the new dialog's arguments.
         */
        public final ViewPagerHintDialog newDialog() {
            final ViewPagerHintDialog dialog = new ViewPagerHintDialog();

            final Bundle args = new Bundle();
            args.putSerializable(ARG_DATA, this);
            dialog.setArguments(args);

            return dialog;
        }
    }
}
