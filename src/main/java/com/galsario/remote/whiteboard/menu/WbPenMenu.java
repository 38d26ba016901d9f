/*
 * Pen tool menu with a size seek bar from 0 to 20 and a colour radio group, both stored in the
 * paint preferences. The constructor runs initComponents, which builds the two controls and finds
 * the toolbar icon, and then initState, which makes the paint state, loads size and colour into it
 * and shows the chosen colour's icon. The panel is built on first show by initPreview and
 * initPanel. The controls are refreshed before each show, and both values are saved on hide.
 * Subclasses swap the controls, paint state and panel through the protected hooks.
 */
package com.galsario.remote.whiteboard.menu;

import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.menu.component.BaseRadioGroupMenu;
import com.galsario.remote.whiteboard.menu.component.MapRadioGroupMenu;
import com.galsario.remote.whiteboard.menu.component.SeekBarPreference;
import com.galsario.remote.whiteboard.paintstate.BasePaintState;
import com.galsario.remote.whiteboard.paintstate.PathPaintState;

import res.R;

public class WbPenMenu extends WbBaseMenu {

    private static final int MIN_SIZE = 0;
    private static final int MAX_SIZE = 20;

    private static final int DEFAULT_COLOR_INDEX = 0;
    private static final String SIZE_PREF_KEY = "wb_pen_size";
    private static final String COLOR_PREF_KEY = "wb_pen_color";

    protected SeekBarPreference sizeControl;
    protected BaseRadioGroupMenu colorControl;

    public WbPenMenu(WhiteboardController whiteboard) {
        super(whiteboard);
        initComponents();
        initState();
    }

    @Override
    public int getIconResId() {
        // The colour control's value is a drawable resource id, the same one onSelectionChanged
        // shows as the icon; 0 is returned when there is no colour control yet.
        if (colorControl != null) {
            return colorControl.getValue();
        }
        return 0;
    }

    @Override
    public void initPreview() {
        super.initPreview();
        initPanel();
    }

    @Override
    protected void persistSettings() {
        SharedPreferences prefs = whiteboard.getPaintPrefs();
        sizeControl.save(prefs);
        colorControl.save(prefs);
    }

    @Override
    protected void onBeforeShow() {
        sizeControl.updateView(this);
        colorControl.applyTo(this);
    }

    @Override
    public void initState() {
        // paintState is made before the controls load into it, and iconView must already be found,
        // since onSelectionChanged below uses it.
        paintState = createPaintState();

        SharedPreferences prefs = whiteboard.getPaintPrefs();

        sizeControl.load(prefs, paintState);
        // Needs the root view at construction time, because its context is used to restore the
        // colour.
        colorControl.restore(whiteboard.getRootView().getContext(), prefs, paintState);

        onSelectionChanged(colorControl.getValue());
    }

    @Override
    public void onSelectionChanged(int id) {
        iconView.setImageResource(id);
        whiteboard.setToolIcon(id);
    }

    protected void initComponents() {
        sizeControl = new SeekBarPreference(SIZE_PREF_KEY, MIN_SIZE, MAX_SIZE);
        colorControl = new MapRadioGroupMenu(whiteboard.getResources(), COLOR_PREF_KEY, DEFAULT_COLOR_INDEX);

        iconView = (ImageView) whiteboard.findView(R.id.pen_icon);

    }

    protected BasePaintState createPaintState() {
        return new PathPaintState();
    }

    protected void initPanel() {
        menuView = whiteboard.inflateView(R.layout.whiteboard_pen_menu_with_preview);
        // Index 0 puts the controls ahead of the preview in the base container.
        container.addView(menuView, 0);

        RadioGroup radioGroup = (RadioGroup) menuView.findViewById(R.id.color_radio_group);
        colorControl.bindGroup(radioGroup, paintState, preview, this);

        SeekBar seekBar = (SeekBar) menuView.findViewById(R.id.pen_size_seekbar);
        sizeControl.bind(seekBar, paintState, preview, this);
    }

}
