/*
 * Runs a whiteboard overlay inside a remote session view. It reacts to mode commands from the
 * remote side by showing or hiding the canvas, panels and buttons, and records the resulting
 * numeric mode in currentMode. It sends its own requests back over a CmdChannel as SessionCmdBean
 * messages. Touches on the root view go to a GestureTouchHandler; on tablets a
 * RemoteGestureHandler also posts codes to an internal main-looper Handler, whose callback turns
 * them into panel changes, toggles, actions and keyboard requests. Notices for the rest of the app
 * go out through an externally supplied Handler. The last selected tool is kept in a private
 * preferences file and reloaded through the ToolRegistry when no tool is current.
 */
package com.galsario.remote.whiteboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.session.channel.CmdChannel;
import com.galsario.remote.session.gesture.RemoteGestureHandler;
import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.utils.PreferenceUtils;
import com.galsario.remote.utils.ByteUtils;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.whiteboard.menu.WbBaseMenu;
import com.galsario.remote.whiteboard.paintstate.BasePaintState;
import com.galsario.remote.whiteboard.tools.BaseTool;
import com.galsario.remote.whiteboard.tools.ShapesTool;
import com.galsario.remote.whiteboard.tools.TextTool;
import com.galsario.remote.whiteboard.tools.LaserTool;
import com.galsario.remote.whiteboard.tools.ArrowTool;
import com.galsario.remote.whiteboard.tools.LineTool;
import com.galsario.remote.whiteboard.tools.PenTool;
import com.galsario.remote.whiteboard.tools.VersionGatedTool;
import com.galsario.utils.gesture.GestureTouchHandler;

import session.control.ToolbarControl;

import app.zoom.ZoomController;
import app.zoom.ZoomModel;

import resources.AppResourceIds;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as an observer of the host in attach, resume and restoreState and removed in detach;
 * each notification resets the canvas through update.
 */
public class WhiteboardController implements Observer {
    /**
     * saveLastTool writes the tool name under this key, and applyCurrentTool reads it back,
     * falling back to "pen".
     */
    private static final String LAST_PAINTER_TOOL_KEY = "wb_last_painter_tool";
    private static final String PAINT_STATE_SHARE_FILE = "paint_state_share_file";
    private static final Logger LOG = LoggerFactory.getLogger("ST-WB");
    private final View rootView;
    private final Context context;
    private final ZoomController host;
    private final ServerInfoBean serverInfo;
    private final CmdChannel sessionChannel;
    private final WBCanvasView canvas;
    private final ViewGroup canvasContainer;
    private final ViewGroup topPanel;
    private final ViewGroup bottomPanel;
    private final ViewGroup sidePanel;
    private final ImageView toolButton;
    private final SharedPreferences paintPrefs;
    private final ToolRegistry toolRegistry;
    private final DragScrollController pageNavigator;
    private Handler externalHandler;
    /**
     * Values in use: 0 from showCanvas, 256/257 from setCanvasMode, 512/513/514 from setPagedMode,
     * 768 from enterLockedMode and 1024 from enterHiddenMode. Both isActiveMode and the tail of
     * onModeCommand treat 257, 512, 514, 768 and 1024 as inactive.
     */
    private int currentMode;
    private ImageView selectedToolView;
    /**
     * The last tool passed to setActiveTool, even one whose menu is disabled, while currentTool
     * only ever holds tools that passed selectTool's checks.
     */
    private BaseTool touchTool;
    private BaseTool currentTool;
    /**
     * Mode held across a lock (mode 3) or hide (mode 4) command; the matching release restores the
     * view only when this is 0, 513 or 256.
     */
    private int savedMode;
    private RemoteGestureHandler gestureRecognizer;
    private GestureTouchHandler gestureDetector;
    private RemoteGestureHandler.MotionEventListener gestureCallback;
    /**
     * Set true by resume and restoreState and false by detach; attach does nothing while it is
     * false.
     */
    private Boolean attached = false;
    private SharedPreferences settings = null;
    /**
     * Gates message codes 4 to 7 in messageCallback; cleared while a message box is shown and
     * re-read from the "ISGESTUREON" preference when it closes.
     */
    private boolean gestureEnabled = false;
    private boolean pagNavEnabled = false;
    private boolean msgBoxShown = false;

    /**
     * Both messageHandler and touchListener are field initializers, so they already exist when
     * initGestures and later methods use them. toolButton must be assigned before initToolButton,
     * which attaches its click listener.
     */
    public WhiteboardController(View rootView, ZoomController host, ServerInfoBean serverInfoBean, CmdChannel commandChannel, SessionInputListener inputListener) {
        this.rootView = rootView;
        this.host = host;
        this.context = rootView.getContext();
        this.serverInfo = serverInfoBean;
        this.sessionChannel = commandChannel;

        this.canvas = rootView.findViewById(AppResourceIds.Id.wb_canvas);
        this.canvasContainer = rootView.findViewById(AppResourceIds.Id.wb_canvas_container);
        this.topPanel = rootView.findViewById(AppResourceIds.Id.wb_top_panel);
        this.bottomPanel = rootView.findViewById(AppResourceIds.Id.wb_bottom_panel);
        this.sidePanel = rootView.findViewById(AppResourceIds.Id.wb_side_panel);

        initGestures(context, host, inputListener);

        this.toolButton = bottomPanel.findViewById(AppResourceIds.Id.wb_current_tool);
        this.paintPrefs = context.getSharedPreferences(PAINT_STATE_SHARE_FILE, Context.MODE_PRIVATE);

        initToolButton();

        settings = PreferenceUtils.getDefaultPreferences(context);
        // Defaults to enabled when the preference has never been written.
        gestureEnabled = settings.getBoolean("ISGESTUREON", true);

        this.toolRegistry = new ToolRegistry(rootView, this);
        this.pageNavigator = new DragScrollController(this);
    }

