/*
 * Builds the whiteboard's shape tool menu, which keeps one set of controls and one IconPaintState
 * for each of the five ShapeType values and shows one shape panel at a time. The constructor
 * creates the sliders and pickers and groups them per shape in the shapeStates map, then initState
 * restores each shape's saved settings and the last open tab into currentShape. initPreview
 * inflates the menu layout and binds each shape's widgets to its own paint state and preview, and
 * onBeforeShow refreshes those widgets and shows the current panel. Tab clicks switch
 * currentShape, getPaintState hands the current shape's paint state to callers, and
 * persistSettings writes every picker and slider plus the current tab back to the paint
 * preferences.
 */
package com.galsario.remote.whiteboard.menu;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.menu.component.BaseRadioGroupMenu;
import com.galsario.remote.whiteboard.menu.component.BrushRadioMenu;
import com.galsario.remote.whiteboard.menu.component.SeekBarPreference;
import com.galsario.remote.whiteboard.menu.component.TableRadioGroupMenu;
import com.galsario.remote.whiteboard.paintstate.BasePaintState;
import com.galsario.remote.whiteboard.paintstate.IconPaintState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.galsario.remote.pad.v2.R;

public class ShapeMenu extends WbBaseMenu {
    /**
     * Index into ShapeType.values() used for the tab when no last tab is stored; 0 picks OVAL, the
     * first constant.
     */
    private static final int DEFAULT_INDEX = 0;
    /**
     * Column count passed to each of the four TableRadioGroupMenu color pickers.
     */
    private static final int COLOR_COLUMNS = 3;
    /**
     * Passed to the icon type picker together with ICON_TYPE_KEY.
     */
    private static final int ICON_TYPE_COUNT = 5;

    /**
     * Each control saves and restores under its own key, so the keys must stay distinct and
     * unchanged for saved settings to load again.
     */
    private static final String OVAL_SIZE_KEY = "wb_shape_oval_size";
    private static final String OVAL_COLOR_KEY = "wb_shape_oval_color";
    private static final String OVAL_DASHED_KEY = "wb_shape_oval_lineDashed";
    private static final String RECT_SIZE_KEY = "wb_shape_rect_size";
    private static final String RECT_COLOR_KEY = "wb_shape_rect_color";
    private static final String RECT_DASHED_KEY = "wb_shape_rect_lineDashed";
    private static final String LINE_SIZE_KEY = "wb_shape_line_size";
    private static final String LINE_COLOR_KEY = "wb_shape_line_color";
    private static final String LINE_DASHED_KEY = "wb_shape_line_lineDashed";
    private static final String ARROW_SIZE_KEY = "wb_shape_arrow_size";
    private static final String ARROW_COLOR_KEY = "wb_shape_arrow_color";
    private static final String ARROW_DASHED_KEY = "wb_shape_arrow_lineDashed";
    private static final String ICON_SIZE_KEY = "wb_shape_icon_size";
    private static final String ICON_TYPE_KEY = "wb_shape_icon_type";
    private static final String LAST_TAB_KEY = "wb_shape_last_tab";

    /**
     * Maps each ShapeType to the controls, views and paint state of its panel; createShapeStates
     * fills it for all five constants, so a lookup by any ShapeType finds an entry.
     */
    private Map<ShapeType, ShapeState> shapeStates;

    private SeekBarPreference ovalSizeSlider,
            rectSizeSlider,
            lineSizeSlider,
            arrowSizeSlider,
            iconSizeSlider;

    private TableRadioGroupMenu ovalColorPicker,
            rectColorPicker,
            lineColorPicker,
            arrowColorPicker;
    private BrushRadioMenu iconTypePicker;

    /**
     * Shape whose panel is shown and whose paint state getPaintState returns; it is null until
     * initState sets it.
     */
    private ShapeType currentShape;

    /**
     * createControls must come before initState, because initState reads shapeStates and iconView,
     * and both are set by createControls.
     */
    public ShapeMenu(WhiteboardController controller) {
        super(controller);

        createControls();

        initState();
    }

