/*
 * Eraser tool menu with a size seek bar from 10 to 20 and a clear button. The constructor creates
 * the size control and then loads the saved size into a CirclePaintState. The popup panel is built
 * only on first show, where the seek bar is bound to that paint state and to the base preview. The
 * size is written back to the paint preferences when the menu is hidden through hideIfShowing.
 */
package com.galsario.remote.whiteboard.menu;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.menu.component.SeekBarPreference;
import com.galsario.remote.whiteboard.paintstate.CirclePaintState;

import res.R;

public class WbEraserMenu extends WbBaseMenu {

    private static final int MIN_SIZE = 10;
    private static final int MAX_SIZE = 20;

    private static final String PREF_KEY_SIZE = "wb_eraser_size";

    private SeekBarPreference sizeControl;

    private View clearButton;

    public WbEraserMenu(WhiteboardController whiteboard) {
        super(whiteboard);
        // initComponents must run first, because initState loads the saved size into sizeControl.
        initComponents();
        initState();
    }

    private void initComponents() {
        sizeControl = new SeekBarPreference(PREF_KEY_SIZE, MIN_SIZE, MAX_SIZE);

        iconView = (ImageView) whiteboard.findView(R.id.eraser_icon);

    }

    @Override
    public int getIconResId() {
        return R.drawable.whiteboard_menu_eraser_selector;
    }

    @Override
    public void initPreview() {
        super.initPreview();

        menuView = whiteboard.inflateView(R.layout.whiteboard_eraser_menu);
        // Index 0 places the eraser panel ahead of the preview inside the container from the base
        // class.
        container.addView(menuView, 0);

        SeekBar seekBar = (SeekBar) menuView.findViewById(R.id.eraser_size_seekbar);
        // paintState already exists here, because the constructor ran initState before any show.
        sizeControl.bind(seekBar, paintState, preview, this);


        clearButton = menuView.findViewById(R.id.eraser_clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                whiteboard.sendResumeCmd();
            }
        });
    }

    @Override
    protected void persistSettings() {
        SharedPreferences prefs = whiteboard.getPaintPrefs();
        sizeControl.save(prefs);
    }

    @Override
    protected void onBeforeShow() {
        // Refreshes the seek bar from sizeControl before each show and puts the eraser icon on the
        // toolbar.
        sizeControl.updateView(this);
        whiteboard.setToolIcon(R.drawable.whiteboard_menu_eraser_selector);
    }

    @Override
    public void initState() {
        paintState = new CirclePaintState();

        SharedPreferences prefs = whiteboard.getPaintPrefs();
        sizeControl.load(prefs, paintState);

        onSelectionChanged(0);
    }

    // The eraser icon does not depend on a selection
    @Override
    public void onSelectionChanged(int id) {
    }

}