    /**
     * Mode 0 shows the canvas with its top panel, toolbar and menu and records 256; any other
     * value hides all of it and records 257. The tool is re-applied in both cases.
     */
    private void setCanvasMode(int mode) {
        if (mode == 0) {
            canvas.setVisibility(View.VISIBLE);
            this.canvasContainer.setVisibility(View.VISIBLE);
            setTopPanelVisible(true);
            setBottomPanelVisible(false);
            setSidePanelVisible(false);
            setToolButtonsVisible(false);
            setToolbarVisible(true);
            setMenuVisible(true);
            currentMode = 256;
        } else {
            canvas.setVisibility(View.GONE);
            this.canvasContainer.setVisibility(View.GONE);
            setBottomPanelVisible(false);
            setSidePanelVisible(false);
            setTopPanelVisible(false);
            setToolButtonsVisible(false);
            setToolbarVisible(false);
            currentMode = 257;
        }
        applyCurrentTool();
    }

    /**
     * A subMode other than 1 hides everything (512). With subMode 1, parameter 2 shows the canvas
     * with the paged tool buttons (513) and parameter 3 shows only the container and side panel
     * (514). Any other parameter leaves the views and currentMode as they were. For example,
     * restoreState uses (1, 3) to rebuild 514.
     */
    private void setPagedMode(int subMode, int parameter) {
        if (subMode != 1) {
            canvas.setVisibility(View.GONE);
            this.canvasContainer.setVisibility(View.GONE);
            setTopPanelVisible(false);
            setBottomPanelVisible(false);
            setSidePanelVisible(false);
            setToolButtonsVisible(false);
            setToolbarVisible(false);
            currentMode = 512;
        } else if (parameter == 2) {
            canvas.setVisibility(View.VISIBLE);
            this.canvasContainer.setVisibility(View.VISIBLE);
            setTopPanelVisible(true);
            setBottomPanelVisible(false);
            setSidePanelVisible(false);
            setToolButtonsVisible(true);
            setToolbarVisible(false);
            currentMode = 513;
        } else if (parameter == 3) {
            canvas.setVisibility(View.GONE);
            this.canvasContainer.setVisibility(View.VISIBLE);
            setSidePanelVisible(true);
            setTopPanelVisible(false);
            setBottomPanelVisible(false);
            setToolButtonsVisible(false);
            setToolbarVisible(false);
            currentMode = 514;
        }

        // Only the mode with a visible, drawable canvas re-applies the tool.
        if (currentMode == 513) {
            applyCurrentTool();
        }
    }

    /**
     * A state of 0, or a first data byte of 0, sends code 110 to the external handler. Null data
     * is ignored. Otherwise code 601 is queued and attach runs, which completes only when resume
     * or restoreState has already set attached.
     */
    private void onStreamerState(WhiteboardConstants.ToolbarStateCmd command) {
        if (command == null)
            return;

        if (command.state == 0) {
            LOG.warn("State = off, Streamer not support WB");
            if (externalHandler != null) {
                externalHandler.sendEmptyMessage(110);
            }
        } else if (command.data == null) {
            return;
        } else if (command.data[0] == 0) {
            LOG.warn("Ext = 0, Streamer not support WB");
            if (externalHandler != null) {
                externalHandler.sendEmptyMessage(110);
            }
        } else {
            if (externalHandler != null) {
                externalHandler.sendEmptyMessageDelayed(601, 0L);
            }
            attach();
        }
    }

    /**
     * Showing hides the panels, the toolbar and, when page navigation is on, the menu bar, and
     * blocks gesture codes. Hiding restores views according to currentMode; 257, 768 and 1024
     * restore nothing. For 512 it calls setPagedMode(1, 2), which switches currentMode to 513 and
     * shows the canvas. Gestures are re-read from the preference, so a value set by
     * setGestureEnabled is replaced.
     */
    private void setMessageBoxShown(boolean shown) {
        if (shown) {
            if (currentMode == 514) {
                setSidePanelVisible(false);
            }
            setTopPanelVisible(false);
            setBottomPanelVisible(false);
            setToolbarVisible(false);
            gestureEnabled = false;
            if (pagNavEnabled) {
                setMenuBarVisible(false);
            }
            msgBoxShown = true;
        } else {
            switch (currentMode) {
                case 0:
                    setTopPanelVisible(true);
                    break;
                case 256:
                    setToolbarVisible(true);
                    setTopPanelVisible(true);
                    break;
                case 512:
                    setPagedMode(1, 2);
                    break;
                case 513:
                    setTopPanelVisible(true);
                    break;
                case 514:
                    setSidePanelVisible(true);
                    break;
            }
            gestureEnabled = settings.getBoolean("ISGESTUREON", true);
            if (pagNavEnabled) {
                setMenuBarVisible(true);
            }
            msgBoxShown = false;
        }
    }

