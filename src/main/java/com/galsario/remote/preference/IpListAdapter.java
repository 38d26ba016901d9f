/*
 * Backs a list of server address and port entries with ServerDbStore. reload refills the list from
 * the store for the current user, and addBean writes a new entry to the store and the list. Both
 * changes go through scheduleNotify, which posts a NotifyRunnable to this adapter's handler. That
 * runnable refreshes the views and reports the new item count to the size listener. Each row is an
 * IpListItemView that binds to its item.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.galsario.braravik.BraravikContext;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.bean.IPPortPairBean;
import com.galsario.remote.serverlist.ServerDbStore;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IpListAdapter extends ArrayAdapter<IPPortPairBean> {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    /**
     * Same list object that was passed to ArrayAdapter, so adding to or clearing it changes what
     * the adapter shows.
     */
    List<IPPortPairBean> items;
    /**
     * Created on the thread that builds the adapter, so notifications run on that thread's looper.
     */
    private final Handler handler = new Handler();
    final ServerDbStore serverList = new ServerDbStore();

    IpListAdapter$OnSizeChangeListener sizeChangeListener = null;

    public IpListAdapter(Context context, int textViewResourceId, List<IPPortPairBean> objects) {
        super(context, textViewResourceId, objects);
        items = objects;
    }

    public void setOnSizeChangeListener(IpListAdapter$OnSizeChangeListener listener) {
        sizeChangeListener = listener;
    }

    public void reload() {
        // The list is cleared first, so if the store yields a null list the adapter is left empty
        // and no notification is posted.
        items.clear();
        BraravikContext fctx = RemoteApp.getBraravikContext(getContext());
        serverList.load(getContext(), fctx.getUsername());
        List<IPPortPairBean> beans = serverList.getList();
        if (beans != null) {
            for (IPPortPairBean bean : beans) {
                items.add(bean);
            }
            scheduleNotify();
        }
    }

    public void stopSearch() {
        serverList.stop();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IpListItemView itemView = null;
        View view = convertView;
        if (view == null) {
            // Recycled rows are reused as they are; only a missing row builds a new item view.
            view = new IpListItemView(this, getContext());
        }
        itemView = (IpListItemView) view;
        try {
            itemView.bind(this, getItem(position));
        } catch (Exception e) {
            logger.error("IpListAdapter::getView bind failed", e);
        }
        return view;
    }

    /**
     * Returns false for null or for a bean that isEqual matches an existing item. For example, a
     * second entry with the same address and port is refused and nothing is stored. Otherwise the
     * entry is written to the store before it joins the list.
     */
    public boolean addBean(IPPortPairBean bean) {
        boolean result = false;

        if (bean != null) {
            boolean conflicted = false;
            for (IPPortPairBean item : items) {
                if (item.isEqual(bean)) {
                    conflicted = true;
                    break;
                }
            }
            if (!conflicted) {
                serverList.add(bean.getIPAddress(), bean.getPort());
                items.add(bean);
                result = true;
                scheduleNotify();
            }
        }
        return result;
    }

    final private Runnable notifyRunnable = new NotifyRunnable(this);

    final void scheduleNotify() {
        handler.post(notifyRunnable);
    }
}
