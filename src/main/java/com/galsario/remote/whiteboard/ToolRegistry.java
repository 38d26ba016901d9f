/*
 * Builds the whiteboard toolbar's tools from an inflated layout and indexes them for lookup.
 * initTools finds each button by its resource id and creates a BaseTool bound to the controller
 * and that view. It stores the tool under the view's id and makes it the view's click listener.
 * initNameMap then maps six short names to six of those ids. getTool resolves a name to an id and
 * the id to a tool, so both maps must be filled, which the constructor does in that order. The
 * eraserButton view also gets gesture handling: a confirmed single tap clicks it and a double tap
 * asks the controller to resume.
 */
package com.galsario.remote.whiteboard;

import android.view.MotionEvent;
import android.view.View;

import app.resources4.Res;

import com.galsario.remote.whiteboard.tools.ArrowTool;
import com.galsario.remote.whiteboard.tools.BaseTool;
import com.galsario.remote.whiteboard.tools.ByteSetTool;
import com.galsario.remote.whiteboard.tools.ByteToggleOneTool;
import com.galsario.remote.whiteboard.tools.ByteToggleTool;
import com.galsario.remote.whiteboard.tools.ByteToggleZeroTool;
import com.galsario.remote.whiteboard.tools.ClearAllTool;
import com.galsario.remote.whiteboard.tools.ClearTool;
import com.galsario.remote.whiteboard.tools.CopyTool;
import com.galsario.remote.whiteboard.tools.EraserTool;
import com.galsario.remote.whiteboard.tools.HandlerMenuTool;
import com.galsario.remote.whiteboard.tools.HandlerTool;
import com.galsario.remote.whiteboard.tools.IntSetTool;
import com.galsario.remote.whiteboard.tools.IntToggleTool;
import com.galsario.remote.whiteboard.tools.LaserTool;
import com.galsario.remote.whiteboard.tools.LineTool;
import com.galsario.remote.whiteboard.tools.PasteTool;
import com.galsario.remote.whiteboard.tools.PenTool;
import com.galsario.remote.whiteboard.tools.RedoTool;
import com.galsario.remote.whiteboard.tools.SaveTool;
import com.galsario.remote.whiteboard.tools.ShapesTool;
import com.galsario.remote.whiteboard.tools.TextTool;
import com.galsario.remote.whiteboard.tools.UndoTool;
import com.galsario.remote.whiteboard.tools.VersionGatedTool;

import com.galsario.utils.gesture.GestureTouchHandler;

import java.util.HashMap;

public class ToolRegistry {
    private static final String TOOL_NAME_PEN = "pen";
    private static final String TOOL_NAME_HIGHLIGHTER = "highlighter";
    private static final String TOOL_NAME_TEXT = "text";
    private static final String TOOL_NAME_SHAPES = "shapes";
    private static final String TOOL_NAME_ERASER = "eraser";
    private static final String TOOL_NAME_LASER = "laser";

    /**
     * Short name to view resource id; only the six names put in initNameMap resolve.
     */
    private HashMap<String, Integer> toolIdsByName;
    /**
     * View id to the tool that handles that view's clicks. Keys come from v.getId(), which equals
     * the id passed to findViewById, so they line up with the ids held in toolIdsByName.
     */
    private HashMap<Integer, BaseTool> toolsById;

    public ToolRegistry(View view, WhiteboardController mainWhiteboardController) {
        initTools(view, mainWhiteboardController);

        initNameMap();
    }

    /**
     * Two-step lookup: name to id, then id to tool. A name with no entry makes get return null,
     * and unboxing that into int throws NullPointerException. E.g. getTool("pen") finds
     * Res.Mipmap.penButton and returns the TextTool created for that view.
     */
    public BaseTool getTool(String name) {
        int id = toolIdsByName.get(name);
        return toolsById.get(id);
    }

    private void initTools(View view, WhiteboardController controller) {
        // The guard makes a second call return at once, so views are not given a second set of
        // tools and listeners.
        if (toolsById != null) return;
        toolsById = new HashMap<>();

        View v;

        // Each tool is registered by its view id and handles that view's clicks
        v = view.findViewById(Res.Mipmap.redoToolButton);
        BaseTool tool = new RedoTool(controller, v);
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);

