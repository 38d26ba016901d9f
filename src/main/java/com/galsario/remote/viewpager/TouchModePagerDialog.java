/*
 * Supplies the pages and confirm handling for a touch-mode hint shown in a dialog. buildItems
 * decides which hint pages exist, ItemPagerAdapter asks this class to inflate each one, and the
 * indicator in the inflated binding follows the pager. createContentView must inflate the binding
 * before initialize, refreshItems, rebuildAdapter or applyMode run, because each of them
 * dereferences it. The selected page is kept in selectedIndex and re-read from the indicator
 * before views are torn down or rebuilt, so it survives the rebuild.
 */
package com.galsario.remote.viewpager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsario.remote.AppComponent;
import com.galsario.remote.RemotePreferences;
import com.galsario.remote.player.SessionEventHandler;

import resources.AppResourceIds;
import app.ui.binding2.HintItemBinding;
import app.ui.binding2.PagerBinding;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used for the touch mode change hint.
 */
public class TouchModePagerDialog implements ItemPagerAdapter.ItemProvider {

    private final static Logger logger = LoggerFactory.getLogger("ST-View");

    /**
     * Size of the item list last built by countItems. setSelectedIndex clamps against it.
     */
    protected int itemCount         = 0;
    protected int selectedIndex     = 0;
    /**
     * Set by setupAdapter and cleared by clearViews, so initialize works again after
     * createContentView or release.
     */
    private   boolean initialized   = false;

    protected List<Object> items = null;
    protected LayoutInflater inflater;
    protected ItemPagerAdapter pagerAdapter;

    private final int mode;
    private final RemotePreferences settings;
    private Dialog dialog;
    private View.OnClickListener confirmListener;

    private PagerBinding                        binding;

    public TouchModePagerDialog(Context context, int pagerMode)    {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The returned preferences object is where the confirm button stores the checkbox state
        // under key 5 and where applyMode reads it back.
        settings = ((AppComponent)context.getApplicationContext()).registerPrefListener(null);

        mode     = pagerMode;
    }

    private void setupAdapter() {
        binding.pager.setAdapter(null);
        // countItems must run before the new adapter is set, because it fills items, which
        // createView reads when the pager instantiates pages. The adapter must be set before
        // attachViewPager, which throws IllegalStateException for a pager without one.
        pagerAdapter = new ItemPagerAdapter(countItems());
        pagerAdapter.setProvider(this);
        binding.pager.setAdapter(pagerAdapter);
        setupConfirmListener();
        binding.indicator.attachViewPager(binding.pager, selectedIndex);
        initialized = true;
    }

    private int syncSelectedIndex() {
        if (binding != null) {
            // Called before the binding is replaced or the adapter rebuilt, so attachViewPager can
            // restore the page the user was on.
            selectedIndex = binding.indicator.getCurrentItem();
        }
        return selectedIndex;
    }

    private int countItems() {
        List<Object>    list = buildItems();

        if (list != null) {
            itemCount = list.size();
        }
        return itemCount;
    }

    @Override
    public View createView(int position) {
        PageItem item = (PageItem) items.get(position);
        if (item != null) {
            return PageItem.inflate(inflater, item);
        }
        return null;
    }

    @Override
    public void destroyView(View view, int position) {

        ViewGroup   viewGroup = (ViewGroup) view;

        viewGroup.removeAllViews();
    }

    /** Inflates the content view and returns its root. */
    public View createContentView() {
        syncSelectedIndex();
        // Tears down the old binding before the new one is inflated; this also resets initialized,
        // so initialize can set up the new pager.
        clearViews();
        binding = PagerBinding.inflate(inflater);
        return binding.getRoot();
    }

    public void refreshItems() {
        syncSelectedIndex();
        rebuildAdapter();
    }

    /** Initializes the pager; a second call only logs a warning. */
    public void initialize() {
        if (!initialized)   setupAdapter();
        else                logger.warn("BaseViewPager::Doesn't support double init");
    }

    /** Releases the dialog, the items and the views. */
    public void release() {
        dialog = null;

        if (items != null) {
            items.clear();
            items = null;
        }

        clearViews();
    }

    public void resetSelection(){
        selectedIndex = 0;
    }

