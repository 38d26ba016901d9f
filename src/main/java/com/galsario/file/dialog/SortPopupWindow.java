/*
 * Shows a popup of checkable rows for choosing the file list sort field (name, date, size or type)
 * and order (ascending or descending), plus an optional show-hidden-files row, all backed by
 * FileListPreferences. The constructor inflates the layout, routes the six sort rows and the
 * submit button to onClick, and checks the rows that match the stored preferences. A click on a
 * sort row leaves exactly one row of that group checked. Every click, submit included, then writes
 * the checked choice back as enum ordinals and calls SortListener.onSortChanged. setListener must
 * be called before any click, and before setHiddenFilesVisible(true), because both call the
 * listener without a null check.
 */
package com.galsario.file.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.UiThread;

import app.binding.CheckListBinding;
import com.galsario.file.preference.FileListPreferences;
import com.galsario.file.utils.FileComparator;
import com.galsario.remote.pad.v2.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SortPopupWindow extends PopupWindow implements View.OnClickListener {

    private final Logger log = LoggerFactory.getLogger("ST-Main");

    /**
     * May be null at construction, in which case no row is checked initially, but onClick and
     * setHiddenFilesVisible dereference it.
     */
    private final FileListPreferences preferences;
    private final CheckListBinding binding;
    private SortListener listener;
    public interface SortListener {
        void onSortChanged();
        void onShowHiddenChanged(boolean isShowHidden);
    }

    public SortPopupWindow(Context context, FileListPreferences preferences) {
        super();
        this.preferences = preferences;
        binding = CheckListBinding.inflateAndAttach(LayoutInflater.from(context), null, false);
        setContentView(binding.getRoot());
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setElevation(10f);
        binding.submitButton.setOnClickListener(this);
        binding.optionFive.setOnClickListener(this);
        binding.optionThree.setOnClickListener(this);
        binding.optionSeven.setOnClickListener(this);
        binding.optionSix.setOnClickListener(this);
        binding.optionTwo.setOnClickListener(this);
        binding.optionFour.setOnClickListener(this);
        syncWithPreferences();
    }
    /**
     * Only optionTwo is consulted: if it is unchecked, descending is returned even when optionFour
     * is also unchecked.
     */
    private int selectedSortOrder() {
        int sortOrder;
        if (binding.optionTwo.isChecked()) {
            sortOrder = FileComparator.FileSortOrder.ASCENDING_ORDER.ordinal();
        } else {
            sortOrder = FileComparator.FileSortOrder.DESCENDING_ORDER.ordinal();
        }

        return sortOrder;
    }

    /**
     * Rows are checked in the order name, date, type. If none of those is checked the result is
     * size, so optionSix's own state is never read.
     */
    private int selectedSortField() {
        int sortField;
        if (binding.optionFive.isChecked()) {
            sortField = FileComparator.FileSortType.SORT_BY_FILE_NAME.ordinal();
        } else if (binding.optionThree.isChecked()) {
            sortField = FileComparator.FileSortType.SORT_BY_FILE_DATE.ordinal();
        } else if (binding.optionSeven.isChecked()) {
            sortField = FileComparator.FileSortType.SORT_BY_FILE_TYPE.ordinal();
        } else {
            sortField = FileComparator.FileSortType.SORT_BY_FILE_SIZE.ordinal();
        }
        return sortField;
    }

    /**
     * Maps a view id to a sort field. Any id other than date, size or type maps to name, which
     * covers optionFive.
     */
    private FileComparator.FileSortType sortFieldFromId(int id) {
        if (id == R.id.optionThree) {

            return FileComparator.FileSortType.SORT_BY_FILE_DATE;
        } else if (id == R.id.optionSix) {
            return FileComparator.FileSortType.SORT_BY_FILE_SIZE;
        } else if (id == R.id.optionSeven) {
            return FileComparator.FileSortType.SORT_BY_FILE_TYPE;
        } else {
            return FileComparator.FileSortType.SORT_BY_FILE_NAME;
        }
    }

    private FileComparator.FileSortOrder sortOrderFromId(int id) {
        if (id == R.id.optionFour) {
            return FileComparator.FileSortOrder.DESCENDING_ORDER;
        } else {
            return FileComparator.FileSortOrder.ASCENDING_ORDER;
        }
    }

    /**
     * Called only from the constructor, so later changes to the preferences are not reflected
     * until a new popup is built.
     */
    private void syncWithPreferences() {
        if (this.preferences != null) {
            FileComparator.FileSortType sortType = preferences.getSortType();
            FileComparator.FileSortOrder sortOrder = preferences.getSortOrder();

            switch (sortType) {
                case SORT_BY_FILE_NAME:
                    checkSortField(FileComparator.FileSortType.SORT_BY_FILE_NAME);
                    break;
                case SORT_BY_FILE_DATE:
                    checkSortField(FileComparator.FileSortType.SORT_BY_FILE_DATE);
                    break;
                case SORT_BY_FILE_SIZE:
                    checkSortField(FileComparator.FileSortType.SORT_BY_FILE_SIZE);
                    break;
                case SORT_BY_FILE_TYPE:
                    checkSortField(FileComparator.FileSortType.SORT_BY_FILE_TYPE);
                    break;
            }

            switch (sortOrder) {
                case ASCENDING_ORDER:
                    checkSortOrder(FileComparator.FileSortOrder.ASCENDING_ORDER);
                    break;
                case DESCENDING_ORDER:
                    checkSortOrder(FileComparator.FileSortOrder.DESCENDING_ORDER);
                    break;
            }
        }
    }


    /**
     * Sets both order rows so exactly one is checked, giving radio-button behaviour without a
     * RadioGroup.
     */
    private void checkSortOrder(FileComparator.FileSortOrder sortOrder) {
        boolean isChecked = sortOrder == FileComparator.FileSortOrder.ASCENDING_ORDER;
        binding.optionTwo.setChecked(isChecked);
        isChecked = sortOrder == FileComparator.FileSortOrder.DESCENDING_ORDER;
        binding.optionFour.setChecked(isChecked);
    }

    /**
     * Applies the same exclusive check to the four field rows. For example, SORT_BY_FILE_DATE
     * checks optionThree and unchecks optionFive, optionSix and optionSeven.
     */
    private void checkSortField(FileComparator.FileSortType field) {
        boolean isChecked = field == FileComparator.FileSortType.SORT_BY_FILE_NAME;
        binding.optionFive.setChecked(isChecked);
        isChecked = field == FileComparator.FileSortType.SORT_BY_FILE_DATE;
        binding.optionThree.setChecked(isChecked);
        isChecked = field == FileComparator.FileSortType.SORT_BY_FILE_SIZE;
        binding.optionSix.setChecked(isChecked);
        isChecked = field == FileComparator.FileSortType.SORT_BY_FILE_TYPE;
        binding.optionSeven.setChecked(isChecked);
    }

    @UiThread
    public void setHiddenFilesVisible(boolean isVisible) {
        if (isVisible) {
            binding.optionOne.setVisibility(View.VISIBLE);
            binding.topDivider.setVisibility(View.VISIBLE);
            // Toggles from the current checked state, saves it and reports it. Calling this method
            // again with true replaces this handler.
            binding.optionOne.setOnClickListener(v -> {
                boolean checked = !SortPopupWindow.this.binding.optionOne.isChecked();
                SortPopupWindow.this.binding.optionOne.setChecked(checked);
                SortPopupWindow.this.preferences.setShowHiddenFiles(checked);
                SortPopupWindow.this.listener.onShowHiddenChanged(checked);
                SortPopupWindow.this.binding.optionOne.setChecked(checked);
            });
            // After wiring, the stored value is applied to the row and reported to the listener
            // straight away, so the caller learns the current setting on each call with true.
            boolean isShowHiddenFiles = SortPopupWindow.this.preferences.isShowHiddenFiles();
            log.trace("set default showHiddenFiles:{}", isShowHiddenFiles);
            binding.optionOne.setChecked(isShowHiddenFiles);
            listener.onShowHiddenChanged(isShowHiddenFiles);
        } else {
            binding.optionOne.setVisibility(View.GONE);
            binding.topDivider.setVisibility(View.GONE);
        }
    }

    public void setListener(SortListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Submit changes no row; it only falls through to the save below, like every other click.
        if(id == R.id.submitButton) {
            // Submit only stores the current selection below
        } else if (id == R.id.optionTwo || id == R.id.optionFour) {
            checkSortOrder(sortOrderFromId(id));
        } else if (id == R.id.optionFive || id == R.id.optionThree || id == R.id.optionSeven || id == R.id.optionSix) {
            checkSortField(sortFieldFromId(id));
        }

        // The saved values come from the rows' checked state, not from the clicked id. Example:
        // with descending checked, tapping optionThree checks only the date row, so the ordinals
        // of SORT_BY_FILE_DATE and DESCENDING_ORDER are stored and onSortChanged fires.
        int sortField = selectedSortField();
        int sortOrder = selectedSortOrder();

        preferences.setSortType(sortField);
        preferences.setSortOrder(sortOrder);
        listener.onSortChanged();
    }
}