        v = view.findViewById(Res.Mipmap.byteToggleZeroButton);
        tool = new ByteToggleZeroTool(controller, v);
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);

        v = view.findViewById(Res.Mipmap.clearAllButton);
        tool = new ClearAllTool(controller, v);
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);

        v = view.findViewById(Res.Mipmap.byteToggleOneButton);
        tool = new ByteToggleOneTool(controller, v);
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);

        v = view.findViewById(Res.Mipmap.clearButton);
        tool = new ClearTool(controller, v);
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);

        v = view.findViewById(Res.Mipmap.byteSetButton);
        tool = new ByteSetTool(controller, v);
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);


        v = view.findViewById(Res.Mipmap.videoRecordButton);
        tool = new LaserTool(controller, v);
        // Only this tool and the VersionGatedTool below are given the controller's server info,
        // right after construction and before being stored.
        tool.setServerInfo(controller.getServerInfo());
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);

        v = view.findViewById(Res.Mipmap.penButton);
        tool = new TextTool(controller, v);
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);

        v = view.findViewById(Res.Mipmap.highlighterButton);
        tool = new ShapesTool(controller, v);
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);

        v = view.findViewById(Res.Mipmap.shapesButton);
        tool = new ArrowTool(controller, v);
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);

        v = view.findViewById(Res.Mipmap.textButton);
        tool = new LineTool(controller, v);
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);

        v = view.findViewById(Res.Mipmap.eraserButton);
        tool = new PenTool(controller, v);
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);
        // This view takes raw touches. Its touch listener below returns true for every event, so
        // the view's own click detection does not run and clicks come only from the gesture
        // callbacks.
        final  GestureTouchHandler gestureHandler = new GestureTouchHandler(v.getContext());
        gestureHandler.setDoubleTapListener(new GestureTouchHandler.NoOpDoubleTapListener() {
            @Override
            public boolean onDoubleTapUp(MotionEvent event) {
                if(controller != null)
                    //switch back to the last whiteboard mode
                    controller.sendResumeCmd();
                return true;
            }
        });

        // Final copy of v, since the anonymous listener cannot capture the local that keeps being
        // reassigned.
        final View touchView = v;
        gestureHandler.setGestureListener(new GestureTouchHandler.NoOpGestureListener(){
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // performClick invokes the click listener set above, so a confirmed single tap
                // reaches the PenTool stored for this view.
                touchView.performClick();
                return true;
            }
        });

        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The gesture handler sees every event first; its return value is not used.
                gestureHandler.onTouch(v, event);

                // Because true is returned below, the view's default pressed-state handling is
                // bypassed, so the pressed state is set by hand on down and cleared on up or
                // cancel.
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setPressed(true);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setPressed(false);
                        break;
                }
                return true;
            }
        });

        v = view.findViewById(Res.Mipmap.laserButton);
        tool = new VersionGatedTool(controller, v);
        tool.setServerInfo(controller.getServerInfo());
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);
        // An unavailable tool is still stored and still set as the listener, but its view is
        // disabled, so Android does not deliver clicks to it.
        if (!tool.isAvailable()) {
            v.setEnabled(false);
        }

        v = view.findViewById(Res.Mipmap.undoButton);
        tool = new IntSetTool(controller, v);
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);

        v = view.findViewById(Res.Mipmap.redoButton);
        tool = new IntToggleTool(controller, v);
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);

        v = view.findViewById(Res.Mipmap.saveButton);
        tool = new SaveTool(controller, v);
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);

        v = view.findViewById(Res.Mipmap.eraserToolButton);
        tool = new EraserTool(controller, v);
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);

        v = view.findViewById(Res.Mipmap.handlerMenuButton);
        tool = new HandlerMenuTool(controller, v);
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);

        v = view.findViewById(Res.Mipmap.handlerButton);
        tool = new HandlerTool(controller, v);
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);


        v = view.findViewById(Res.Mipmap.undoToolButton);
        tool = new UndoTool(controller, v);
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);

        v = view.findViewById(Res.Mipmap.byteToggleButton);
        tool = new ByteToggleTool(controller, v);
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);

        v = view.findViewById(Res.Mipmap.pasteButton);
        tool = new PasteTool(controller, v);
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);

        v = view.findViewById(Res.Mipmap.copyButton);
        tool = new CopyTool(controller, v);
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);


        // This and the next two views reuse earlier tool classes; each gets its own instance under
        // its own id, alongside the first one.
        v = view.findViewById(Res.Mipmap.secondByteToggleOneButton);
        tool = new ByteToggleOneTool(controller, v);
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);


        v = view.findViewById(Res.Mipmap.secondClearAllButton);
        tool = new ClearAllTool(controller, v);
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);


        v = view.findViewById(Res.Mipmap.secondByteSetButton);
        tool = new ByteSetTool(controller, v);
        toolsById.put(v.getId(), tool);
        v.setOnClickListener(tool);

    }

    /**
     * Each id here must also be a key in toolsById for getTool to return a tool rather than null.
     */
    private void initNameMap() {
        if (toolIdsByName != null) return;
        toolIdsByName = new HashMap<>();

        toolIdsByName.put(TOOL_NAME_PEN, Res.Mipmap.penButton);
        toolIdsByName.put(TOOL_NAME_HIGHLIGHTER, Res.Mipmap.highlighterButton);
        toolIdsByName.put(TOOL_NAME_SHAPES, Res.Mipmap.shapesButton);
        toolIdsByName.put(TOOL_NAME_TEXT, Res.Mipmap.textButton);
        toolIdsByName.put(TOOL_NAME_ERASER, Res.Mipmap.eraserButton);
        toolIdsByName.put(TOOL_NAME_LASER, Res.Mipmap.laserButton);
    }

    /**
     * Returns null for an id with no registered view, which callers can test for.
     */
    public BaseTool getToolById(int toolId) {
        return toolsById.get(toolId);
    }

    /**
     * Same unboxing rule as getTool: an unknown name throws NullPointerException instead of
     * returning an id.
     */
    public int getToolId(String toolName) {
        return toolIdsByName.get(toolName);
    }
}
