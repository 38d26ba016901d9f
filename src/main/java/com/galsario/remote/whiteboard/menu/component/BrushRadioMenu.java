/*
 * Links a group of brush radio buttons to per-brush settings and keeps the chosen brush in the
 * inherited index. Both constructors build a map from each label to a BrushSetting, using parallel
 * lists that are matched by position. bindGroup attaches one listener to every RadioButton in the
 * group's view tree. When a button is checked, the listener stores its position and copies the
 * setting's icon and size into the IconPaintState's ShapeType. It then notifies the menu and
 * refreshes the preview. restore, applyTo and save read the stored index from preferences, push it
 * back onto the buttons, and write it again.
 */
package com.galsario.remote.whiteboard.menu.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.menu.WbBaseMenu;
import com.galsario.remote.whiteboard.paintstate.BasePaintState;
import com.galsario.remote.whiteboard.paintstate.IconPaintState;

import drawables.DrawableHelper;

import res.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

// RadioGroup model for the 'Brush' option in whiteboard
public class BrushRadioMenu extends BaseRadioGroupMenu {

    /**
     * Maps each brush label to its setting; it is filled once by initSettings and then only read.
     */
    protected HashMap<String, BrushSetting> settings;
    /**
     * The listener is rebuilt on every bindGroup call, so it always holds the state, preview and
     * menu from the latest binding.
     */
    private BrushCheckListener checkListener;

    /**
     * initSettings runs after super, because labels() reads resources, which the base constructor
     * has to set first.
     */
    public BrushRadioMenu(Resources r, RadioGroup group, String key, int defaultIndex) {
        super(r, group, key, defaultIndex);
        initSettings();
    }

    public BrushRadioMenu(Resources r, String key, int defaultIndex) {
        super(r, key, defaultIndex);
        initSettings();
    }

