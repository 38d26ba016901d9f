/*
 * Connects a remote session's command and data channels to the whiteboard presenter. attach
 * inflates the hidden whiteboard layout, builds the WhiteboardController presenter around it and
 * inserts it into the host layout; most other methods delegate to that presenter, so attach must
 * come first. registerReceivers maps each encoded command key to an inner handler class. Each
 * handler decodes its reply and either updates tool state, posts work onto the Handler given to
 * setHandler, or sends numbered codes to the presenter's handler. unregisterReceivers removes the
 * same keys.
 */
package com.galsario.remote.whiteboard;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.resources4.Res;
import app.zoom.ZoomController;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.session.channel.CmdChannel;
import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.receiver.CmdMessageReceiver;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.whiteboard.tools.HandlerMenuTool;
import com.galsario.remote.whiteboard.tools.HandlerTool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WhiteboardController2 {

    private final static Logger log = LoggerFactory.getLogger("ST-WB");

    /**
     * Receives the remote side's mouse and keyboard enable flags, and false for both from
     * disableInput.
     */
    public interface InputStateListener {
        void setMouseEnabled(boolean newState);
        void setKeyboardEnabled(boolean newState);
    }

    // disables input & set off any drawing elements
    public void disableInput() {
        // The presenter is detached first, then input is switched off; with no listener set only
        // the detach happens.
        presenter.detach();

        if (inputListener != null) {
            inputListener.setKeyboardEnabled(false);
            inputListener.setMouseEnabled(false);
        }
    }

    public void resume() {
        presenter.resume();
    }

    /**
     * Reports the presenter's attached state, which disableInput changes through detach.
     */
    public boolean isDrawable() {
        return presenter.isAttached();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        presenter.getNavigator().onConfigurationChanged(newConfig);
    }


    /**
     * Created in attach and null before it, so every delegating method needs attach to have run.
     */
    private WhiteboardController presenter;
    private ViewGroup container;
    private InputStateListener inputListener;

    public void attach(RelativeLayout layout, View touchView, ServerInfoBean serverInfo, ZoomController zoomController, CmdChannel channel, SessionInputListener inputListener) {
        LayoutInflater inflater = (LayoutInflater) layout.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false so the host layout only supplies LayoutParams; the view
        // is added explicitly below and starts out GONE.
        container = (ViewGroup) inflater.inflate(Res.Menu2.whiteboardLayout, layout, false);
        container.setVisibility(View.GONE);
        this.serverInfo = serverInfo;
        presenter = new WhiteboardController(container, zoomController, this.serverInfo, channel, inputListener);

        // attach the WB container before the touch view
        final int position = layout.indexOfChild(touchView);
        // Inserting at the touch view's index moves touchView one slot later, so it draws above
        // the container and gets touches first. If touchView is not a child, indexOfChild gives -1
        // and addView appends the container at the end.
        layout.addView(container, position, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


    public WhiteboardController2() {

    }

    public void restoreState(Bundle savedInstanceState){
        presenter.restoreState(savedInstanceState);
        // These keys must match those written in saveState; getBoolean yields false for a missing
        // key, so a Bundle without them leaves both buttons disabled.
        final boolean isRedoEnable = savedInstanceState.getBoolean("isRedoEnable");
        final boolean isUndoEnable = savedInstanceState.getBoolean("isUndoEnable");
        presenter.setToolEnabled(isRedoEnable, Res.Mipmap.redoButton);
        presenter.setToolEnabled(isUndoEnable, Res.Mipmap.undoButton);
    }

    public void saveState(Bundle outState){
        // Reads the live enabled state off the two button views, so it records whatever the last
        // undo/redo reply or restore set.
        final boolean isRedoEnable = container.findViewById(Res.Mipmap.redoButton).isEnabled();
        final boolean isUndoEnable = container.findViewById(Res.Mipmap.undoButton).isEnabled();

        outState.putBoolean("isRedoEnable", isRedoEnable);
        outState.putBoolean("isUndoEnable", isUndoEnable);
        presenter.saveState(outState);
    }

    /**
     * Each string is a receiver key built from three values, and registerReceivers and
     * unregisterReceivers use these same fields, so editing one changes both registration and
     * removal. setModeCmd and doRunCmd use the pair (0, 21); the rest share (16, 1) and differ
     * only in the third value.
     */
    private final String setModeCmd =  SessionCmdBean.encode((short) 0, (short) 21, 0);
    private final String doRunCmd = SessionCmdBean.encode((short) 0, (short) 21, 1);
    private final String opCmd =  SessionCmdBean.encode((short) 16, (short) 1, 0);
    private final String switchModeCmd =  SessionCmdBean.encode((short) 16, (short) 1, 0x8000);
    private final String toggleCmd =  SessionCmdBean.encode((short) 16, (short) 1, 0x10);
    private final String opPageCmd =  SessionCmdBean.encode((short) 16, (short) 1, 0x8010);
    private final String opUnRedoCmd =  SessionCmdBean.encode((short) 16, (short) 1, 0x8011);
    private final String clearAllCmd =  SessionCmdBean.encode((short) 16, (short) 1, 0x8013);
    private final String saveCmd =  SessionCmdBean.encode((short) 16, (short) 1, 0x8012);
    private final String videoRecordingCmd =  SessionCmdBean.encode((short) 16, (short) 1, 0x8015);
    private final String pageCmd = SessionCmdBean.encode((short) 16, (short) 1, 0x8001);
    private final String undoRedoStateCmd =  SessionCmdBean.encode((short) 16, (short) 1, 0x11);
    private final String mouseEventCmd = SessionCmdBean.encode((short) 16, (short) 1, 0xEFFD);
    private final String keyboardEventCmd = SessionCmdBean.encode((short) 16, (short) 1, 0xEFFE);

    /**
     * Reply to setModeCmd. A cliFeatMust of 2 sends the doRun command (msg 21, wparam 1). Otherwise one of
     * two message codes, chosen by cliFeatOpt, goes to the presenter's handler.
     */
    class SetModeAckHandler implements CmdMessageReceiver.CmdHandler {
        @Override
        public void onCommand(SessionCmdBean cmdBean) {
            final WhiteboardConstants.PluginFeatureCmd modeCmd = new WhiteboardConstants.PluginFeatureCmd(cmdBean);
            if (modeCmd.cliFeatMust == 2) {
                presenter.sendSessionCommand(1);
            } else {
                if (modeCmd.cliFeatOpt == 0x84) {
                    presenter.getHandler().sendEmptyMessage(605);
                } else {
                    presenter.getHandler().sendEmptyMessage(602);
                }

            }
        }
    }

    /**
     * Handles the doRunCmd reply. A cliFeatMust of 2 is treated as success: the presenter is
     * activated and then sent its auto-clear state, in that order; any other value sends code 606
     * to the presenter's handler.
     */
    class DoRunAckHandler implements CmdMessageReceiver.CmdHandler {
        @Override
        public void onCommand(SessionCmdBean cmdBean) {
            final WhiteboardConstants.PluginFeatureCmd modeCmd = new WhiteboardConstants.PluginFeatureCmd(cmdBean);
            if (modeCmd.cliFeatMust == 2) {
                //send SendActive(true) to server, and clear the flag
                log.info("WB DoRun succ");
                presenter.sendActivate(true);
                presenter.sendAutoClearState();
            } else {
                //DoRun failed.
                log.info("WB DoRun failed");
                presenter.getHandler().sendEmptyMessage(606);
            }
        }
    }


    /**
     * Decodes the toolbar state on the receiving thread, then posts to handler so onModeCommand
     * runs on that handler's thread. The third argument 0 equals the third value encoded in opCmd,
     * just as SwitchModeAckHandler passes 0x8000 from switchModeCmd.
     */
    class OpAckHandler implements CmdMessageReceiver.CmdHandler {
        @Override
        public void onCommand(SessionCmdBean cmdBean) {
            final WhiteboardConstants.ToolbarStateCmd toolbarStateCmd = new WhiteboardConstants.ToolbarStateCmd(cmdBean);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    presenter.onModeCommand(cmdBean.getLparam(), toolbarStateCmd, 0);


                }
            });
        }
    }

    class SwitchModeAckHandler implements CmdMessageReceiver.CmdHandler {
        @Override
        public void onCommand(SessionCmdBean cmdBean) {
            final WhiteboardConstants.ToolbarStateCmd toolbarStateCmd = new WhiteboardConstants.ToolbarStateCmd(cmdBean);
            log.info("SwitchModeAck:{}, ({}), <Param>:{}",
                    WhiteboardConstants.getModeName(cmdBean.getLparam()),
                    cmdBean.getLparam(),
                    toolbarStateCmd);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    presenter.onModeCommand(cmdBean.getLparam(), toolbarStateCmd, 0x8000);
                }
            });
        }
    }

    /**
     * Acts only on replies whose lparam is 0. firstValue drives the undo button and secondValue
     * the redo button, each enabled when nonzero; e.g. values (1, 0) enable undo and disable redo.
     * These calls run directly on the receiving thread, not through handler.
     */
    class UndoRedoStateHandler implements CmdMessageReceiver.CmdHandler {
        @Override
        public void onCommand(SessionCmdBean cmdBean) {
            final WhiteboardConstants.PairCmd pairCmd = new WhiteboardConstants.PairCmd(cmdBean);
            if(cmdBean.getLparam() != 0) return;
            presenter.setToolEnabled(pairCmd.firstValue != 0, Res.Mipmap.undoButton);
            presenter.setToolEnabled(pairCmd.secondValue != 0, Res.Mipmap.redoButton);
        }
    }


    /**
     * Gives pageCmd replies a handler that reads lparam and does nothing else.
     */
    class EmptyAckHandler implements CmdMessageReceiver.CmdHandler {
        @Override
        public void onCommand(SessionCmdBean cmdBean) {
            cmdBean.getLparam();
        }
    }

    /**
     * lparam 0 posts setMenuVisible(false) and lparam 1 posts setMenuVisible(true) through
     * updateUndoState; any other value changes nothing.
     */
    class ToggleAckHandler implements CmdMessageReceiver.CmdHandler {
        @Override
        public void onCommand(SessionCmdBean cmdBean) {
            final WhiteboardConstants.ToolbarStateCmd busyCmd =new WhiteboardConstants.ToolbarStateCmd(cmdBean);
            int lparam = cmdBean.getLparam();
            switch (lparam) {
                case 0:
                    updateUndoState(false);
                    break;
                case 1:
                    updateUndoState(true);
                    break;
            }
        }
    }


    class OpPageAckHandler implements CmdMessageReceiver.CmdHandler {
        @Override
        public void onCommand(SessionCmdBean cmdBean) {
            log.debug("OpPageAck lparam:{}", cmdBean.getLparam());
        }
    }

    class OpUnRedoAckHandler implements CmdMessageReceiver.CmdHandler {
        @Override
        public void onCommand(SessionCmdBean cmdBean) {
            log.debug("OpUnReDoAck lparam:{}", cmdBean.getLparam());
        }
    }

    class ClearAllAckHandler implements CmdMessageReceiver.CmdHandler {
        @Override
        public void onCommand(SessionCmdBean cmdBean) {
            log.debug("ClearAll lparam:{}", cmdBean.getLparam());
        }
    }


    class SaveAckHandler implements CmdMessageReceiver.CmdHandler {
        @Override
        public void onCommand(SessionCmdBean cmdBean) {
            log.debug("Save lparam:{}", cmdBean.getLparam());
        }
    }


    class VideoRecordingAckHandler implements CmdMessageReceiver.CmdHandler {
        @Override
        public void onCommand(SessionCmdBean cmdBean) {
            log.debug("VideoRecordingAck lparam:{}", cmdBean.getLparam());
            final WhiteboardConstants.ToolCmd cmd = new WhiteboardConstants.ToolCmd(cmdBean);
            String toastMsg =null;
            // A positive featureId marks the record button active and returns before any message
            // is sent or the button is deactivated.
            if(cmd.featureId>0) {
                presenter.setToolActivated(true, Res.Mipmap.videoRecordButton);
                return;
            }
            // Otherwise the value picks a message: 2 and 3 get their own strings, 4 to 8 share the
            // generic one, and anything else gets none. E.g. featureId 0 with value 6 sends code
            // 608 carrying the generic string, then deactivates the button; value 1 only
            // deactivates it.
            switch (cmd.value) {

                case 2:
                    toastMsg = presenter.getResources().getString(Res.Style.recordingErrorCode2);
                    break;
                case 3:
                    toastMsg = presenter.getResources().getString(Res.Style.recordingErrorCode3);
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    toastMsg = presenter.getResources().getString(Res.Style.recordingErrorGeneric);
                    break;
                }

            if(!TextUtils.isEmpty(toastMsg)){
                // The message is taken from the presenter's handler, so sendMessage below delivers
                // it there with the string in obj.
                final Message msg = presenter.getHandler().obtainMessage(608);
                msg.obj = toastMsg;
                presenter.getHandler().sendMessage(msg);
            }
            presenter.setToolActivated(false, Res.Mipmap.videoRecordButton);
        }
    }


    /**
     * lparam above zero enables the mouse, zero or below disables it; with no listener set the
     * reply is only logged.
     */
    class MouseEventHandler implements CmdMessageReceiver.CmdHandler {
        @Override
        public void onCommand(SessionCmdBean cmdBean) {
            log.debug("WB MouseEvent:{}", cmdBean.getLparam()> 0 ? "ON":"OFF");
            if (inputListener != null) {
                inputListener.setMouseEnabled(cmdBean.getLparam() > 0);
            }
        }
    }

    /**
     * Same rule as MouseEventHandler, applied to the keyboard flag.
     */
    class KeyboardEventHandler implements CmdMessageReceiver.CmdHandler {
        @Override
        public void onCommand(SessionCmdBean cmdBean) {
            log.debug("WB KeyboardEvent:{}", cmdBean.getLparam() > 0 ? "ON" : "OFF");

            if (inputListener != null) {
                inputListener.setKeyboardEnabled(cmdBean.getLparam() > 0);
            }
        }
    }

    /**
     * Set by setHandler; the posting handlers, updateUndoState and SessionDataHandler use it, so
     * setHandler must run before any reply that goes through it.
     */
    Handler handler;

    /**
     * A null receiver is ignored. serverInfo comes from attach, which must run first; the mouse
     * and keyboard keys are registered only when serverInfo.type is not 5.
     */
    public void registerReceivers(CmdMessageReceiver receiver) {
        if(receiver != null) {
            receiver.registerHandler(setModeCmd, new SetModeAckHandler());
            receiver.registerHandler(doRunCmd, new DoRunAckHandler());
            receiver.registerHandler(opCmd, new OpAckHandler());
            receiver.registerHandler(switchModeCmd, new SwitchModeAckHandler());
            receiver.registerHandler(undoRedoStateCmd, new UndoRedoStateHandler());
            receiver.registerHandler(pageCmd, new EmptyAckHandler());
            receiver.registerHandler(toggleCmd, new ToggleAckHandler());
            receiver.registerHandler(opPageCmd, new OpPageAckHandler());
            receiver.registerHandler(opUnRedoCmd, new OpUnRedoAckHandler());
            receiver.registerHandler(clearAllCmd, new ClearAllAckHandler());
            receiver.registerHandler(saveCmd, new SaveAckHandler());
            receiver.registerHandler(videoRecordingCmd, new VideoRecordingAckHandler());


            if(5 != serverInfo.type) {
                receiver.registerHandler(mouseEventCmd, new MouseEventHandler());
                receiver.registerHandler(keyboardEventCmd, new KeyboardEventHandler());
            }

        }
    }



    /**
     * Registers one data handler under sessionDataKey; a null receiver is ignored.
     */
    public void registerDataReceiver(DataMessageReceiver dataReceiver) {
        if(dataReceiver != null)
            dataReceiver.registerHandler(sessionDataKey, new SessionDataHandler());
    }

    /**
     * Built from the same (16, 1) pair as most of the command keys above.
     */
    private final String sessionDataKey = SessionDataBean.buildKey(16, 1);
    private ServerInfoBean serverInfo;

    class SessionDataHandler implements DataMessageReceiver.DataHandler {
        @Override
        public void onData(SessionDataBean dataBean) {
            // Only data of type 1 is acted on; it sends code 604 to the externally set handler,
            // not the presenter's.
            if (dataBean.getMsgType() == 1) {
                handler.sendEmptyMessage(604);
            }
        }

        @Override
        public void onMessage(SessionMessage message) {

        }
    }

    /**
     * The handler is stored and given to the presenter, then passed to the two tools that take
     * one. getToolById returns null when no view with that id was registered, hence the null
     * checks; the casts rely on ToolRegistry creating a HandlerMenuTool and a HandlerTool for
     * these ids.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
        presenter.setExternalHandler(handler);

        final HandlerMenuTool handlerMenuTool= (HandlerMenuTool) presenter.getToolRegistry().getToolById(Res.Mipmap.handlerMenuButton);
        if(handlerMenuTool != null) handlerMenuTool.setHandler(handler);

        final HandlerTool handlerTool = (HandlerTool) presenter.getToolRegistry().getToolById(Res.Mipmap.handlerButton);
        if(handlerTool != null) handlerTool.setHandler(handler);
    }

    /**
     * Posts so setMenuVisible runs on the handler's thread, whatever thread the reply arrived on.
     */
    public void updateUndoState(final Boolean isUndoAvailable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                presenter.setMenuVisible(isUndoAvailable);
            }
        });
    }

    public void setInputListener(InputStateListener listener) {
        inputListener = listener;
    }

    /**
     * Removes the keys registerReceivers added. The type check repeats the one there, so the mouse
     * and keyboard keys are removed only when they were added, provided serverInfo.type has not
     * changed in between.
     */
    public void unregisterReceivers(CmdMessageReceiver receiver) {
        if(receiver != null) {
            receiver.unregisterHandler(setModeCmd);
            receiver.unregisterHandler(doRunCmd);
            receiver.unregisterHandler(opCmd);
            receiver.unregisterHandler(switchModeCmd);
            receiver.unregisterHandler(undoRedoStateCmd);
            receiver.unregisterHandler(pageCmd);
            receiver.unregisterHandler(toggleCmd);
            receiver.unregisterHandler(opPageCmd);
            receiver.unregisterHandler(opUnRedoCmd);
            receiver.unregisterHandler(clearAllCmd);
            receiver.unregisterHandler(saveCmd);
            receiver.unregisterHandler(videoRecordingCmd);
            if(5 != serverInfo.type) {
                receiver.unregisterHandler(mouseEventCmd);
                receiver.unregisterHandler(keyboardEventCmd);
            }
        }
    }

    public void unregisterDataReceiver(DataMessageReceiver dataReceiver) {
        if(dataReceiver != null)
            dataReceiver.unregisterHandler(sessionDataKey);
    }




}
