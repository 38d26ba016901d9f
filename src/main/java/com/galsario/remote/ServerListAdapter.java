/*
 * Keeps the on-screen list of remote servers and merges into it the cloud-registered list,
 * successful handshakes and the locally saved servers. refresh marks every row stale, sets one bit
 * in probeFlags per probe source and starts the worker threads. Each source reports its end with
 * MSG_PROBE_OVER carrying its bit. When no bits remain, stale rows are dropped and the rest are
 * finished. Changes to items go through handler messages, and each redraw is posted as
 * refreshTask. savedServers is loaded from persistStore by start and written back by stop, which
 * closes the store afterwards.
 */
package com.galsario.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.galsario.remote.crypto.PayloadCipher;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.cloud.CloudAccess;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.NetworkHelper;
import com.galsario.remote.utils.StLogger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class ServerListAdapter extends ArrayAdapter<ServerItem> {
	static final StLogger log = StLogger.instance("ST-ServerList", 3);

	private SharedPreferences prefs;

	/**
	 * Each probe value is a distinct bit so probeFlags can hold several at once: an online refresh
	 * sets CLOUD|REGISTERED|LOCAL = 1|4|2 = 7.
	 */
	private static final int PROBE_NONE = 0;
	private static final int PROBE_CLOUD = 1;
	private static final int PROBE_LOCAL = 2;
	private static final int PROBE_REGISTERED = 4;

	private static final int MSG_PROBE_OVER = 0;
	private static final int MSG_ADD_SERVER = 1;
	private static final int MSG_SHOW_OFFLINE = 2;
	private static final int MSG_HIDE_OFFLINE = 3;
	private static final int MSG_UPDATE_UUID = 4;

	/**
	 * Same list object handed to the ArrayAdapter superclass, so edits here appear on screen after
	 * notifyDataSetChanged.
	 */
	List<ServerItem> items;

	OnSelectListener selectListener;

	CloudAccess cloudAccess;
	int mode = 0;
	int probeFlags = PROBE_NONE;

	private final ServerBeanStore persistStore = new ServerBeanStore();

	/**
	 * Cleared at the start of every refresh and refilled by onRegisteredList; the show-offline
	 * case adds rows from it.
	 */
	List<ServerBean> registeredServers = new ArrayList<ServerBean>();

	/**
	 * Replaced as a whole by start, or cleared when the store returns null; the update methods
	 * append beans to it and edit them in place.
	 */
	List<ServerBean> savedServers = new ArrayList<ServerBean>();

	/**
	 * A Handler built with no arguments is bound to the looper of the thread that constructs the
	 * adapter, so every change to items below runs on that one thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROBE_OVER:
				int flag = msg.arg1;
				// Clears only the reported bit: with flags 7 and arg1 2 the result is 5. An arg1
				// of 0, as sent by refresh with no cloud access, leaves the flags as they are.
				probeFlags &= (~flag);

				log.v("ServerListAdapter::handleMessage MSG_PROBE_OVER flag:"
						+ flag + " mProbeFlags:" + probeFlags);

				// update the current view of list
				if (probeFlags == PROBE_NONE) {
					// Only once every probe has reported do rows that no source refreshed get
					// removed; the others are told their probe is done.
					Iterator<ServerItem> iter = items.iterator();
					while (iter.hasNext()) {
						ServerItem item = iter.next();
						if (!item.isStale()) {
							item.finishProbe();
						} else {
							iter.remove();
						}
					}
					scheduleRefresh();
					MainActivity.class.cast(getContext()).onProbeFinished();
				}
				break;
			case MSG_ADD_SERVER:
				ServerBean server = (ServerBean) msg.obj;
				// Updates a matching row in place rather than adding a duplicate, then records the
				// server's IP among the saved servers.
				ServerItem item = findItem(server);
				if (null != item) {
					item.update(server);
				} else {
					items.add(new ServerItem(server));
				}
				updateServerIp(server);
				scheduleRefresh();
				break;
			case MSG_SHOW_OFFLINE:
				log.v("ServerListAdapter::handleMessage MSG_SHOW_OFFLINE_SERVER");
				boolean needRefresh = false;
				// Adds a row for each registered server that has none yet; only a new row triggers
				// a redraw.
				Iterator<ServerBean> iter = registeredServers.iterator();
				while (iter.hasNext()) {
					ServerBean b = iter.next();
					ServerItem i = findItem(b);
					if (null != i) {
						i.update(b);
					} else {
						items.add(new ServerItem(b));
						needRefresh = true;
					}
				}

				// Saved entries with save type 1 only update rows that already exist and never add
				// rows.
				for (ServerBean b : savedServers) {
					if (1 == b.getMacSaveType()) {
						ServerItem i = findItem(b);
						if (null != i) {
							i.update(b);
						}
					}
				}

				if (needRefresh) {
					scheduleRefresh();
				}
				break;
			case MSG_HIDE_OFFLINE:
				log.v("ServerListAdapter::handleMessage MSG_HIDE_OFFLINE_SERVER");
				// Removes every row whose server does not report itself online.
				Iterator<ServerItem> hideIter = items.iterator();
				while (hideIter.hasNext()) {
					ServerItem offlineItem = hideIter.next();
					if (!offlineItem.getServer().getMacOnline()) {
						hideIter.remove();
					}
				}

				scheduleRefresh();
				break;
			case MSG_UPDATE_UUID:
				updateServerUuid((ServerBean) msg.obj);
				break;
			}
		}
	};

	/**
	 * Copies the resolution from the saved entry with the same uid onto each row's bean. With no
	 * such entry, findSavedServer returns null, the call throws and the row keeps its resolution.
	 * The rows are then sorted, redrawn, and the count is reported to the context, which must be a
	 * MainActivity for both casts.
	 */
	private Runnable refreshTask = new Runnable() {
		public void run() {
			for (ServerItem item : items) {
				ServerBean b = item.getServer();
				try {
					ServerBean s = findSavedServer(b);
					b.setMacResolution(s.getMacResolution());
				} catch (Exception e) {

				}
			}

			Collections.sort(items, new ServerItemComparator());
			ServerListAdapter.this.notifyDataSetChanged();
			MainActivity ma = (MainActivity) getContext();
			ma.onServerCountChanged(items.size());
		}
	};

	LocalProbeThread localProbeThread = null;
	CloudRegisterThread cloudThread = null;
	ServerSaveThread saveThread = null;

	public ServerListAdapter(Context context, int textViewResourceId,
			List<ServerItem> objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		prefs = Common.getPreferences(context);
	}

	public void setSelectListener(OnSelectListener listener) {
		this.selectListener = listener;
	}

	/**
	 * Must run before stop, since it opens persistStore. The show-offline preference defaults to
	 * true, so an unset preference posts MSG_SHOW_OFFLINE.
	 */
	public void start() {
		persistStore.open(getContext());
		List<ServerBean> list = persistStore.loadAll();
		if (null != list) {
			for (ServerBean b : list) {
				log.v("ServerListAdapter::onStart LOAD" + b.toString());
			}
			savedServers = list;
		} else {
			savedServers.clear();
		}

		if (prefs.getBoolean("SP_KEY_SHOW_OFFLINE", true)) {
			handler.sendEmptyMessage(MSG_SHOW_OFFLINE);
		} else {
			handler.sendEmptyMessage(MSG_HIDE_OFFLINE);
		}
	}

	/**
	 * Writes every saved server (a null uid means no filter) before the store is closed; reversing
	 * the two calls would write to a closed store.
	 */
	public void stop() {
		savePersistList(null);

		persistStore.close();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ServerItemView view = null;
		if (convertView == null) {
			view = new ServerItemView(this, getContext());
		} else {
			view = (ServerItemView) convertView;
		}

		try {
			int visible = position + 1;
			if (visible == this.getCount()) {
				view.setLast(true);
			} else {
				view.setLast(false);
			}

			view.setPosition(position);

			view.bind(this, getItem(position));
		} catch (Exception e) {
			log.e("ServerListAdapter::getView exception:" + e.toString());
		}
		return view;
	}

	/**
	 * Does nothing for a null or empty uid. The uid is encoded with PayloadCipher and passed to a
	 * native probe with a 15 for each site-local address on every interface.
	 */
	private void probeServers(String uid) {
		log.v("ServerListAdapter::doProbeServer+");
		if (null == uid || uid.length() == 0) {
			log.v("ServerListAdapter::doProbeServer- user name empty");
			return;
		}

		byte[] name = null;
		try {
			name = PayloadCipher.encode(uid.getBytes());
		} catch (Exception e) {
		}

		/* Query local servers */
		try {
			Enumeration<NetworkInterface> nifs = NetworkInterface
					.getNetworkInterfaces();
			while (nifs.hasMoreElements()) {
				NetworkInterface nif = nifs.nextElement();

				Enumeration<InetAddress> addrs = nif.getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();

					if (addr.isLinkLocalAddress() || addr.isLoopbackAddress()) {
						continue;
					}

					if (addr.isSiteLocalAddress()) {
						log.v("ServerListAdapter::doProbeServer hostAddress:"
								+ addr.getHostAddress().toString());

						String hostAddr = addr.getHostAddress().toString();
						int octets = 0;
						for (int i = 0; i < hostAddr.length(); i++) {
							if (hostAddr.charAt(i) == '.') {
								octets++;
							}
						}

						/* Only addresses with no more than 3 dots */
						if (octets <= 3) {
							int ip = (int) NetworkHelper.ipToLong(hostAddr);
							JNILib.nativeLocalProbeServer(ip, 15, name);
						}
					}
				}
			}
		} catch (SocketException ex) {
			log.e("ServerListAdapter::doProbeServer " + ex.toString());
		}

		log.v("ServerListAdapter::doProbeServer-");
	}

	/**
	 * Beans with an empty uid are skipped; the rest are appended, so registeredServers holds only
	 * entries with a uid until the next refresh clears it.
	 */
	public void onRegisteredList(List<ServerBean> list, String uid) {
		log.v("ServerListAdapter::onGetRegistedList+");

		if (uid == null || uid.length() == 0) {
			log.v("ServerListAdapter::onGetRegistedList- user name empty");
			return;
		}

		if (null != list && list.size() != 0) {
			Iterator<ServerBean> iter = list.iterator();
			while (iter.hasNext()) {
				ServerBean b = iter.next();
				if (TextUtils.isEmpty(b.getMacUid())) {
					// Skip invalid server
					log.w("ServerListAdapter::onGetRegistedList skip empty UUID server, name="
							+ b.getMacName());
					continue;
				}
				log.v("ServerListAdapter::onGetRegistedList" + b.toString());
				registeredServers.add(b);
			}

			if (prefs.getBoolean("SP_KEY_SHOW_OFFLINE", true)) {
				handler.sendEmptyMessage(MSG_SHOW_OFFLINE);
			}

			// Only servers whose status flag is set are handshaken, with a 15 for the timeout and
			// retry enabled.
			List<ServerBean> onlineList = new ArrayList<ServerBean>();
			for (ServerBean b : registeredServers) {
				if (b.getMacServerStatus()) {
					onlineList.add(b);
				}
			}
			liteHandshake(onlineList, 15, true, uid);

			log.v("ServerListAdapter::onGetRegistedList-");
		} else {
			log.v("ServerListAdapter::onGetRegistedList- list empty");
		}
	}

	/**
	 * May be called from any thread; posting the bean defers the change to items to the handler's
	 * thread.
	 */
	public void onHandshakeSuccess(ServerBean server) {
		log.v("ServerListAdapter::onGetHandshakeSuccessServer"
				+ server.toString());
		handler.sendMessage(handler.obtainMessage(MSG_ADD_SERVER, server));
	}

	/**
	 * Servers with work type 2 or a nonzero net device type are ignored. The IP is copied to every
	 * saved entry, other than save type 1, with the same uid and hardware address. When none
	 * match, the incoming bean itself is appended.
	 */
	private void updateServerIp(ServerBean server) {
		if (null == server || null == server.getMacUid()) {
			return;
		}

		/* Don't update work type 2 servers and network devices */
		if (server.getMacWorkType() == 2 || server.getMacNetDevType() != 0) {
			return;
		}

		log.v("ServerListAdapter::onUpdateServerIP" + server.toString());

		boolean found = false;
		for (ServerBean b : savedServers) {
			if (1 == b.getMacSaveType()) {
				continue;
			}

			if (b.isSameUid(server) && b.isSameHWAddr(server)) {
				b.setMacIP(server.getMacIP());
				found = true;
			}
		}
		if (!found) {
			savedServers.add(server);
			log.v("ServerListAdapter::onUpdateServerIP ADD"
					+ server.toString());
		}
	}

	/**
	 * Every saved entry with the same uid gets the resolution, including save type 1. Only matches
	 * of other save types count as found, so if just a type 1 entry matches, the bean is appended
	 * as well.
	 */
	final void updateServerResolution(ServerBean server) {
		if (null == server || null == server.getMacUid()) {
			return;
		}

		log.v("ServerListAdapter::onUpdateServerResolution"
				+ server.toString());

		boolean found = false;
		for (ServerBean b : savedServers) {
			if (b.isSameUid(server)) {
				b.setMacResolution(server.getMacResolution());
				if (1 != b.getMacSaveType()) {
					found = true;
				}
			}

		}
		if (!found) {
			savedServers.add(server);
			log.v("ServerListAdapter::onUpdateServerResolution ADD"
					+ server.toString());
		}
	}

	/**
	 * Type 1 entries are matched by IP and port rather than uid, and gain the server's uid,
	 * hardware address and net device type. The bean is appended when no type 1 entry matches.
	 */
	final void updateServerUuid(ServerBean server) {
		if (null == server || null == server.getMacUid()) {
			return;
		}

		log.v("ServerListAdapter::onUpdateServerUUID" + server.toString());

		boolean save = false;

		for (ServerBean b : savedServers) {
			if (1 == b.getMacSaveType()
					&& b.isSameIp(server)
					&& b.isSamePort(server)) {
				b.setMacUid(server.getMacUid());
				b.setMacHWAddr(server.getMacHWAddr());
				b.setMacNetDevType(server.getMacNetDevType());
				save = true;
			}
		}

		if (!save) {
			savedServers.add(server);

			log.v("ServerListAdapter::onUpdateServerUUID ADD"
					+ server.toString());
		}
	}

	/**
	 * Deselects every selected row except the one passed in, so null deselects all. Returns true
	 * if any row changed, and always redraws.
	 */
	public boolean clearSelection(ServerItem selection) {
		boolean retVal = false;
		for (ServerItem item : items) {
			if (selection != item && item.isSelected()) {
				item.setSelected(false);
				retVal = true;
			}
		}
		notifyDataSetChanged();
		return retVal;
	}

	/**
	 * Each call posts refreshTask again, so several calls queue several runs on the handler
	 * thread.
	 */
	public void scheduleRefresh() {
		handler.post(refreshTask);
	}

	/**
	 * Linear scan that returns the first row whose matches accepts the bean, or null.
	 */
	final ServerItem findItem(ServerBean server) {
		for (ServerItem i : items) {
			if (i.matches(server)) {
				return i;
			}
		}
		return null;
	}

	/**
	 * Returns the first saved entry with the same uid whose save type is not 1, or null.
	 */
	final ServerBean findSavedServer(ServerBean server) {
		for (ServerBean b : savedServers) {
			if (1 == b.getMacSaveType()) {
				continue;
			}

			if (b.isSameUid(server))
				return b;
		}
		return null;
	}

	/**
	 * A null uid saves all entries; otherwise only those whose uid equals it. Entries the store
	 * already contains are skipped, and a failure on one entry is logged without stopping the
	 * loop.
	 */
	private void savePersistList(String uid) {
		for (ServerBean item : savedServers) {
			if (null == uid || uid.equals(item.getMacUid())) {
				log.v("ServerListAdapter::savePersistList SAVE"
						+ item.toString());
				try {
					if (persistStore.contains(item)) {
						continue;
					}
					persistStore.insert(item);
					log.v("ServerListAdapter::savePersistList INSERT"
							+ item.toString());
				} catch (Exception e) {
					log.e("ServerListAdapter::savePersistList database exception:"
							+ e.toString());
				}
			}
		}
	}

	/**
	 * Returns null without calling native code when the list is null or empty or the name is
	 * empty. If encoding throws, uid stays null and is still passed on.
	 */
	public static ServerBean[] liteHandshake(List<ServerBean> list, int timeout,
			boolean isRetry, String name) {
		ServerBean[] servers = null;

		if (list != null && list.size() != 0 && !TextUtils.isEmpty(name)) {
			for (ServerBean b : list) {
			}

			byte[] uid = null;
			try {
				uid = PayloadCipher.encode(name.getBytes());
			} catch (Exception e) {
			}

			servers = JNILib.nativeLiteHandshake(list
					.toArray(new ServerBean[list.size()]), timeout, isRetry,
					uid);
		}
		return servers;
	}

	/**
	 * Ignored while any probe bit is set, so a second refresh cannot restart probes that are still
	 * running.
	 */
	public void refresh(CloudAccess ca, boolean isOfflineMode) {
		log.v("ServerListAdapter::refresh+ ca:" + ca + " isOfflineMode:"
				+ isOfflineMode);

		if (probeFlags != PROBE_NONE) {
			log.v("ServerListAdapter::refresh- DO NOT NEED mProbeFlags:"
					+ Integer.toHexString(probeFlags));
			return;
		}

		for (ServerItem item : items) {
			item.setStale(true);
		}
		registeredServers.clear();

		// With no cloud access, every row is already stale and probeFlags is 0, so the PROBE_OVER
		// sent here removes every row.
		if (ca == null) {
			handler.sendMessage(handler.obtainMessage(MSG_PROBE_OVER, 0, 0));
			log.v("ServerListAdapter::refresh- FORCE CLEAN ALL");
			return;
		}

		probeFlags = PROBE_CLOUD | PROBE_REGISTERED;
		if (!isOfflineMode) {
			probeFlags |= PROBE_LOCAL;
		}

		log.v("ServerListAdapter::refresh mProbeFlags:0x"
				+ Integer.toHexString(probeFlags));

		cloudAccess = ca;

		// Each worker thread is created only while its field is null, so later refreshes reuse the
		// running threads.
		if (cloudThread == null) {
			cloudThread = new CloudRegisterThread(this);
			cloudThread.start();
		}

		if (saveThread == null) {
			saveThread = new ServerSaveThread(this);
			saveThread.setServers(savedServers);
			saveThread.start();
		}

		if (!isOfflineMode) {
			if (this.localProbeThread == null) {
				this.localProbeThread = new LocalProbeThread(this);
				this.localProbeThread.start();
			}
		}

		log.v("ServerListAdapter::refresh-");
	}

	public static interface OnSelectListener {
		public void onSelect(int position);
	}
}