    @SuppressLint("SwitchIntDef")
    protected List<Object> buildItems() {

        if (items == null)  { items = new ArrayList<>(); }
        else                { items.clear(); }

        // An applied touch mode gives one page for that mode. With no touch mode, mode 0 or 1
        // gives no pages, and any other mode gives two: gesture at index 0 and trackpad at index
        // 1.
        if (touchMode != null) {

            switch (touchMode) {
                case TRACKPAD_MODE:

                    items.add(new PageItem( AppResourceIds.Menu2.hint_page,
                            AppResourceIds.Menu2.trackpad_mode_hint,
                            AppResourceIds.Style.trackpad_mode_title));
                    break;

                case GESTURE_MODE:
                    items.add(new PageItem( AppResourceIds.Menu2.hint_page,
                            AppResourceIds.Menu2.gesture_mode_hint,
                            AppResourceIds.Style.gesture_mode_title));
                    break;
            }

        } else {

            if (mode != 0 && mode != 1) {
                items.add(new PageItem( AppResourceIds.Menu2.hint_page,
                        AppResourceIds.Menu2.gesture_mode_hint,
                        AppResourceIds.Style.gesture_mode_title));

                items.add(new PageItem(AppResourceIds.Menu2.hint_page,
                        AppResourceIds.Menu2.trackpad_mode_hint,
                        AppResourceIds.Style.trackpad_mode_title));
            }

        }

        return items;
    }

    protected void setupConfirmListener() {

        binding.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.set(5, binding.agreeCheckBox.isChecked());
                dialog.dismiss();

                if (confirmListener != null) confirmListener.onClick(v);
            }
        });
    }

    public void rebuildAdapter() {
        binding.pager.setAdapter(null);
        pagerAdapter = new ItemPagerAdapter(countItems());
        pagerAdapter.setProvider(this);
        binding.pager.setAdapter(pagerAdapter);
        binding.indicator.attachViewPager(binding.pager, selectedIndex);
    }

    protected void clearViews() {
        if (binding != null) {
            binding.getRoot().removeAllViews();
            // The provider is detached before the adapter is cleared, so pages destroyed during
            // setAdapter(null) no longer reach destroyView.
            if (pagerAdapter != null) pagerAdapter.setProvider(null);
            binding.pager.setAdapter(null);
            binding.pager.removeAllViews();
            binding.indicator.removeAllViews();
        }

        pagerAdapter = null;
        initialized = false;
    }

    protected static class PageItem {

        public int kind;
        public int labelRes;

        public int layoutRes;

        public PageItem(int kind, int layoutRes, int labelRes) {
            this.kind = kind;
            this.layoutRes = layoutRes;
            this.labelRes = labelRes;
        }

        /**
         * Builds the hint frame, sets its title from labelRes and adds the layoutRes content under
         * it. Returns null if either argument is null.
         */
        public static View inflate(LayoutInflater inflater, PageItem pageItem) {
            if (inflater != null && pageItem != null) {
                HintItemBinding hintItemBinding = HintItemBinding.inflate(inflater);
                hintItemBinding.title.setText(pageItem.labelRes);

                View view = inflater.inflate(pageItem.layoutRes, null);
                hintItemBinding.content.addView(view);

                return hintItemBinding.getRoot();
            }

            return null;
        }
    }

    private SessionEventHandler.TouchMode touchMode = null;
    public void applyMode(int touchModeValue, int classicSelectedMode, boolean visible) {

        // The adapter is rebuilt only when the value maps to a known touch mode; otherwise the
        // pages stay as they were.
        if ((touchMode = SessionEventHandler.TouchMode.get(touchModeValue)) != null) {
            rebuildAdapter();
        }

        SessionEventHandler.TouchMode classicMouseMode;
        if ((classicMouseMode = SessionEventHandler.TouchMode.get(classicSelectedMode)) != null) {
            int index;
            // The index follows the two-page order of buildItems: trackpad is page 1 and any other
            // mode is page 0. With only one page, setSelectedIndex clamps 1 down to 0.
            switch (classicMouseMode) {
                case TRACKPAD_MODE:
                    index = 1; break;

                default:
                    index = 0; break;
            }
            setSelectedIndex(index);
        }

        binding.agreeCheckBox.setVisibility((!visible)?View.GONE:View.VISIBLE);
        binding.agreeCheckBox.setChecked((Boolean)settings.get(5));
        binding.confirmButton.setText((visible)?AppResourceIds.Style.hint_button_with_checkbox:AppResourceIds.Style.hint_button);
    }

    public void setSelectedIndex(int index) {

        // Clamps into 0..itemCount-1. With two items, 5 gives 1 and -3 gives 0; with no items, any
        // non-negative index gives -1.
        if (index < 0) {
            selectedIndex = 0;
        } else if (index >= itemCount) {
            selectedIndex = itemCount - 1;
        } else {
            selectedIndex = index;
        }

        // Only the pager is moved; the indicator follows through its page-change listener.
        if (binding != null) {
            binding.pager.setCurrentItem(selectedIndex);
        }
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }
}
