/*
 * Callbacks a server list raises for index selection, long press, item action, value edits,
 * refresh, dismissal and state changes with a multi-select flag.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;

import com.galsario.remote.serverlist.ServerItem;
import com.galsario.remote.serverlist.ServerItem2;

public interface ServerListListener{
    void onIndexSelected(int index);
    void onItemLongClick(View view, ServerItem item);
    void onItemAction(View view, ServerItem2 item);
    void onValueChanged(int index, String value);
    void onRefresh();
    void onDismiss();
    void onStateChanged(Integer state,boolean multi);
}
