/*
 * Toolbar item that runs the base click handling first and then posts message code 108 to the
 * handler, which it skips when the handler is null.
 */
package com.galsario.remote.session.toolbar;

import android.os.Handler;
import android.view.View;

final public class ClickNotifyItem extends ToolbarItem {
    public ClickNotifyItem(View view, Handler h, ButtonCallback callback) {
        super(view, h, callback);
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if(this.handler != null)
            this.handler.sendEmptyMessage(108);
    }
}
