/*
 * Highlighter variant of the pen menu: it keeps WbPenMenu's flow of building controls, loading
 * saved state and binding the panel, and swaps in its own parts. Sizes run from 10 to 20 under
 * their own preference keys. The colour choice uses five highlighter drawables, with values and
 * counts from highlighter resource arrays. Strokes use a TranslucentPathPaintState, and the panel
 * comes from the whiteboard_pen_menu layout.
 */
package com.galsario.remote.whiteboard.menu;

import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.menu.component.MapRadioGroupMenu;
import com.galsario.remote.whiteboard.menu.component.SeekBarPreference;
import com.galsario.remote.whiteboard.paintstate.BasePaintState;
import com.galsario.remote.whiteboard.paintstate.TranslucentPathPaintState;

import java.util.Arrays;
import java.util.List;

import res.R;

public class WbHighlighterMenu extends WbPenMenu {

    private static final int MIN_SIZE2 = 10;
    private static final int MAX_SIZE2 = 20;

    private static final int DEFAULT_COLOR_INDEX2 = 1;
    private static final String SIZE_PREF_KEY2 = "wb_highlighter_size";
    private static final String COLOR_PREF_KEY2 = "wb_highlighter_color";

    public WbHighlighterMenu(WhiteboardController whiteboard) {
        super(whiteboard);
    }

    /**
     * Called from the WbPenMenu constructor before this class's constructor body runs; it uses
     * only static constants, which are already set at that point.
     */
    @Override
    protected void initComponents() {
        sizeControl = new SeekBarPreference(SIZE_PREF_KEY2, MIN_SIZE2, MAX_SIZE2);
        colorControl = new MapRadioGroupMenu(whiteboard.getResources(),
                COLOR_PREF_KEY2, DEFAULT_COLOR_INDEX2) {

            @Override
            protected List<Integer> loadLevels() {
                return toIntList(new int[]{
                        R.drawable.whiteboard_menu_pen_yellow_selector,
                        R.drawable.whiteboard_menu_pen_green_selector,
                        R.drawable.whiteboard_menu_pen_blue_selector,
                        R.drawable.whiteboard_menu_pen_purple_selector,
                        R.drawable.whiteboard_menu_pen_red_selector,
                });
            }

            @Override
            protected List<String> loadValues() {
                String[] result = resources.getStringArray(R.array.whiteboard_color_values_highlighter);
                return new SafeStringList<String>(Arrays.asList(result));
            }

            @Override
            protected List<Integer> loadCounts() {
                return toIntList(
                        resources.getIntArray(R.array.whiteboard_color_counts_highlighter));
            }
        };

        iconView = (ImageView) whiteboard.findView(R.id.highlighter_icon);
    }


    @Override
    protected BasePaintState createPaintState() {
        // Created in WbPenMenu.initState, so the saved size and colour are loaded into this
        // translucent state.
        return new TranslucentPathPaintState();
    }

    @Override
    protected void initPanel() {
        menuView = whiteboard.inflateView(R.layout.whiteboard_pen_menu);
        container.addView(menuView, 0);

        RadioGroup radioGroup = (RadioGroup) menuView.findViewById(R.id.color_radio_group);
        // Both controls are bound to the same paintState and preview, so they act on one shared
        // state.
        colorControl.bindGroup(radioGroup, paintState, preview, this);

        SeekBar seekBar = (SeekBar) menuView.findViewById(R.id.highlighter_size_seekbar);
        sizeControl.bind(seekBar, paintState, preview, this);
    }
}
