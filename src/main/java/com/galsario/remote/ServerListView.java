/*
 * Presents servers in a ListView with a fixed header and footer, backed by a ServerListAdapter
 * that it creates and to which it forwards lifecycle, refresh and handshake calls. A poll thread
 * is started when the view is built and runs until stopPolling. A tap first clears any selected
 * row, and only when nothing was selected is the tapped server reported to the listener.
 */
package com.galsario.remote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.cloud.CloudAccess;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.StLogger;

import java.util.List;
import java.util.Vector;

public class ServerListView extends ListView implements
		android.widget.AdapterView.OnItemClickListener {
	final StLogger log = StLogger.instance("ST-View", 3);

	private ServerPollThread pollThread = null;

	ServerListAdapter adapter;

	private ServerListView.OnServerClickListener clickListener;

	public ServerListView(Context context) {
		super(context);

		init();
	}

	public ServerListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public ServerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public void setServerClickListener(
			com.galsario.remote.ServerListView.OnServerClickListener listener) {
		clickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		log.v("ServerListView::onItemClick position:" + position + " id:" + id);

		// A tap that deselects rows is used up by that deselection and is not reported as a server
		// click.
		if (adapter.clearSelection(null)) {
			return;
		}

		if (null != clickListener) {
			// getAdapter is used instead of adapter because, once a header is added, ListView
			// wraps the adapter, and click positions count the header row.
			ServerItem item = (ServerItem) getAdapter().getItem(position);
			ServerBean server = item.getServer();
			clickListener.onServerClick(server);
		}
	}

	/**
	 * Shared by all three constructors. The select callback scrolls the list to the given
	 * position. Header and footer are added as not selectable, so taps on them produce no item
	 * click.
	 */
	private void init() {
		adapter = new ServerListAdapter(getContext(),
				R.layout.server_list_items, new Vector<ServerItem>());
		adapter.setSelectListener(new ServerListAdapter.OnSelectListener() {
			public void onSelect(int position) {
				setSelection(position);
			}
		});

		int headerID = R.layout.server_list_headerview;
		LayoutInflater headerInflater = LayoutInflater.from(getContext());
		addHeaderView(headerInflater.inflate(headerID, null), null, false);

		int footerID = R.layout.server_list_footerview;
		LayoutInflater footerInflater = LayoutInflater.from(getContext());
		addFooterView(footerInflater.inflate(footerID, null), null, false);

		setAdapter(adapter);

		setOnItemClickListener(this);

		if (pollThread == null) {
			pollThread = new ServerPollThread(this);
			pollThread.start();
		}
	}

	public static ServerBean[] liteHandshake(List<ServerBean> list, int timeout,
			boolean isRetry, String name) {
		return ServerListAdapter.liteHandshake(list, timeout, isRetry, name);
	}

	public void onRegisteredList(List<ServerBean> list, String uid) {
		adapter.onRegisteredList(list, uid);
	}

	public void start() {
		adapter.start();
	}

	public void stop() {
		adapter.stop();
	}

	/**
	 * Clears the field after quitting; init is the only place that starts a poll thread, so
	 * polling stays off for this view.
	 */
	public void stopPolling() {
		if (pollThread != null) {
			pollThread.quit();
			pollThread = null;
		}
	}

	public boolean clearSelection() {
		return adapter.clearSelection(null);
	}

	public void refresh(CloudAccess ca, boolean isOfflineMode) {
		adapter.refresh(ca, isOfflineMode);
	}

	public void scheduleRefresh() {
		adapter.scheduleRefresh();
	}

	public static interface OnServerClickListener {
		void onServerClick(ServerBean server);
	}

}
