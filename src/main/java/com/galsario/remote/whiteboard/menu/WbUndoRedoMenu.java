/*
 * Popup with an undo and a redo button, built from its own layout in place of the base preview
 * container. Undo calls clearCanvas and redo calls showCanvasCmd on the controller, and each then
 * closes the popup through hideIfShowing.
 */
package com.galsario.remote.whiteboard.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galsario.remote.whiteboard.WhiteboardController;

import res.R;

public class WbUndoRedoMenu extends WbBaseMenu {

    private ImageView undoButton, redoButton;

    public WbUndoRedoMenu(WhiteboardController whiteboard) {
        super(whiteboard);
    }

    @Override
    public void initPreview() {
        container = (ViewGroup) whiteboard.inflateView(R.layout.whiteboard_undoredo_menu);
        undoButton = (ImageView) container.findViewById(R.id.undo_button);
        undoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                whiteboard.clearCanvas();
                // Closing through hideIfShowing also runs persistSettings, which this menu leaves
                // empty.
                hideIfShowing();
            }
        });

        redoButton = (ImageView) container.findViewById(R.id.redo_button);
        redoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                whiteboard.showCanvasCmd();
                hideIfShowing();
            }
        });
    }

}
