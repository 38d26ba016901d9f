/*
 * Supplies ServerListItem rows to a list view, reusing one ServerListItemView per row and
 * rebinding it on every getView. The constructor picks a handler from the access policy. It keeps
 * the same collection it passes to the superclass, so row views that remove or collapse items
 * change what the list shows. collapseOthers keeps a single row expanded, locking the collection
 * while it scans.
 */
package com.galsario.remote.serverlist;

import android.content.Context;
import android.database.DataSetObservable;
import android.view.View;
import android.view.ViewGroup;

import com.galsario.remote.ServerListHandler;
import com.galsario.remote.policy.AccessPolicy;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerListAdapter extends ObservableCollectionAdapter<ServerListItem> {
	static final Logger log = LoggerFactory.getLogger("ST-Probe");

	/**
	 * Package-private so row views read them directly; the constructor already installs a handler,
	 * which setHandler can replace.
	 */
	ServerListAdapter$OnSelectListener selectListener;
    ServerListHandler handler;
    ServerListAdapter$OnRefreshListener refreshListener;

	public void setOnSelectListener(ServerListAdapter$OnSelectListener listener) { selectListener = listener; }
    public void setHandler(ServerListHandler handler) { this.handler = handler; }
    public void setOnRefreshListener(ServerListAdapter$OnRefreshListener listener) { refreshListener = listener; }
	
	final Collection<ServerListItem> items;

    public ServerListAdapter(Context context, Collection<ServerListItem> data,
                             DataSetObservable observable) {
        super(context, data, observable);

        if (AccessPolicy.isEnabled()) {
            // The handler type is chosen once, from AccessPolicy.isEnabled, when the adapter is
            // built.
            setHandler(new PolicyServerListHandler());
        } else {
            setHandler(new DefaultServerListHandler());
        }

        items = data;
	}

	/**
	 * A reused view is cast back to ServerListItemView, so every view this adapter returns must be
	 * of that class. The last-item flag and position are set before bind reads them. An exception
	 * while binding is logged and the view is still returned.
	 */
	@Override
	public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
		ServerListAdapter$ServerListItemView v;

		if (aConvertView == null) {
			v = new ServerListAdapter$ServerListItemView(this, getContext());
		} else {
			v = (ServerListAdapter$ServerListItemView) aConvertView;
		}

		try {
			v.setIsLastItem(aPosition + 1 == getCount());
			v.setPosition(aPosition);
			v.bind(this, getItem(aPosition));
		} catch (Exception e) {
			log.error("ServerListAdapter::getView position:" + aPosition, e);
		}

		return v;
	}

	// Collapses every expanded item except the given one
	public boolean collapseOthers(ServerListItem except) {
		boolean isCollapsed = false;

		synchronized (items) {
			for (ServerListItem item : items) {
				if (except != item && item.isExpanded()) {
					item.setExpanded(false);
					isCollapsed = true;
				}
			}
		}

		// Notifies when an item closed, or whenever except is non-null, so a toggled row redraws
		// even if it was the only one open. For example, collapseOthers(null) with nothing open
		// returns false and does not notify.
		if (isCollapsed || except != null)
			notifyDataSetChanged();

		return isCollapsed;
	}

    /**
     * Simulates a tap on the row's child with that id; an id not found in the row is ignored.
     */
    public void clickChildById(ServerListAdapter$ServerListItemView view, int id) {
        View childView = view.findViewById(id);
        if (childView != null) {
            childView.performClick();
        }
    }
}
