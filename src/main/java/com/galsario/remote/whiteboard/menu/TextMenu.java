/*
 * Defines the text tool menu as a pen-style menu with a size slider and a color picker of five
 * level swatches in two columns, each saved under its own text key. Its paint state is a
 * DotPaintState, and initPanel inflates the text layout into the container and binds both controls
 * to that paint state and the inherited preview.
 */
package com.galsario.remote.whiteboard.menu;

import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.menu.component.MapRadioGroupMenu;
import com.galsario.remote.whiteboard.menu.component.SeekBarPreference;
import com.galsario.remote.whiteboard.paintstate.BasePaintState;
import com.galsario.remote.whiteboard.paintstate.DotPaintState;

import java.util.List;

import com.galsario.remote.pad.v2.R;

public class TextMenu extends WbPenMenu {
    private static final int DEFAULT_COLOR_COLUMNS = 2;

    private static final String TEXT_SIZE_KEY = "wb_text_size";
    private static final String TEXT_COLOR_KEY = "wb_text_color";

    private static final int MIN_SIZE = 10;
    private static final int MAX_SIZE = 20;

    public TextMenu(WhiteboardController controller) {
        super(controller);
    }

    /**
     * Creates the controls under TEXT_SIZE_KEY and TEXT_COLOR_KEY; loadLevels is overridden so the
     * picker offers the five dot level drawables.
     */
    @Override
    protected void initComponents() {
        sizeControl = new SeekBarPreference(TEXT_SIZE_KEY, MIN_SIZE, MAX_SIZE);
        colorControl = new MapRadioGroupMenu(whiteboard.getResources(), TEXT_COLOR_KEY, DEFAULT_COLOR_COLUMNS) {
            @Override
            protected List<Integer> loadLevels() {
                return toIntList(new int[]{
                        R.drawable.deco_dot_colorlv_1,
                        R.drawable.deco_dot_colorlv_2,
                        R.drawable.deco_dot_colorlv_3,
                        R.drawable.deco_dot_colorlv_4,
                        R.drawable.deco_dot_colorlv_5});
            }
        };
        iconView = (ImageView) whiteboard.findView(R.id.icon_menu_text);
    }

    @Override
    protected BasePaintState createPaintState() {
        return new DotPaintState();
    }

    /**
     * Adds the text layout at index 0 of the container, ahead of the preview, which here stays in
     * place unlike in ShapeMenu; the color group and seek bar are bound to the inherited
     * paintState and preview, so their changes show in that preview.
     */
    @Override
    protected void initPanel() {
        menuView = whiteboard.inflateView(R.layout.wb_menu_text);

        container.addView(menuView, 0);

        RadioGroup colorTab = (RadioGroup) menuView.findViewById(R.id.color_group);
        colorControl.bindGroup(colorTab, paintState, preview, this);

        SeekBar sizeSeek = (SeekBar) menuView.findViewById(R.id.text_size_seekbar);
        sizeControl.bind(sizeSeek, paintState, preview, this);
    }
}
