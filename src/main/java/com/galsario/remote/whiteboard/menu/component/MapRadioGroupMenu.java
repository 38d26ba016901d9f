/*
 * Single-group color menu that maps each name in pen_color_name_arrays to a MapOption. The
 * option's value comes from pen_color_level_arrays at the same position and is passed to setColor,
 * and its level is a drawable id passed to onSelectionChanged. The constructors build the map
 * once. A check event then turns the radio tag into index and an entry, which updates the paint
 * state, the menu and the preview. restore, applyTo and save move index between preferences, the
 * paint state and the group.
 */
package com.galsario.remote.whiteboard.menu.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.widget.RadioGroup;

import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.menu.WbBaseMenu;
import com.galsario.remote.whiteboard.paintstate.BasePaintState;

import res.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MapRadioGroupMenu extends BaseRadioGroupMenu {
    /**
     * Keyed by color name; built in the constructors and never changed afterwards.
     */
    protected HashMap<String, MapOption> entries;

    public class MapOption {
        public int value;
        public int level;

        public MapOption(int value, int level) {
            this.value = value;
            this.level = level;
        }
    }

    public MapRadioGroupMenu(Resources resources, RadioGroup group, String key, int defaultIndex) {
        super(resources, group, key, defaultIndex);
        buildEntries();
    }

    public MapRadioGroupMenu(Resources resources, String key, int defaultIndex) {
        super(resources, key, defaultIndex);
        buildEntries();
    }

    @Override
    public void bindGroup(RadioGroup group, final BasePaintState state, final WBMenuPreview preview, final WbBaseMenu menu) {
        this.group = group;
        if (this.group == null)
            return;

        this.group.setOnCheckedChangeListener(
                new RadioCheckListener(state, preview) {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        View radioView = group.findViewById(checkedId);
                        if (radioView == null || radioView.getTag() == null)
                            return;

                        String value = radioView.getTag().toString();
                        // An unknown tag sets index to 0, because indexOfValue falls back to the
                        // first position.
                        index = indexOfValue(value);
                        // findEntry returns null for a tag that is not a key in entries.
                        MapOption option = findEntry(value);
                        state.setColor(option.value);
                        menu.onSelectionChanged(option.level);
                        preview.setPaintState(state);
                    }
                }
        );
    }

    @Override
    public int getValue() {
        // An out-of-range index reads the first name through SafeStringList, so the first entry's
        // level is returned.
        return findEntry(loadValues().get(index)).level;
    }

    @Override
    public void restore(Context context, SharedPreferences prefs, BasePaintState state) {
        if (prefs == null || state == null)
            return;

        // A stored position outside the name list is replaced: with 10 names, a stored 12 becomes
        // defaultIndex.
        index = prefs.getInt(key, defaultIndex);
        if (isIndexOutOfBounds(loadValues().size(), index))
            index = defaultIndex;

        state.setColor(findEntry(loadValues().get(index)).value);
    }

    @Override
    public void applyTo(WbBaseMenu menu) {
        // Needs group to be set; the button is found by its tag rather than by its position inside
        // the group.
        int id = findRadioIdByTag(group, loadValues().get(index));
        group.check(id);
        menu.onSelectionChanged(getValue());
    }

    @Override
    public void save(SharedPreferences prefs) {
        // Nothing is written until a group has been bound, even if restore changed index.
        if (group == null || prefs == null)
            return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, index);
        editor.apply();
    }

    protected List<String> loadValues() {
        String[] ary = resources.getStringArray(R.array.pen_color_name_arrays);
        // The resource array is read again on every call, and the SafeStringList wrapper makes get
        // tolerate a bad index.
        return new SafeStringList<String>(Arrays.asList(ary));
    }

    protected List<Integer> loadCounts() {
        return toIntList(resources.getIntArray(R.array.pen_color_level_arrays));
    }

    protected List<Integer> loadLevels() {
        // Only five drawable ids; through toIntList, any position from 5 up gets the first id.
        return toIntList(new int[]{R.drawable.whiteboard_twLevelTab, R.drawable.whiteboard_twLevelMin, R.drawable.whiteboard_twLevelMiddle, R.drawable.whiteboard_twLevelMax, R.drawable.whiteboard_twLevelAll});
    }

    private void buildEntries() {
        if (entries != null)
            return;

        entries = new HashMap<>();
        for (String key : loadValues()) {
            // indexOf gives the first match, so duplicate names share one entry built from the
            // first position.
            int index = loadValues().indexOf(key);
            entries.put(key, new MapOption(loadCounts().get(index), loadLevels().get(index)));
        }
    }

    final int indexOfValue(String value) {
        for (int i = 0; i < loadValues().size(); ++i) {
            if (loadValues().get(i).equals(value))
                return i;
        }
        // A missing value maps to position 0, not to -1.
        return 0;
    }

    final MapOption findEntry(String key) {
        MapOption dflt = new MapOption(0, 0);
        return entries != null ? entries.get(key) : dflt;
    }
}