    /**
     * Builds the per-shape controls that don't need the menu layout and groups them with
     * createShapeStates; the widgets are bound later, once initPreview has inflated the layout.
     */
    protected void createControls() {
        // Each shape gets its own slider under its own key so sizes are saved per shape; all five
        // take the same 10 and 20 arguments.
        ovalSizeSlider = new SeekBarPreference(OVAL_SIZE_KEY, 10, 20);
        rectSizeSlider = new SeekBarPreference(RECT_SIZE_KEY, 10, 20);
        lineSizeSlider = new SeekBarPreference(LINE_SIZE_KEY, 10, 20);
        arrowSizeSlider = new SeekBarPreference(ARROW_SIZE_KEY, 10, 20);
        iconSizeSlider = new SeekBarPreference(ICON_SIZE_KEY, 10, 20);

        // The oval picker keeps TableRadioGroupMenu's own drawable list, while the rect, line and
        // arrow pickers below override loadIds to supply ten swatches of their own, so each shape
        // shows its own color icons.
        ovalColorPicker = new TableRadioGroupMenu(whiteboard.getResources(), OVAL_COLOR_KEY, OVAL_DASHED_KEY, COLOR_COLUMNS);
        rectColorPicker = new TableRadioGroupMenu(whiteboard.getResources(), RECT_COLOR_KEY, RECT_DASHED_KEY, COLOR_COLUMNS) {
            @Override
            protected List<Integer> loadIds() {
                return toIntList(new int[]{R.drawable.deco_shape_rectangleic_color_1,
                        R.drawable.deco_shape_rectangleic_color_2,
                        R.drawable.deco_shape_rectangleic_color_3,
                        R.drawable.deco_shape_rectangleic_color_4,
                        R.drawable.deco_shape_rectangleic_color_5,
                        R.drawable.deco_shape_rectangleic_color_6,
                        R.drawable.deco_shape_rectangleic_color_7,
                        R.drawable.deco_shape_rectangleic_color_8,
                        R.drawable.deco_shape_rectangleic_color_9,
                        R.drawable.deco_shape_rectangleic_color_10});
            }
        };
        lineColorPicker = new TableRadioGroupMenu(whiteboard.getResources(), LINE_COLOR_KEY, LINE_DASHED_KEY, COLOR_COLUMNS) {
            @Override
            protected List<Integer> loadIds() {
                return toIntList(new int[]{R.drawable.deco_shape_lineic_color_1,
                        R.drawable.deco_shape_lineic_color_2,
                        R.drawable.deco_shape_lineic_color_3,
                        R.drawable.deco_shape_lineic_color_4,
                        R.drawable.deco_shape_lineic_color_5,
                        R.drawable.deco_shape_lineic_color_6,
                        R.drawable.deco_shape_lineic_color_7,
                        R.drawable.deco_shape_lineic_color_8,
                        R.drawable.deco_shape_lineic_color_9,
                        R.drawable.deco_shape_lineic_color_10});
            }
        };
        arrowColorPicker = new TableRadioGroupMenu(whiteboard.getResources(), ARROW_COLOR_KEY, ARROW_DASHED_KEY, COLOR_COLUMNS) {
            @Override
            protected List<Integer> loadIds() {
                return toIntList(new int[]{R.drawable.deco_shape_arrowic_color_1,
                        R.drawable.deco_shape_arrowic_color_2,
                        R.drawable.deco_shape_arrowic_color_3,
                        R.drawable.deco_shape_arrowic_color_4,
                        R.drawable.deco_shape_arrowic_color_5,
                        R.drawable.deco_shape_arrowic_color_6,
                        R.drawable.deco_shape_arrowic_color_7,
                        R.drawable.deco_shape_arrowic_color_8,
                        R.drawable.deco_shape_arrowic_color_9,
                        R.drawable.deco_shape_arrowic_color_10});
            }
        };

        // For the ICON shape this type picker stands in for a color picker, so getSelectedValue
        // returns the chosen icon type on that tab.
        iconTypePicker = new BrushRadioMenu(whiteboard.getResources(), ICON_TYPE_KEY, ICON_TYPE_COUNT);

        // Must follow the constructions above, since createShapeStates copies these field
        // references into the map.
        createShapeStates();

        // Set here as well as in initPreview so that initState's call to onSelectionChanged
        // already has an icon view to update.
        iconView = (ImageView) whiteboard.findView(R.id.icon_menu_shape);
    }

    /**
     * Called from initPreview after menuView is inflated; each step fills the container, preview
     * and iconView of one ShapeState, which onBeforeShow and the tab listener later dereference.
     */
    private void initControls() {
        initOvalControls();
        initRectControls();
        initLineControls();
        initArrowControls();
        initIconControls();
    }