    /**
     * With state 0, code 110 is sent only when toolbar is 0, data is non-null and its first byte
     * is 0. With a non-zero state, only toolbar 1 brings the canvas back; every other combination
     * is ignored.
     */
    private void onStreamerExit(WhiteboardConstants.ToolbarStateCmd command) {
        if (command == null)
            return;

        if (command.state == 0) {
            if (command.toolbar != 0) return;

            if (command.data == null) return;

            if (command.data[0] == 0 && externalHandler != null) {
                LOG.warn("State = off, Streamer exit WB");
                externalHandler.sendEmptyMessage(110);
            }
        } else {
            if (command.toolbar == 1) {
                showCanvas();
            }
        }
    }

    /**
     * Leaves the toolbar and tool buttons in their current state; only the mode value 768 tells it
     * apart from enterHiddenMode.
     */
    private void enterLockedMode() {
        canvas.setVisibility(View.GONE);
        canvasContainer.setVisibility(View.GONE);
        setTopPanelVisible(false);
        setBottomPanelVisible(false);
        setSidePanelVisible(false);
        currentMode = 768;
    }

    /**
     * Sent as whiteboard message 0 with lparam 4 and a payload whose state is 1.
     */
    private void requestClear() {
        WhiteboardConstants.ToolbarStateCmd command = new WhiteboardConstants.ToolbarStateCmd();
        command.state = 1;
        sendCommand(0, command, 4);
    }

