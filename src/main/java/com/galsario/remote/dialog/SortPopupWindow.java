/*
 * A popup offering sort field and sort order options, backed by UserPrefs. The constructor
 * inflates SortOptionsBinding, routes the submit button and every option to onClick, hides the
 * favorites option, then checks the options matching the saved prefs. Each click first updates the
 * checked state by hand, then reads the field and order back as string constants, saves both and
 * calls the SortSubmitListener. Every tap, submit included, therefore re-sorts at once. Index
 * numbers 0 to 3 tie the view ids, the saved strings and setSortChecked together.
 */
package com.galsario.remote.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.ui.binding.SortOptionsBinding;

import com.galsario.remote.AppResources;
import com.galsario.remote.preference.UserPrefs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SortPopupWindow extends PopupWindow implements View.OnClickListener {
    private final Logger logger = LoggerFactory.getLogger("ST-Main");
    private SortOptionsBinding binding;
    private SortSubmitListener sortListener;

    private final UserPrefs userPrefs;

    /**
     * These strings are what UserPrefs stores, and restoreSelection matches them exactly. Changing
     * one makes older saved values hit the default case, leaving the layout's initial checks.
     */
    private static final String SORT_BY_NAME = "SORT_BY_COMPUTER_NAME";
    private static final String SORT_BY_OS = "SORT_BY_COMPUTER_OS";
    private static final String SORT_BY_STATUS = "SORT_BY_COMPUTER_STATUS";
    private static final String SORT_ASCENDING = "SORT_IN_Ascending_ORDER";
    private static final String SORT_DESCENDING = "SORT_IN_Descending_ORDER";
    private static final String SORT_BY_FAVORITES = "SORT_BY_COMPUTER_FAVORITES";

    public SortPopupWindow(Context context, UserPrefs userPrefs) {
        this.userPrefs = userPrefs;

        binding = SortOptionsBinding.inflate(LayoutInflater.from(context), null, false);

        setContentView(binding.getRoot());
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);

        binding.submitButton.setOnClickListener(this);

        binding.sortbyName.setOnClickListener(this);
        binding.sortbyOs.setOnClickListener(this);
        binding.sortbyStatus.setOnClickListener(this);
        binding.sortbyAscending.setOnClickListener(this);
        binding.sortbyDescending.setOnClickListener(this);
        binding.sortbyFavorites.setOnClickListener(this);
        // Hidden from the user, yet restoreSelection still checks it when the saved type is
        // SORT_BY_FAVORITES, and getSortByValue falls back to it.
        binding.sortbyFavorites.setVisibility(View.GONE);
        // setting saved selection
        restoreSelection();
    }

    /**
     * Anything other than ascending, including nothing checked, counts as descending.
     */
    private String getOrderValue() {
        if (binding.sortbyAscending.isChecked()) {
            return SortPopupWindow.SORT_ASCENDING;
        } else {
            return SortPopupWindow.SORT_DESCENDING;
        }
    }

    /**
     * If none of name, OS or status is checked, favorites is returned even though its view is
     * hidden.
     */
    private String getSortByValue() {
        if (binding.sortbyName.isChecked()) {
            return SortPopupWindow.SORT_BY_NAME;
        } else if (binding.sortbyOs.isChecked()) {
            return SortPopupWindow.SORT_BY_OS;
        } else if (binding.sortbyStatus.isChecked()) {
            return SortPopupWindow.SORT_BY_STATUS;
        } else {
            return SortPopupWindow.SORT_BY_FAVORITES;
        }
    }

    /**
     * Maps to setOrderChecked's indexes. Unknown ids fall back to 0, ascending.
     */
    private int orderIndexOf(int id) {
        if (id == AppResources.Id.sortby_ascending) return 0;
        if (id == AppResources.Id.sortby_descending) return 1;

        return 0;
    }

    /**
     * The order must match setSortChecked: 0 name, 1 OS, 2 status, 3 favorites. Unknown ids fall
     * back to name.
     */
    private int sortIndexOf(int id) {
        if (id == AppResources.Id.sortby_name) return 0;
        if (id == AppResources.Id.sortby_os) return 1;
        if (id == AppResources.Id.sortby_status) return 2;
        if (id == AppResources.Id.sortby_favorites) return 3;

        return 0;
    }

    /**
     * A switch on a String needs non-null prefs values. An unmatched value leaves that group as
     * the layout defines it.
     */
    private void restoreSelection() {
        String sortType = userPrefs.getServersSortType();
        String sortOrder = userPrefs.getServersSortOrder();
        switch (sortType) {
            case SORT_BY_NAME:
                setSortChecked(0);
                break;
            case SORT_BY_OS:
                setSortChecked(1);
                break;
            case SORT_BY_STATUS:
                setSortChecked(2);
                break;
            case SORT_BY_FAVORITES:
                setSortChecked(3);
                break;
            default:
                break;
        }
        switch (sortOrder) {
            case SORT_ASCENDING:
                setOrderChecked(0);
                break;
            case SORT_DESCENDING:
                setOrderChecked(1);
                break;
            default:
                break;
        }
    }

    /**
     * Writes both options, so afterwards only the one at index type is checked. For example, 1
     * checks descending and unchecks ascending.
     */
    private void setOrderChecked(int type) {
        binding.sortbyAscending.setChecked(type == 0);
        binding.sortbyDescending.setChecked(type == 1);
    }

    /**
     * Writes all four options, so an index outside 0..3 leaves none checked, which getSortByValue
     * then reports as favorites.
     */
    private void setSortChecked(int type) {
        logger.trace("type:{}", type);
        binding.sortbyName.setChecked(type == 0);
        binding.sortbyOs.setChecked(type == 1);
        binding.sortbyStatus.setChecked(type == 2);
        binding.sortbyFavorites.setChecked(type == 3);
    }

    public void setOnSortSubmitListener(SortSubmitListener onSortSubmitListener) {
        this.sortListener = onSortSubmitListener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == AppResources.Id.submit_button) {
            //Do nothing
        } else if (id == AppResources.Id.sortby_name || id == AppResources.Id.sortby_os || id == AppResources.Id.sortby_status || id == AppResources.Id.sortby_favorites) {
            setSortChecked(sortIndexOf(id));
        } else if (id == AppResources.Id.sortby_ascending || id == AppResources.Id.sortby_descending) {
            setOrderChecked(orderIndexOf(id));
        }
        // Values are read back from the views rather than from id, so the saved pair always
        // reflects both groups together.
        String sortBy = getSortByValue();
        String sortOrder = getOrderValue();
        userPrefs.setSortType(sortBy);
        userPrefs.setSortOrder(sortOrder);

        sortListener.onRefreshTriggered();
    }

    public interface SortSubmitListener {
        void onRefreshTriggered();
    }
}