    /**
     * Pairs each shape with its slider, its picker and a fresh IconPaintState built for that
     * ShapeType; the view fields of each ShapeState stay null until initControls runs.
     */
    private void createShapeStates() {
        shapeStates = new HashMap<ShapeType, ShapeState>();

        ShapeState ovalState = new ShapeState();
        ovalState.sizePicker = ovalSizeSlider;
        ovalState.colorPicker = ovalColorPicker;
        ovalState.paintState = new IconPaintState(ShapeType.OVAL);
        shapeStates.put(ShapeType.OVAL, ovalState);

        ShapeState rectState = new ShapeState();
        rectState.sizePicker = rectSizeSlider;
        rectState.colorPicker = rectColorPicker;
        rectState.paintState = new IconPaintState(ShapeType.RECT);
        shapeStates.put(ShapeType.RECT, rectState);

        ShapeState lineState = new ShapeState();
        lineState.sizePicker = lineSizeSlider;
        lineState.colorPicker = lineColorPicker;
        lineState.paintState = new IconPaintState(ShapeType.LINE);
        shapeStates.put(ShapeType.LINE, lineState);

        ShapeState arrowState = new ShapeState();
        arrowState.sizePicker = arrowSizeSlider;
        arrowState.colorPicker = arrowColorPicker;
        arrowState.paintState = new IconPaintState(ShapeType.ARROW);
        shapeStates.put(ShapeType.ARROW, arrowState);

        ShapeState iconState = new ShapeState();
        iconState.sizePicker = iconSizeSlider;
        iconState.colorPicker = iconTypePicker;
        iconState.paintState = new IconPaintState(ShapeType.ICON);
        shapeStates.put(ShapeType.ICON, iconState);
    }

    /**
     * Widgets are looked up inside the oval panel rather than in menuView because every panel uses
     * the same color_group id and findViewById returns the first match in the tree.
     */
    private void initOvalControls() {
        ShapeState ovalState = shapeStates.get(ShapeType.OVAL);

        ovalState.container = menuView.findViewById(R.id.shape_oval_panel);

        RadioGroup mainGroup = (RadioGroup) ovalState.container.findViewById(R.id.color_group);
        SeekBar sizeSeek = (SeekBar) ovalState.container.findViewById(R.id.shape_oval_size_seekbar);

        ovalState.preview = (WBMenuPreview) ovalState.container.findViewById(R.id.shape_oval_preview);

        RadioGroup subGroup = (RadioGroup) ovalState.container.findViewById(R.id.shape_oval_style_group);

        // The tab icon lives outside the panel, so it is found from menuView.
        ovalState.iconView = (ImageView) menuView.findViewById(R.id.shape_oval_tab);

        // Binds the main color group and the dash style group to the oval's own paint state and
        // preview, so changes update this shape only and not the others.
        ovalColorPicker.bindSubGroup(mainGroup, subGroup, ovalState.paintState, ovalState.preview, this);
        ovalSizeSlider.bind(sizeSeek, ovalState.paintState, ovalState.preview, this);
        ovalState.iconView.setOnClickListener(new ShapeTabClickListener());
    }

    /**
     * Same steps as initOvalControls with the rectangle's panel, widgets and picker.
     */
    private void initRectControls() {
        ShapeState rectState = shapeStates.get(ShapeType.RECT);

        rectState.container = menuView.findViewById(R.id.shape_rect_panel);

        RadioGroup mainGroup = (RadioGroup) rectState.container.findViewById(R.id.color_group);
        SeekBar sizeSeek = (SeekBar) rectState.container.findViewById(R.id.shape_rect_size_seekbar);

        rectState.preview = (WBMenuPreview) rectState.container.findViewById(R.id.shape_rect_preview);

        RadioGroup subGroup = (RadioGroup) rectState.container.findViewById(R.id.shape_rect_style_group);

        rectState.iconView = (ImageView) menuView.findViewById(R.id.shape_rect_tab);

        rectColorPicker.bindSubGroup(mainGroup, subGroup, rectState.paintState, rectState.preview, this);
        rectSizeSlider.bind(sizeSeek, rectState.paintState, rectState.preview, this);
        rectState.iconView.setOnClickListener(new ShapeTabClickListener());
    }

