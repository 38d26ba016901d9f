/*
 * Toolbar item whose click posts only message code 105 to the handler. Unlike ClickNotifyItem, it
 * does not call super.onClick.
 */
package com.galsario.remote.session.toolbar;

import android.os.Handler;
import android.view.View;

public class PrimaryActionItem extends ToolbarItem {
    public PrimaryActionItem(View view, Handler h, ButtonCallback callback) {
        super(view, h, callback);
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void onClick(View view) {
        if(this.handler != null)
            this.handler.sendEmptyMessage(105);
    }
}
