/*
 * On click, marks itself as the active tool and posts message 110 to its Handler. If no Handler
 * has been set, only the active-tool change happens.
 */
package com.galsario.remote.whiteboard.tools;

import android.os.Handler;
import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardController;

public class HandlerTool extends BaseTool {
    private Handler handler;

    public HandlerTool(WhiteboardController wb,View v) {
        super(wb,v);
    }

    public void setHandler(Handler handler) {
        this.handler=handler;
    }

    @Override
    public void onClick(View btn) {
        super.onClick(btn);
        if(handler!=null) {
            handler.sendEmptyMessage(110);
        }
    }
}