    // Bind each radio button with a CompoundButton.OnCheckedChangeListener
    private void bindListener(View view, BrushCheckListener listener) {
        // Recurses through nested layouts, so buttons inside child containers also get the
        // listener; views that are neither buttons nor groups are skipped.
        if (view instanceof RadioButton) {
            RadioButton btn = (RadioButton) view;
            btn.setOnCheckedChangeListener(listener);
        } else if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            int count = parent.getChildCount();
            for (int i = 0; i < count; ++i)
                bindListener(parent.getChildAt(i), listener);
        }
    }

    @Nullable
    private BrushSetting findSetting(String label) {
        // Returns null when the map was never built or the label has no entry, and callers treat
        // that as "no setting".
        if (settings != null) {
            return settings.get(label);
        }
        return null;
    }

    // labels matching the tags of the radio buttons
    private List<String> labels() {
        // A new list is built from the string array on every call; its order sets the position
        // used to index the icon, size and level lists.
        return new SafeStringList<>(Arrays.asList(
                resources.getStringArray(R.array.brush_labels))
        );
    }

    private List<Integer> iconIds() {
        // Indexed by label position in initSettings, so the label array must have no more than six
        // entries.
        return toIntList(
                new int[] {
                        R.drawable.brush_menu_icon_1,
                        R.drawable.brush_menu_icon_2,
                        R.drawable.brush_menu_icon_3,
                        R.drawable.brush_menu_icon_4,
                        R.drawable.brush_menu_icon_5,
                        R.drawable.brush_menu_icon_6
                });
    }

    private List<Integer> sizeIds() {
        return toIntList(
                new int[] {
                        R.drawable.brush_icon_1,
                        R.drawable.brush_icon_2,
                        R.drawable.brush_icon_3,
                        R.drawable.brush_icon_4,
                        R.drawable.brush_icon_5,
                        R.drawable.brush_icon_6
                });
    }

    protected List<Integer> levels() {
        // Brush size for each label position; the order is not ascending, e.g. position 0 gets 2,
        // position 2 gets 1 and position 3 gets 6.
        return toIntList(
                new int[]{2, 5, 1, 6, 4, 3});
    }

    // Build a setting for each brush label
    private void initSettings() {
        // The null guard makes this run only once, even if called again.
        if (settings == null) {
            settings = new HashMap<>();
            for (String label : labels()) {
                // indexOf returns the first match, so a repeated label resolves to its first
                // position and the later put stores the same values again; e.g. the third label
                // gives idx 2 and level 1.
                int idx = labels().indexOf(label);
                settings.put(label, new BrushSetting(
                        iconIds().get(idx),
                        sizeIds().get(idx),
                        levels().get(idx)));
            }
        }
    }

    @Override
    public void bindGroup(RadioGroup group, BasePaintState state, WBMenuPreview preview, WbBaseMenu menu) {
        this.group = group;
        // With a null group no listener is attached, and getValue still works from the index.
        if (this.group == null) {
            return;
        }

        // The state must be an IconPaintState; any other BasePaintState fails this cast.
        checkListener = new BrushCheckListener( (IconPaintState) state, preview, menu);
        bindListener(this.group, checkListener);
    }

    @Override
    public int getValue() {
        // Result is the menuId of the current index's setting, or 0 when that label has no
        // setting.
        BrushSetting setting = findSetting(labels().get(index));
        return (setting != null) ? setting.menuId : 0;
    }

    // Load the saved index from preferences and apply its setting to the paint state
    @Override
    public void restore(Context context, SharedPreferences prefs, BasePaintState state) {
        if (prefs == null || state == null)
            return;

        // A missing key gives defaultIndex, and a stored value outside the label count also falls
        // back to it.
        index = prefs.getInt(key, defaultIndex);
        if (isIndexOutOfBounds(labels().size(), index)) {
            index = defaultIndex;
        }

        // Only the paint state is updated here; applyTo later moves the radio selection to match.
        BrushSetting setting = findSetting(labels().get(index));
        if (setting != null) {
            Drawable drawable = DrawableHelper.getDrawable(context, setting.iconRes);
            ((IconPaintState) state).getType().setIcon(drawable);
            ((IconPaintState) state).getType().setSize(setting.size);
        }
    }

    @Override
    public void applyTo(WbBaseMenu menu) {
        int id = findRadioIdByTag(group, labels().get(index));
        // If the listener is bound, checking the button runs BrushCheckListener, which updates the
        // paint state; the final call below notifies the menu either way.
        group.check(id);
        RadioButton radio = (RadioButton) group.findViewById(id);
        if (radio != null) {
            radio.setChecked(true);
        }
        menu.onSelectionChanged(getValue());
    }

    // save settings to preferences
    @Override
    public void save(SharedPreferences prefs) {
        // Nothing is saved until a group is bound; apply writes the preferences asynchronously.
        if (group == null || prefs == null) /* If group is null, never mind. */
            return;
        // Save settings
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, index);
        editor.apply();
    }

    // Updates brush icon and size in PaintState and notifies the menu
    private class BrushCheckListener implements CompoundButton.OnCheckedChangeListener {

        /**
         * The last button handled; it is unchecked by hand, because RadioGroup only makes its
         * direct children mutually exclusive and buttons may be nested.
         */
        private CompoundButton checked;
        private IconPaintState paintState;

        private WBMenuPreview preview;
        private WbBaseMenu menu;

        public BrushCheckListener(IconPaintState token,
                                  WBMenuPreview preview, WbBaseMenu menu) {
            this.paintState = token;
            this.preview = preview;
            this.menu = menu;
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // This also drops the unchecked event fired by checked.setChecked(false) below, so
            // that call does not re-enter the handling.
            if (!isChecked)
                return;
            // Re-checking the button that is already selected changes nothing.
            if (checked == button)
                return;
            if (checked != null) {
                checked.setChecked(false);
            }
            checked = button;
            // A button with no tag still becomes the tracked one, but the paint state, menu and
            // preview are left as they are.
            if (checked.getTag() == null)
                return;
            String label = checked.getTag().toString();
            // The index becomes -1 if the tag is not among the labels.
            index = labels().indexOf(label);
            BrushSetting setting = findSetting(label);
            if (setting != null) {
                Drawable drawable = DrawableHelper.getDrawable(button.getContext(), setting.iconRes);
                paintState.getType().setIcon(drawable);
                paintState.getType().setSize(setting.size);
                menu.onSelectionChanged(setting.menuId);
            }
            // The preview is refreshed even when no setting matched the label.
            preview.setPaintState(paintState);
        }
    }

    /**
     * initSettings passes the menu-icon id as menuId, the brush-icon id as iconRes and the level
     * as size.
     */
    public class BrushSetting {
        public int size;
        public int iconRes;
        public int menuId;

        public BrushSetting(int menuId, int iconRes, int size) {
            this.menuId = menuId;
            this.iconRes = iconRes;
            this.size = size;
        }
    }
}
