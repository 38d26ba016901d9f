/*
 * Abstract base for a radio menu backed by preferences. A subclass binds a RadioGroup, maps the
 * checked button's tag to a position stored in index, pushes the matching choice into a
 * BasePaintState, and saves index as an int under key. The check listeners and restore write
 * index, and applyTo, getValue and save read it, so restore or a user selection should come before
 * applyTo. The helpers tolerate bad positions: the list wrappers fall back to the first element,
 * and the tag search returns 0 on a miss.
 */
package com.galsario.remote.whiteboard.menu.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.menu.WbBaseMenu;
import com.galsario.remote.whiteboard.paintstate.BasePaintState;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseRadioGroupMenu {
    private static final Logger LOG = LoggerFactory.getLogger("ST-WB");

    /**
     * Stays null after the three-argument constructor until setGroup or bindGroup sets it.
     */
    protected RadioGroup group;
    protected Resources resources;
    protected String key;
    protected int defaultIndex;
    /**
     * Position in the subclass's value list, 0 until restore or a check event sets it.
     */
    protected int index;

    public abstract void bindGroup(RadioGroup group, BasePaintState state, WBMenuPreview preview, WbBaseMenu menu);

    public abstract void restore(Context context, SharedPreferences prefs, BasePaintState state);

    public abstract void applyTo(WbBaseMenu menu);

    public abstract void save(SharedPreferences prefs);

    /**
     * Base listener whose callback does nothing; subclasses override onCheckedChanged in anonymous
     * instances.
     */
    protected class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
        private BasePaintState state;
        private WBMenuPreview preview;

        public RadioCheckListener(BasePaintState state, WBMenuPreview preview) {
            this.state = state;
            this.preview = preview;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
        }
    }

    public List<Integer> toIntList(final int[] elements) {
        return new AbstractList<Integer>() {
            @Override
            public Integer get(int index) {
                Integer element = 0;
                try {
                    // Reading element 0 first makes an empty array throw and yield 0, while an
                    // out-of-range index keeps the first element: for {5, 7}, get(1) returns 7 and
                    // get(3) returns 5.
                    element = elements[0];
                    element = elements[index];
                } catch (Exception e) {
                    LOG.warn("BaseTableRadioGroup:: upgrade? GetList:" + e.toString());
                }
                return element;
            }

            @Override
            public int size() {
                return elements.length;
            }
        };
    }

    /**
     * Inner ArrayList, so each instance needs an enclosing menu; subclasses create them from their
     * own methods.
     */
    public class SafeStringList<E> extends ArrayList<E> {
        private static final long serialVersionUID = 1L;

        public SafeStringList() {
            super();
        }

        public SafeStringList(Collection<? extends E> c) {
            super(c);
        }

        public SafeStringList(int capacity) {
            super(capacity);
        }

        @Override
        public E get(int index) {
            E element = null;
            try {
                // Same fallback as toIntList: an out-of-range index returns the first element, and
                // an empty list returns null.
                element = super.get(0);
                element = super.get(index);
            } catch (IndexOutOfBoundsException e) {
                LOG.warn("BaseTableRadioGroup:: upgrade? GetList:" + e.toString());
            } catch (Exception e) {
                LOG.warn("BaseTableRadioGroup:: GetList:" + e.toString());
            }
            return element;
        }
    }

    /**
     * Searches parent and its nested ViewGroups depth-first for the first RadioButton whose tag
     * string equals tag and returns its id; returns 0 for a null parent, an empty tag or no match.
     */
    protected int findRadioIdByTag(ViewGroup parent, String tag) {
        if (parent == null || TextUtils.isEmpty(tag)) {
            return 0;
        }
        int radioId = 0;
        for (int i = 0; i < parent.getChildCount(); ++i) {
            View v = parent.getChildAt(i);
            if (v instanceof RadioButton) {
                if (v.getTag() != null && tag.equals(v.getTag().toString())) {
                    radioId = v.getId();
                    break;
                }
            } else if (v instanceof ViewGroup) {
                // A nested miss returns 0 and the loop goes on to the next sibling; each level
                // that finds nothing logs its own info line.
                radioId = findRadioIdByTag((ViewGroup) v, tag);
                if (radioId > 0)
                    break;
            }
        }

        if (radioId == 0) {
            LOG.info("PenMenu::getRadioBtnIdByTag failed, maybe groupView has another ViewGroup");
        }
        return radioId;
    }

    public int getValue() {
        return 0;
    }

    protected boolean isIndexOutOfBounds(int size, int target) {
        // Rejects an empty list, a negative target, or a target at or past the end: size 3 accepts
        // 0 to 2 and rejects 3.
        boolean result = size <= 0 || target >= size || target < 0;
        if (result)
            LOG.debug("BaseTableRadioGroup:: index upgrade? isIndexOutOfBounds");
        return result;
    }

    public void setGroup(RadioGroup group) {
        this.group = group;
    }

    public BaseRadioGroupMenu(Resources resources, RadioGroup group, String key, int defaultIndex) {
        this.resources = resources;
        this.group = group;
        this.key = key;
        this.defaultIndex = defaultIndex;
    }

    public BaseRadioGroupMenu(Resources resources, String key, int defaultIndex) {
        this.resources = resources;
        this.key = key;
        this.defaultIndex = defaultIndex;
    }
}