    /**
     * Same steps as initOvalControls with the line's panel, widgets and picker.
     */
    private void initLineControls() {
        ShapeState lineState = shapeStates.get(ShapeType.LINE);

        lineState.container = menuView.findViewById(R.id.shape_line_panel);

        RadioGroup mainGroup = (RadioGroup) lineState.container.findViewById(R.id.color_group);
        SeekBar sizeSeek = (SeekBar) lineState.container.findViewById(R.id.shape_line_size_seekbar);

        lineState.preview = (WBMenuPreview) lineState.container.findViewById(R.id.shape_line_preview);

        RadioGroup subGroup = (RadioGroup) lineState.container.findViewById(R.id.shape_line_style_group);

        lineState.iconView = (ImageView) menuView.findViewById(R.id.shape_line_tab);

        lineColorPicker.bindSubGroup(mainGroup, subGroup, lineState.paintState, lineState.preview, this);
        lineSizeSlider.bind(sizeSeek, lineState.paintState, lineState.preview, this);
        lineState.iconView.setOnClickListener(new ShapeTabClickListener());
    }

    /**
     * Same steps as initOvalControls with the arrow's panel, widgets and picker.
     */
    private void initArrowControls() {
        ShapeState arrowState = shapeStates.get(ShapeType.ARROW);

        arrowState.container = menuView.findViewById(R.id.shape_arrow_panel);

        RadioGroup mainGroup = (RadioGroup) arrowState.container.findViewById(R.id.color_group);
        SeekBar sizeSeek = (SeekBar) arrowState.container.findViewById(R.id.shape_arrow_size_seekbar);

        arrowState.preview = (WBMenuPreview) arrowState.container.findViewById(R.id.shape_arrow_preview);

        RadioGroup subGroup = (RadioGroup) arrowState.container.findViewById(R.id.shape_arrow_style_group);

        arrowState.iconView = (ImageView) menuView.findViewById(R.id.shape_arrow_tab);

        arrowColorPicker.bindSubGroup(mainGroup, subGroup, arrowState.paintState, arrowState.preview, this);
        arrowSizeSlider.bind(sizeSeek, arrowState.paintState, arrowState.preview, this);
        arrowState.iconView.setOnClickListener(new ShapeTabClickListener());
    }

    /**
     * Unlike the outlined shapes, the icon panel has a type group in place of a color group and no
     * dash style group, so its picker is bound with bindGroup instead of bindSubGroup.
     */
    private void initIconControls() {
        ShapeState iconState = shapeStates.get(ShapeType.ICON);

        iconState.container = menuView.findViewById(R.id.shape_icon_panel);

        RadioGroup mainGroup = (RadioGroup) iconState.container.findViewById(R.id.shape_icon_type_group);
        SeekBar sizeSeek = (SeekBar) iconState.container.findViewById(R.id.shape_icon_size_seekbar);

        iconState.preview = (WBMenuPreview) iconState.container.findViewById(R.id.shape_icon_preview);

        iconState.iconView = (ImageView) menuView.findViewById(R.id.shape_icon_tab);

        iconTypePicker.bindGroup(mainGroup, iconState.paintState, iconState.preview, this);
        iconSizeSlider.bind(sizeSeek, iconState.paintState, iconState.preview, this);
        iconState.iconView.setOnClickListener(new ShapeTabClickListener());
    }

    /**
     * Returns the paint state of the shape on the open tab; it depends on initState having set
     * currentShape.
     */
    @Override
    public BasePaintState getPaintState() {
        return shapeStates.get(currentShape).paintState;
    }

    /**
     * Inflates the shape menu and puts it at index 0 of the container in place of the base
     * preview, then binds all widgets; onBeforeShow and tab clicks use views that are only set
     * here, so this must run first.
     */
    @Override
    public void initPreview() {
        super.initPreview();

        menuView = whiteboard.inflateView(R.layout.wb_menu_shape);
        iconView = (ImageView) whiteboard.findView(R.id.icon_menu_shape);

        container.removeView(preview);
        container.addView(menuView, 0);

        initControls();
    }

    /**
     * Each picker and slider writes its own keys; the open tab is stored by enum name so initState
     * can turn it back into a ShapeType with valueOf.
     */
    @Override
    protected void persistSettings() {
        SharedPreferences prefs = whiteboard.getPaintPrefs();
        for (ShapeType type : ShapeType.values()) {
            ShapeState state = shapeStates.get(type);
            if (null == state)
                continue;

            if (null != state.colorPicker) {
                state.colorPicker.save(prefs);
            }

            if (null != state.sizePicker) {
                state.sizePicker.save(prefs);
            }
        }

        SharedPreferences.Editor editor = whiteboard.getPaintPrefs().edit();
        if (null != currentShape) {
            editor.putString(LAST_TAB_KEY, currentShape.name());
        }
        // apply commits the edit in memory at once and writes it to disk in the background.
        editor.apply();
    }

