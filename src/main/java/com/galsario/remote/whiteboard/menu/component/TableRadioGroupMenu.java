/*
 * Color menu with a second radio group for line style. Position index (under key) picks a color
 * name, and subIndex (under subKey) picks a style, where any position above 0 counts as dashed.
 * Each name gets a solid and a dashed TableOption with the same color value but different drawable
 * levels. findOption picks one by name and by whether subIndex is above 0. A check in either group
 * updates the paint state, the menu level and the preview. restore, applyTo and save handle both
 * positions together.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableRadioGroupMenu extends BaseRadioGroupMenu {
    /**
     * Set only by bindSubGroup; applyTo needs it non-null.
     */
    private RadioGroup subGroup;
    private final String subKey;
    /**
     * Style position, 0 (solid) until restore or a style check sets it.
     */
    private int subIndex;

    protected List<TableOption> options;

    public class TableOption {
        public String label;
        public int paramValue;
        public int level;
        public boolean secondary;

        /**
         * The dashed argument is stored as secondary, which findOption matches against
         * isSecondary(subIndex).
         */
        public TableOption(String label, int paramValue, int level, boolean dashed) {
            this.label = label;
            this.paramValue = paramValue;
            this.level = level;
            this.secondary = dashed;
        }
    }

    public TableRadioGroupMenu(Resources resources, RadioGroup group, String key, String subKey, int defaultIndex) {
        super(resources, group, key, defaultIndex);
        this.subKey = subKey;
        buildOptions();
    }

    public TableRadioGroupMenu(Resources resources, String key, String subKey, int defaultIndex) {
        super(resources, key, defaultIndex);
        this.subKey = subKey;
        buildOptions();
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
                        index = indexOfValue(value);

                        // The current style picks the solid or dashed variant; dashing itself is
                        // left to the style listener.
                        TableOption option = findOption(value, subIndex);
                        if (option != null) {
                            state.setColor(option.paramValue);
                            menu.onSelectionChanged(option.level);
                            preview.setPaintState(state);
                        }
                    }
                }
        );
    }

    @Override
    public int getValue() {
        // Returns the drawable level of the selected color and style, or 0 when no option matches.
        TableOption option = findOption(loadValues().get(index), subIndex);
        if (option == null)
            return 0;
        return option.level;
    }

    @Override
    public void restore(Context context, SharedPreferences prefs, BasePaintState state) {
        if (prefs == null || state == null)
            return;

        index = prefs.getInt(key, defaultIndex);
        subIndex = prefs.getInt(subKey, 0);

        if (isIndexOutOfBounds(loadValues().size(), index))
            index = defaultIndex;
        // A bad style position falls back to 0 (solid), not to a default passed in: with two style
        // names, a stored 2 becomes 0.
        if (isIndexOutOfBounds(loadSubValues().size(), subIndex))
            subIndex = 0;

        TableOption option = findOption(loadValues().get(index), subIndex);
        if (option != null)
            state.setColor(option.paramValue);
        // Dashing follows subIndex even when no option matched the color name.
        state.setDashed(isSecondary(subIndex));
    }

    @Override
    public void applyTo(WbBaseMenu menu) {
        // Main group first, then the style group. RadioGroup.check fires the bound listeners when
        // the checked id changes, so state and preview are refreshed as well.
        int id = findRadioIdByTag(group, loadValues().get(index));
        group.check(id);
        id = findRadioIdByTag(subGroup, loadSubValues().get(subIndex));
        subGroup.check(id);
        menu.onSelectionChanged(getValue());
    }

    @Override
    public void save(SharedPreferences prefs) {
        if (group == null || prefs == null)
            return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, index);
        editor.putInt(subKey, subIndex);
        editor.apply();
    }

    final TableOption findOption(String label, int level) {
        if (options == null)
            return null;

        // level is a style position here: 0 selects the solid variant, and 1 or above selects the
        // dashed one.
        boolean dashed = isSecondary(level);
        for (TableOption option : options) {
            if (option.label.equals(label) && option.secondary == dashed)
                return option;
        }

        return null;
    }

    final int indexOfValue(String value) {
        for (int i = 0; i < loadValues().size(); ++i) {
            if (loadValues().get(i).equals(value))
                return i;
        }
        return 0;
    }

    final int indexOfSubValue(String subValue) {
        for (int i = 0; i < loadSubValues().size(); ++i) {
            if (loadSubValues().get(i).equals(subValue))
                return i;
        }
        return 0;
    }

    final boolean isSecondary(int index) {
        // Every style after the first counts as dashed, so with three style names positions 1 and
        // 2 behave the same.
        return index > 0;
    }

    public void bindSubGroup(RadioGroup group, RadioGroup subGroup, final BasePaintState state, final WBMenuPreview preview, final WbBaseMenu menu) {
        this.subGroup = subGroup;
        if (this.subGroup == null)
            return;
        this.subGroup.setOnCheckedChangeListener(
                new RadioCheckListener(state, preview) {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        View radioView = group.findViewById(checkedId);
                        if (radioView == null || radioView.getTag() == null)
                            return;

                        String value = radioView.getTag().toString();
                        subIndex = indexOfSubValue(value);
                        // The color is not reset because both variants of a name share one
                        // paramValue; only the level sent to the menu changes.
                        state.setDashed(isSecondary(subIndex));

                        TableOption option = findOption(loadValues().get(index), subIndex);
                        if (option != null)
                            menu.onSelectionChanged(option.level);
                        preview.setPaintState(state);
                    }
                }
        );
        // Binding the main group here means bindSubGroup alone wires both groups to the same
        // state, preview and menu.
        bindGroup(group, state, preview, menu);
    }

    protected List<Integer> loadIds() {
        // Ten ids read in pairs at 2i and 2i+1, so the name at position 1 uses the third and
        // fourth ids. From position 5 on, toIntList returns the first id for both variants.
        return toIntList(
                new int[]{
                        R.drawable.presentation_palette_icon_red,
                        R.drawable.presentation_palette_icon_orange,
                        R.drawable.presentation_palette_icon_yellow,
                        R.drawable.presentation_palette_icon_green,
                        R.drawable.presentation_palette_icon_lightblue,
                        R.drawable.presentation_palette_icon_blue,
                        R.drawable.presentation_palette_icon_purple,
                        R.drawable.presentation_palette_icon_gray,
                        R.drawable.presentation_palette_icon_white,
                        R.drawable.presentation_palette_icon_black,
                }
        );
    }

    protected List<String> loadValues() {
        String[] ary = resources.getStringArray(R.array.pen_color_name_arrays);
        return new SafeStringList<String>(Arrays.asList(ary));
    }

    /**
     * These values are passed to setColor, one per color name by position.
     */
    protected List<Integer> loadCounts() {
        return toIntList(resources.getIntArray(R.array.pen_color_level_arrays));
    }

    private List<String> loadSubValues() {
        String[] ary = resources.getStringArray(R.array.pen_style_name_arrays);
        return new SafeStringList<String>(Arrays.asList(ary));
    }

    private void buildOptions() {
        if (options != null)
            return;
        options = new ArrayList<>();

        // each label gets two options: a solid one and a dashed one
        for (String label : loadValues()) {
            int index = loadValues().indexOf(label);
            // Options are added in name order, solid then dashed, and a repeated name gets the
            // pair of its first position again.
            options.add(new TableOption(label, loadCounts().get(index), loadIds().get(index * 2), false));
            options.add(new TableOption(label, loadCounts().get(index), loadIds().get(index * 2 + 1), true));
        }
    }

}