    /**
     * The click listener forwards to whatever BaseTool is stored as the button's tag, which
     * showSidePanelAnimated sets to currentTool. An untagged button ignores clicks.
     */
    private void initToolButton() {
        canvas.initPaint();
        toolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseTool baseTool = (BaseTool) view.getTag();
                if (baseTool != null)
                    baseTool.onClick(view);
            }
        });
    }

    /**
     * The RemoteGestureHandler exists only on tablets, so every later use of gestureRecognizer is
     * null-checked. The detector is always created with scrolling off. The motion callback
     * forwards events to the canvas together with the host's current model, but it is connected
     * only when a recognizer exists.
     */
    private void initGestures(Context mContext, ZoomController mSession, SessionInputListener inputListener) {
        if (ViewUtil.isTabletDevice(mContext)) {
            gestureRecognizer = new RemoteGestureHandler(mContext, inputListener);
            gestureRecognizer.setSession(mSession);
            gestureRecognizer.setHandler(messageHandler);
        }

        gestureDetector = new GestureTouchHandler(mContext);
        gestureDetector.setScrollEnabled(false);
        gestureCallback = new RemoteGestureHandler.MotionEventListener() {
            @Override
            public boolean onMotionEvent(int action, MotionEvent motionEvent) {
                return canvas.handleTouch(motionEvent, host.getModel());
            }
        };

        if (gestureRecognizer != null) {
            gestureRecognizer.setTouchListener(gestureCallback);
            gestureRecognizer.setupDetector(gestureDetector);
        }
    }

    /**
     * The visibility flag goes in state, with subMode fixed at 0; sendPanelVisible below sets both
     * state and subMode to the flag.
     */
    private void sendCanvasVisible(boolean visible) {
        WhiteboardConstants.ToolbarStateCmd command = new WhiteboardConstants.ToolbarStateCmd();
        command.state = (byte) (visible ? 1 : 0);
        command.subMode = 0;
        sendCommand(0, command, 1);
    }

    /**
     * True only in mode 514, where the canvas itself is gone and only the side panel and container
     * show.
     */
    private boolean isReadOnlyMode() {
        return (currentMode == 514);
    }

    private void sendPanelVisible(boolean visible) {
        WhiteboardConstants.ToolbarStateCmd command = new WhiteboardConstants.ToolbarStateCmd();
        command.state = (byte) (visible ? 1 : 0);
        command.subMode = (byte) (visible ? 1 : 0);
        sendCommand(0, command, 1);
    }

    /**
     * Returns true for 0, 256, 513 and any value not listed.
     */
    private boolean isActiveMode() {
        switch (currentMode) {
            case 257:
            case 512:
            case 514:
            case 768:
            case 1024:
                return false;
            default:
                return true;
        }
    }

    /**
     * Both this and sendStopCmd send message 61436 without a payload, differing only in lparam (4
     * versus 3).
     */
    private void sendCancelCmd() {
        sendCommand(61436, null, 4);
    }

    private void sendStopCmd() {
        sendCommand(61436, null, 3);
    }

    private void sendEnableCmd(boolean enable) {
        sendCommand(16, null, enable ? 1 : 0);
    }

    /**
     * Uses message 16 with lparam 2 for on and 3 for off, which sets it apart from sendEnableCmd's
     * 1 and 0. It always asks for the keyboard afterwards.
     */
    private void sendToggleCmd(boolean enable) {
        sendCommand(16, null, enable ? 2 : 3);
        sendKeyboardShow();
    }

    /**
     * Returns without change for a null view or tool, a tool whose menu is disabled, or the shared
     * tool button itself, so that button never becomes the selected view. selectedToolView is
     * assigned together with currentTool, which keeps the deselect below from seeing null.
     */
    private void selectTool(BaseTool baseTool, View view) {
        if ((view == null) || baseTool == null || !baseTool.isMenuEnabled() || view == toolButton)
            return;

        if (currentTool != null) {
            selectedToolView.setSelected(false);
        }

        currentTool = baseTool;
        selectedToolView = (ImageView) view;
        selectedToolView.setSelected(true);

        // Only a LineTool turns on the recognizer's drag overlay; every other tool turns it off.
        if (currentTool instanceof LineTool) {
            setGestureOverlay(true);
        } else {
            setGestureOverlay(false);
        }

        saveLastTool();
    }

    private void sendShowCmd() {
        WhiteboardConstants.ToolbarStateCmd command = new WhiteboardConstants.ToolbarStateCmd();
        command.state = 1;
        sendCommand(0, command, 3);
    }

    /**
     * The first matching class check chooses the stored name, and applyCurrentTool later passes
     * that name to toolRegistry.getTool; for example, a TextTool is stored as "pen". When no check
     * matches, putString receives null, which removes the key, so the next read falls back to
     * "pen".
     */
    private void saveLastTool() {
        if (currentTool == null) return;

        String toolName = null;
        if (currentTool instanceof TextTool) {
            toolName = "pen";
        } else if (currentTool instanceof ShapesTool) {
            toolName = "highlighter";
        } else if (currentTool instanceof ArrowTool) {
            toolName = "shapes";
        } else if (currentTool instanceof LineTool) {
            toolName = "text";
        } else if (currentTool instanceof PenTool) {
            toolName = "eraser";
        } else if (currentTool instanceof VersionGatedTool) { // laser
            toolName = "laser";
        }

        paintPrefs.edit().putString(LAST_PAINTER_TOOL_KEY, toolName).apply();
    }

    private void sendRefresh() {
        sendSessionCommand(2);
    }

    /**
     * With no current tool, the stored name is loaded and selected, and the tool button icon is
     * set from that tool's menu. A laser tool without a menu gets its own icon. Then the paint
     * state is pushed to both the canvas and the tool: null for a VersionGatedTool, otherwise the
     * menu's state when it is not null.
     */
    private void applyCurrentTool() {
        BaseTool activeTool = currentTool;
        WbBaseMenu wbMenu;
        if (activeTool == null) {
            String toolName = paintPrefs.getString(LAST_PAINTER_TOOL_KEY, "pen");
            if (toolName.equalsIgnoreCase("text")) {
                setGestureOverlay(true);
            }
            activeTool = toolRegistry.getTool(toolName);
            wbMenu = activeTool.getMenu();
            if (wbMenu == null && toolName.equalsIgnoreCase("laser")) {
                toolButton.setImageResource(AppResourceIds.Drawable.ic_wb_laser);
            } else if (wbMenu != null) {
                int iconId = wbMenu.getIconResId();
                toolButton.setImageResource(iconId);
            }

            selectTool(activeTool, activeTool.getView());
        } else if (activeTool instanceof LineTool) {
            setGestureOverlay(true);
        }
        try {
            if (activeTool instanceof VersionGatedTool) { // laser
                applyPaintState((BasePaintState) null);
                activeTool.applyPaintState((BasePaintState) null);
                return;
            }
            BasePaintState basePaintState = activeTool.getMenu().getPaintState();
            if (basePaintState != null) {
                applyPaintState(basePaintState);
                activeTool.applyPaintState(basePaintState);
            }
        } catch (Exception e) {
            LOG.error("exception:\n", e);
        }
    }

    /**
     * Does nothing if the layout lacks either view; the button's activated state mirrors the
     * panel's visibility.
     */
    private void setToolbarVisible(boolean visible) {
        View toolbar = rootView.findViewById(AppResourceIds.Id.wb_toolbar_panel);
        ImageView toolbarBtn = rootView.findViewById(AppResourceIds.Id.wb_toolbar_button);
        if (toolbar == null || toolbarBtn == null) return;

        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        toolbarBtn.setActivated(visible);
    }

    /**
     * The early return keeps the slide animation from replaying when the panel is already in the
     * requested state. INVISIBLE counts as hidden, so a hide request from INVISIBLE does nothing.
     */
    private void setSidePanelVisible(boolean visible) {
        if ((visible && sidePanel.getVisibility() == View.VISIBLE) || (!visible && sidePanel.getVisibility() != View.VISIBLE))
            return;

        sidePanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        sidePanel.startAnimation(AnimationUtils.loadAnimation(context, visible ? AppResourceIds.Anim.wb_panel_in : AppResourceIds.Anim.wb_panel_out));
    }

    /**
     * true hides the toolbar and canvas-mode buttons and shows both paged-mode buttons; false does
     * the reverse. All four ids must exist in the layout, because these lookups are not
     * null-checked.
     */
    private void setToolButtonsVisible(boolean visible) {
        rootView.findViewById(AppResourceIds.Id.wb_toolbar_button).setVisibility(visible ? View.GONE : View.VISIBLE);
        rootView.findViewById(AppResourceIds.Id.wb_canvas_mode_button).setVisibility(visible ? View.GONE : View.VISIBLE);
        rootView.findViewById(AppResourceIds.Id.wb_paged_mode_button).setVisibility(visible ? View.VISIBLE : View.GONE);
        rootView.findViewById(AppResourceIds.Id.wb_paged_mode_secondary_button).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shares the instance monitor with detach, resume and sendActivate, so attaching and detaching
     * cannot interleave. It is reached from onStreamerState and message code 2, and it proceeds
     * only after resume or restoreState has set attached.
     */
    private void attach() {
        synchronized (this) {
            if (!attached) return;

            host.addObserver(this);
            host.refresh();
            rootView.setVisibility(View.VISIBLE);
            setTopPanelVisible(true);
            rootView.setOnTouchListener(touchListener);
            applyCurrentTool();
        }
    }

    /**
     * Same already-in-state guard and slide animation as setSidePanelVisible.
     */
    private void setBottomPanelVisible(boolean visible) {
        if ((visible && bottomPanel.getVisibility() == View.VISIBLE) || (!visible && bottomPanel.getVisibility() != View.VISIBLE))
            return;

        bottomPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        bottomPanel.startAnimation(AnimationUtils.loadAnimation(context, visible ? AppResourceIds.Anim.wb_panel_in : AppResourceIds.Anim.wb_panel_out));
    }

    /**
     * Same guard and animation pattern, applied to the top panel.
     */
    private void setTopPanelVisible(boolean visible) {
        if ((visible && topPanel.getVisibility() == View.VISIBLE) || (!visible && topPanel.getVisibility() != View.VISIBLE))
            return;

        topPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        topPanel.startAnimation(AnimationUtils.loadAnimation(context, visible ? AppResourceIds.Anim.wb_panel_in : AppResourceIds.Anim.wb_panel_out));
    }

    /**
     * currentMode becomes 0 only after applyCurrentTool has run. Unlike setCanvasMode(0), this
     * leaves the toolbar and menu as they were.
     */
    private void showCanvas() {
        canvas.setVisibility(View.VISIBLE);
        canvasContainer.setVisibility(View.VISIBLE);
        setTopPanelVisible(true);
        setBottomPanelVisible(false);
        setSidePanelVisible(false);
        setToolButtonsVisible(false);
        applyCurrentTool();
        currentMode = 0;
    }

    /**
     * Same view changes as enterLockedMode; only the recorded mode (1024) differs, and it decides
     * which restore path onModeCommand takes.
     */
    private void enterHiddenMode() {
        canvas.setVisibility(View.GONE);
        canvasContainer.setVisibility(View.GONE);
        setTopPanelVisible(false);
        setBottomPanelVisible(false);
        setSidePanelVisible(false);
        currentMode = 1024;
    }

    public ToolRegistry getToolRegistry() {
        return toolRegistry;
    }

    public Handler getInternalHandler() {
        return messageHandler;
    }

    /**
     * True only when the last tool given to setActiveTool has its menu showing; touchListener uses
     * this to filter touches.
     */
    public boolean isActiveToolBusy() {
        return touchTool != null ? touchTool.isMenuShowing() : false;
    }

    /**
     * A no-op on non-tablets, where no recognizer exists.
     */
    public void setGestureOverlay(boolean overlay) {
        if (gestureRecognizer != null) {
            gestureRecognizer.setDragEnabled(overlay);
        }
    }

    /**
     * Posts code 112 with the normal keyboard type and arg1 of 1; sendKeyboardHide posts 111 with
     * the same payload. Nothing is sent when no external handler is set.
     */
    public void sendKeyboardShow() {
        if (externalHandler != null) {
            Message message = externalHandler.obtainMessage(112);
            message.obj = ToolbarControl.KeyboardType.KEYBOARD_TYPE_NORMAL;
            message.arg1 = 1;
            message.sendToTarget();
        }
    }

    /**
     * Modes 1 to 5 read the command's fields without a null check, so the command must be non-null
     * for them. Mode 0 handles only type 0 (exit) and 32768 (state). Mode 2 ignores state 0.
     */
    public void onModeCommand(int mode, WhiteboardConstants.ToolbarStateCmd command, int type) {
        LOG.debug("Mode:{}(lparam:{}) <Param:{}> type:{}", WhiteboardConstants.getModeName(mode), mode, command, type);
        switch (mode) {
            case 0:
                if (type == 0) {
                    onStreamerExit(command);
                } else if (32768 == type) {
                    onStreamerState(command);
                }
                break;
            case 1:
                // State 0 with subMode 0 only hides the toolbar, and subMode 1 shows the canvas. A
                // non-zero state passes subMode on, so 0 shows the canvas (256) and any other
                // value hides it (257).
                if (command.state == 0) {
                    if (command.subMode == 0) {
                        setToolbarVisible(false);
                    } else if (command.subMode == 1) {
                        setCanvasMode(0);
                    }
                } else {
                    setCanvasMode(command.subMode);
                    host.refresh();
                }
                break;
            case 2:
                if (command.state != 0) {
                    setPagedMode(command.subMode, command.toolbar);
                    host.refresh();
                }
                break;
            case 3:
                if (command.state == 0) {
                    RemoteGestureHandler gestureRecognizer = this.gestureRecognizer;
                    if (gestureRecognizer != null) {
                        gestureRecognizer.setZoomMode(false);
                    }
                    // A restore happens only for saved modes 0, 513 and 256. With a saved 514, for
                    // example, nothing is restored and currentMode stays at 768.
                    if (savedMode == 0) {
                        showCanvas();
                    } else if (513 == savedMode) {
                        setPagedMode(1, 2);
                    } else if (256 == savedMode) {
                        setCanvasMode(0);
                    }
                } else {
                    // A second lock before an unlock stores 768 here, and the next unlock then
                    // takes none of the restore branches.
                    savedMode = currentMode;
                    enterLockedMode();
                    host.refresh();
                    RemoteGestureHandler gestureRecognizer = this.gestureRecognizer;
                    if (gestureRecognizer != null) {
                        gestureRecognizer.setZoomMode(true);
                    }
                }
                break;
            case 4:
                if (command.state == 0) {
                    if (savedMode == 0) {
                        showCanvas();
                    } else if (513 == savedMode) {
                        setPagedMode(1, 2);
                    } else if (256 == savedMode) {
                        setCanvasMode(0);
                    }
                } else {
                    savedMode = currentMode;
                    enterHiddenMode();
                    host.refresh();
                }
                break;
            case 5:
                if (command.state == 0) {
                    applyCurrentTool();
                    setMessageBoxShown(false);
                } else {
                    setGestureOverlay(false);
                    setMessageBoxShown(true);
                    host.refresh();
                }
                break;
        }

        // These five values are the same set that isActiveMode rejects. For example, a mode 2
        // command with subMode 1 and toolbar 3 ends in 514, so the drag overlay is switched off.
        int i = currentMode;
        if (i != 514 && i != 512 && i != 257 && i != 768 && i != 1024) {
            return;
        }
        setGestureOverlay(false);
    }

    /**
     * Inflating with a null parent means layout parameters declared on the layout's root are not
     * applied.
     */
    public View inflateView(int layoutId) {
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
    }

    /**
     * Sends message 19 with lparam 1 and then asks for the keyboard, like sendToggleCmd.
     */
    public void sendResumeCmd() {
        sendCommand(19, null, 1);
        sendKeyboardShow();
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * Reverses showSidePanelAnimated by bringing back the top panel and hiding the bottom panel;
     * it is reached through message code 5.
     */
    public void restoreCanvasView() {
        isActiveToolBusy();

        setTopPanelVisible(true);
        setBottomPanelVisible(false);
    }

    /**
     * Tags the tool button with currentTool so that its clicks reach that tool, then swaps the top
     * panel for the bottom panel. The offset is posted so it runs on a later pass of the main
     * loop, after this call returns.
     */
    public void showSidePanelAnimated() {
        isActiveToolBusy();
        if (selectedToolView != null) {
            toolButton.setTag(currentTool);
        }

        setBottomPanelVisible(true);
        setTopPanelVisible(false);
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                pageNavigator.applyOffset(rootView.getWidth());
            }
        });
    }

    public void sendToggleOff() {
        sendToggleCmd(false);
    }

    public void sendToggleOn() {
        sendToggleCmd(true);
    }

    /**
     * The int from message code 8's arg2 is split into four bytes by ByteUtils.intToBytes and
     * spread over state, subMode, toolbar and data[0] in that order. The command's data array must
     * exist with at least one element. The action travels as lparam under message 61435.
     */
    public void sendAction(int action, int data) {
        LOG.debug("action:{}", action);
        WhiteboardConstants.ToolbarStateCmd command = new WhiteboardConstants.ToolbarStateCmd();
        byte[] rawData = ByteUtils.intToBytes(data);
        command.state = rawData[0];
        command.subMode = rawData[1];
        command.toolbar = rawData[2];
        command.data[0] = rawData[3];
        sendCommand(61435, command, action);
    }

    /**
     * A deactivate request is always sent, but an activate request only while attached; for
     * example, sendActivate(true) before resume sends nothing. Java monitors are reentrant, so
     * detach can call this while it holds the same lock.
     */
    public void sendActivate(boolean activate) {
        synchronized (this) {
            if (!activate || attached) {
                WhiteboardConstants.ToolbarStateCmd command = new WhiteboardConstants.ToolbarStateCmd();
                command.state = (byte) (activate ? 1 : 0);
                sendCommand(0, command, 0);
            }
        }
    }

    public void setToolIcon(int resId) {
        toolButton.setImageResource(resId);
    }

    /**
     * Uses the nav button's activated flag as the current visibility, so the flag must stay in
     * step with the panel, as setMenuVisible keeps it.
     */
    public void toggleMenu() {
        setMenuVisible(!rootView.findViewById(AppResourceIds.Id.wb_page_nav_button).isActivated());
    }

    /**
     * pagNavEnabled is updated even when the views are missing, and a null Boolean would fail on
     * unboxing.
     */
    public void setMenuVisible(Boolean visible) {
        View menuBar = rootView.findViewById(AppResourceIds.Id.wb_page_nav_panel);
        ImageView navBtn = rootView.findViewById(AppResourceIds.Id.wb_page_nav_button);
        if (menuBar != null && navBtn != null) {
            menuBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            navBtn.setActivated(visible);
        }
        pagNavEnabled = visible;
    }

    /**
     * Sends message 2 with lparam 1 when "auto_clear_switch" is on or unset, and 0 otherwise.
     */
    public void sendAutoClearState() {
        sendCommand(2, null, settings.getBoolean("auto_clear_switch", true) ? 1 : 0);
    }

    public void clearCanvas() {
        requestClear();
    }

    public void flashCanvasBackground() {
        // tint to translucent white
        int color = Color.argb(153, 255, 255, 255);
        canvas.setBackgroundColor(color);
        // The fade lasts 100 ms, after which the background is set to 0, which is fully
        // transparent.
        Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        anim.setDuration(100L);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation paramAnimation) {
                canvas.setBackgroundColor(0);
            }

            public void onAnimationRepeat(Animation paramAnimation) {
            }

            public void onAnimationStart(Animation paramAnimation) {
            }
        });
        canvas.startAnimation(anim);
    }

    public void showCanvasCmd() {
        sendShowCmd();
    }

    /**
     * Takes a different route from sendCommand: plugin 0 and message 21, with state as wparam,
     * lparam 1 and the feature masks as payload. Callers use state 0 from resume and 2 from
     * sendRefresh.
     */
    public void sendSessionCommand(int state) {
        SessionCmdBean cmd = new SessionCmdBean();
        WhiteboardConstants.PluginFeatureCmd featureCmd = new WhiteboardConstants.PluginFeatureCmd();
        featureCmd.cliFeatMust |= 2;
        featureCmd.cliFeatOpt |= 0xe200020;
        cmd.setPluginId((short) 0);
        cmd.setMsgType((short) 21);
        cmd.setWparam(state);
        cmd.setLparam(1);
        cmd.setRes(featureCmd.toBytes());
        sessionChannel.sendCommand(cmd);
    }

    /**
     * Marks the controller attached and registers it without calling host.refresh. It then replays
     * the saved mode; a missing key reads as 0 and shows the canvas. The message-box replay runs
     * last and can change the mode again: with the box not shown, a saved 512 ends as 513.
     */
    public void restoreState(Bundle bundle) {
        host.addObserver(this);
        rootView.setVisibility(View.VISIBLE);
        rootView.setOnTouchListener(touchListener);
        attached = true;
        currentMode = bundle.getInt("mCurrentWBMode");

        switch (currentMode) {
            case 0:
                showCanvas();
                break;
            case 512:
                setPagedMode(0, 0);
                break;
            case 513:
                setPagedMode(1, 2);
                break;
            case 514:
                setPagedMode(1, 3);
                break;
            case 256:
                setCanvasMode(0);
                break;
            case 257:
                setCanvasMode(1);
                break;
            case 768:
                enterLockedMode();
                break;
            case 1024:
                enterHiddenMode();
                break;
        }

        pagNavEnabled = bundle.getBoolean("isPagNavEnable");
        setMenuVisible(pagNavEnabled);

        msgBoxShown = bundle.getBoolean("mMsgBoxShown");
        setMessageBoxShown(msgBoxShown);
    }

    /**
     * Every whiteboard request goes as plugin 16, message type 1, with this method's msgType as
     * wparam and queryParam as lparam. A null command sends no payload.
     */
    public void sendCommand(int msgType, @Nullable WhiteboardConstants.BaseCmd command, int queryParam) {
        SessionCmdBean cmd = new SessionCmdBean();
        cmd.setPluginId((short) 16);
        cmd.setMsgType((short) 1);
        cmd.setWparam(msgType);
        cmd.setLparam(queryParam);
        if (command != null) {
            cmd.setRes(command.toBytes());
        }
        sessionChannel.sendCommand(cmd);
    }

    /**
     * The keys must match those read in restoreState.
     */
    public void saveState(Bundle bundle) {
        bundle.putBoolean("mMsgBoxShown", msgBoxShown);
        bundle.putBoolean("isPagNavEnable", pagNavEnabled);
        bundle.putInt("mCurrentWBMode", currentMode);
    }

    /**
     * A null state is passed through for version-gated tools.
     */
    public void applyPaintState(BasePaintState basePaintState) {
        canvas.setPaintState(basePaintState);
    }

    public void setGestureEnabled(boolean enabled) {
        this.gestureEnabled = enabled;
    }

    /**
     * The host is refreshed before the observer is removed. Deactivation is sent whatever the
     * attached flag says. The laser tool is looked up by id and cast, so the registry must map
     * that id to a LaserTool. Clearing attached last makes later attach calls return early.
     */
    public void detach() {
        synchronized (this) {
            host.refresh();
            host.removeObserver(this);
            rootView.setVisibility(View.GONE);
            rootView.setOnTouchListener(null);
            sendActivate(false);
            LaserTool laserTool = (LaserTool) toolRegistry.getToolById(AppResourceIds.Id.wb_laser_tool);
            if (laserTool != null && laserTool.getView() != null && laserTool.getView().isActivated()) {
                laserTool.setActive(false);
            }
            this.attached = false;
        }
    }

    /**
     * touchTool is always replaced, even with null or a tool whose menu is disabled, which changes
     * how touchListener filters touches; selection happens only for menu-enabled tools.
     */
    public void setActiveTool(BaseTool baseTool, View view) {
        if (baseTool != touchTool) {
            isActiveToolBusy();
        }
        touchTool = baseTool;
        if ((baseTool != null) && baseTool.isMenuEnabled()) {
            selectTool(baseTool, view);
        }
    }

    /**
     * Views are shown only when the preference says so, but the session command 0 and the attached
     * flag are always set, so a later attach call completes the setup.
     */
    public void resume() {
        synchronized (this) {
            if (PreferenceUtils.shouldShowOnResume()) {
                host.addObserver(this);
                rootView.setVisibility(View.VISIBLE);
                setTopPanelVisible(true);
            }
            sendSessionCommand(0);
            attached = true;
        }
    }

    public void setExternalHandler(Handler handler) {
        this.externalHandler = handler;
    }

    public View findView(int viewId) {
        return rootView.findViewById(viewId);
    }

    /**
     * Requests the opposite of the toolbar panel's current visibility; it changes no views itself.
     */
    public void toggleUndoPanel() {
        View undoPanel = rootView.findViewById(AppResourceIds.Id.wb_toolbar_panel);
        if (undoPanel.getVisibility() == View.VISIBLE) {
            sendCanvasVisible(false);
        } else {
            sendCanvasVisible(true);
        }
    }

    public void sendShowAll() {
        sendPanelVisible(true);
    }

    /**
     * There is no null check, so setExternalHandler must have been called first. The change runs
     * on that handler's thread, and unknown tool ids are ignored; setToolEnabled below works the
     * same way.
     */
    public void setToolActivated(final boolean activated, final int toolId) {
        externalHandler.post(new Runnable() {
            @Override
            public void run() {
                BaseTool baseTool = toolRegistry.getToolById(toolId);
                if (baseTool != null && baseTool.getView() != null)
                    baseTool.getView().setActivated(activated);
            }
        });
    }

    /**
     * The y value is moved down by the top panel's height; a view at (40, 300) under a 120-pixel
     * panel gives (40, 420).
     */
    public int[] getToolLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        location[1] += topPanel.getHeight();
        return location;
    }

    public void setToolEnabled(final boolean enabled, final int toolId) {
        externalHandler.post(new Runnable() {
            @Override
            public void run() {
                BaseTool baseTool = toolRegistry.getToolById(toolId);
                if (baseTool != null && baseTool.getView() != null)
                    baseTool.getView().setEnabled(enabled);
            }
        });
    }

    public SharedPreferences getPaintPrefs() {
        return paintPrefs;
    }

    @Override
    public void update(Observable observable, Object o) {
        ZoomModel model = (ZoomModel) observable;
        canvas.reset();
    }

    public android.os.Handler getHandler() {
        return externalHandler;
    }

    public void reset() {
    }

    public Resources getResources() {
        return context.getResources();
    }

    /**
     * Unlike setMenuVisible, this leaves pagNavEnabled and the nav button alone, which lets
     * setMessageBoxShown hide and later restore the bar.
     */
    public void setMenuBarVisible(boolean visible) {
        rootView.findViewById(AppResourceIds.Id.wb_page_nav_panel).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public ServerInfoBean getServerInfo() {
        return serverInfo;
    }

    public void sendKeyboardHide() {
        if (externalHandler != null) {
            Message message = externalHandler.obtainMessage(111);
            message.obj = ToolbarControl.KeyboardType.KEYBOARD_TYPE_NORMAL;
            message.arg1 = 1;
            message.sendToTarget();
        }
    }

    public View getRootView() {
        return rootView;
    }

    public DragScrollController getNavigator() {
        return pageNavigator;
    }

    /**
     * While the touched tool's menu is showing, events reach the detector only if that tool is
     * menu-enabled; otherwise they always do. Returning true consumes every event, so views
     * underneath the root receive none.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (isActiveToolBusy()) {
                if (touchTool != null && touchTool.isMenuEnabled()) {
                    gestureDetector.onTouch(view, motionEvent);
                }
            } else {
                gestureDetector.onTouch(view, motionEvent);
            }
            return true;
        }
    };

    /**
     * Codes 4 to 7 act only while gestures are enabled and the mode is active; codes 2 and 8 to 10
     * always act. Unknown codes are still reported as handled.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 2:
                    attach();
                    break;
                case 4:
                    if (gestureEnabled && isActiveMode()) {
                        showSidePanelAnimated();
                    }
                    break;
                case 5:
                    if (gestureEnabled && isActiveMode()) {
                        restoreCanvasView();
                    }
                    break;
                case 6:
                    if (gestureEnabled && isActiveMode()) {
                        sendToggleOff();
                    }
                    break;
                case 7:
                    if (gestureEnabled && isActiveMode()) {
                        sendToggleOn();
                    }
                    break;
                case 8:
                    sendAction(message.arg1, message.arg2);
                    break;
                case 9:
                    sendKeyboardHide();
                    break;
                case 10:
                    sendKeyboardShow();
                    break;

            }
            return true;
        }
    };
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread sends the
     * message. It must stay below messageCallback, because field initializers run in textual
     * order.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper(), messageCallback);


}