    /**
     * Refreshes every shape's slider and picker from its state, not only the current one, so a
     * later tab switch shows up-to-date controls.
     */
    @Override
    protected void onBeforeShow() {
        for (ShapeType type : ShapeType.values()) {
            ShapeState state = shapeStates.get(type);
            if (null == state)
                continue;

            if (null != state.sizePicker) {
                state.sizePicker.updateView(this);
            }

            if (null != state.colorPicker) {
                state.colorPicker.applyTo(this);
            }
        }

        // Only the current panel is made visible and its tab marked selected; the other panels'
        // visibility is left as it is.
        ShapeState selectedState = shapeStates.get(currentShape);
        if (null != selectedState) {
            selectedState.container.setVisibility(View.VISIBLE);
            selectedState.iconView.setSelected(true);
        }

        // Resyncs the menu and tool icons with the current shape's selected value.
        int selectedToolId = getSelectedValue(currentShape);
        onSelectionChanged(selectedToolId);
    }

    /**
     * Restores each shape's picker and slider from the preferences into that shape's paint state,
     * then restores the last open tab.
     */
    @Override
    public void initState() {
        SharedPreferences prefs = whiteboard.getPaintPrefs();

        for (ShapeType type : ShapeType.values()) {
            ShapeState state = shapeStates.get(type);
            if (null == state)
                continue;

            if (null != state.colorPicker) {
                state.colorPicker.restore(whiteboard.getRootView().getContext(), prefs, state.paintState);
            }

            if (null != state.sizePicker) {
                state.sizePicker.load(prefs, state.paintState);
            }
        }

        // With no stored tab the default is the name of values()[0], OVAL; valueOf throws
        // IllegalArgumentException for a name that matches no constant, so the stored value must
        // be one that persistSettings wrote.
        String typeString = prefs.getString(LAST_TAB_KEY, ShapeType.values()[DEFAULT_INDEX].name());
        currentShape = ShapeType.valueOf(typeString);

        int selectedToolId = getSelectedValue(currentShape);
        onSelectionChanged(selectedToolId);
    }

    /**
     * The selected value is used as a drawable resource id for both this menu's own icon and the
     * whiteboard's tool icon.
     */
    @Override
    public void onSelectionChanged(int newId) {
        iconView.setImageResource(newId);
        whiteboard.setToolIcon(newId);
    }

    /**
     * Returns the chosen value of the shape's picker, the color for outlined shapes or the icon
     * type for ICON; onSelectionChanged shows it as a drawable resource id.
     */
    public int getSelectedValue(ShapeType type) {
        ShapeState state = shapeStates.get(type);
        return state.colorPicker.getValue();
    }

    // Switches the visible shape panel when one of the shape tabs is clicked
    private class ShapeTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // A view id that matches no tab falls back to OVAL.
            int id = v.getId();
            ShapeType shapeType = ShapeType.OVAL;

            if (id == R.id.shape_oval_tab) {
                shapeType = ShapeType.OVAL;
            } else if (id == R.id.shape_rect_tab) {
                shapeType = ShapeType.RECT;
            } else if (id == R.id.shape_line_tab) {
                shapeType = ShapeType.LINE;
            } else if (id == R.id.shape_arrow_tab) {
                shapeType = ShapeType.ARROW;
            } else if (id == R.id.shape_icon_tab) {
                shapeType = ShapeType.ICON;
            }

            // The old panel is hidden before the new one is shown, so clicking the tab that is
            // already open hides and reshows the same panel and it stays visible.
            ShapeState tabState;
            tabState = shapeStates.get(currentShape);
            tabState.iconView.setSelected(false);
            tabState.container.setVisibility(View.GONE);

            tabState = shapeStates.get(shapeType);
            tabState.iconView.setSelected(true);
            tabState.container.setVisibility(View.VISIBLE);

            // Updated only after the old panel is hidden, because the lookup above needs the old
            // value.
            currentShape = shapeType;

            int selectedToolId = getSelectedValue(currentShape);
            onSelectionChanged(selectedToolId);
        }
    }

    /**
     * Groups one shape's controls; colorPicker is typed as BaseRadioGroupMenu so it can hold
     * either a TableRadioGroupMenu or the BrushRadioMenu of the ICON shape.
     */
    private static class ShapeState {
        public ImageView iconView;
        public View container;
        public IconPaintState paintState;
        public WBMenuPreview preview;
        public BaseRadioGroupMenu colorPicker;
        public SeekBarPreference sizePicker;
    }
}
