/*
 * Builds and binds one row of the server list. The constructor inflates the row layout, wires the
 * click, touch and spinner listeners, and fills the resolution choices. bind then copies a
 * ServerListItem's state into the views each time the adapter hands the row a new item. The icon
 * comes from a table indexed by status and server type, and online state decides whether the
 * wake-on-LAN controls or the connect buttons show. The listeners act on the item last bound and
 * on the owning adapter, whose items collection, handler and select listener they share, so bind
 * must run before any listener fires.
 */
package com.galsario.remote.serverlist;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsario.braravik.BraravikContext;
import com.galsario.braravik.task.ServerDeleteTask;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerListAdapter$ServerListItemView extends LinearLayout {
	// rows: status index, columns: server type index
	private final int[][] iconTable = new int[][] {
            new int[]{
                    R.drawable.lite_pc_disable,
                    R.drawable.lite_pc_disable_wol, // offline with wake-on-LAN
                    R.drawable.lite_pc_disable,
                    R.drawable.lite_pc_disable,
            }, // OFFLINE
            new int[]{
                    R.drawable.lite_pc,
                    R.drawable.lite_pc_win,
                    R.drawable.lite_pc_mac,
                    R.drawable.lite_pc},
            new int[]{
                    R.drawable.lite_pc_wan,
                    R.drawable.lite_pc_win_wan,
                    R.drawable.lite_pc_mac_wan,
                    R.drawable.lite_pc_wan},
            new int[]{
                    R.drawable.lite_pc_share,
                    R.drawable.lite_pc_win_share,
                    R.drawable.lite_pc_mac_share,
                    R.drawable.lite_pc_share},
            new int[]{
                    R.drawable.lite_pc_share_wan,
                    R.drawable.lite_pc_win_share_wan,
                    R.drawable.lite_pc_mac_share_wan,
                    R.drawable.lite_pc_share_wan},
    };
	
	/**
	 * Set by bind and read by every listener below, so a listener firing before the first bind has
	 * no item or adapter.
	 */
	ServerListItem item;
	ServerListAdapter adapter;
    /**
     * Fixed at construction, while adapter is replaced on each bind; getView passes the same
     * adapter for both.
     */
    final ServerListAdapter owner;
	/**
	 * Set by the adapter before bind; reported to the select listener when the row is expanded.
	 */
	int position;
	/**
	 * True for the final row; bind then hides the bottom shadow even when the row is expanded.
	 */
	private boolean lastItem;

	private final ImageView icon;
	private final TextView title;
	private final ImageView editButton;
    final LinearLayout editLayout;
	final ImageView shadowRight;
	private final ImageView shadowBottom;
	private final ViewGroup wakeOnLanButton;
    private final TextView wakeOnLanSummary;
    private final Button rmsrsButton;
    private final LinearLayout connectSelector;
    private final Button connectDesktopButton;
    private final Button connectCameraButton;
    private final Button clearOscButton;
    private final LinearLayout shareLayout;
    private final TextView shareAccount;

	/**
	 * One map per spinner entry, with ItemIndex as the key stored on the item and ItemText as the
	 * shown label. Its order matches the spinner entries, so a spinner position indexes straight
	 * into it.
	 */
	final List<Map<String, String>> resolutionItems;
	private final Spinner resolutionSpinner;

	public ServerListAdapter$ServerListItemView(ServerListAdapter adapter, Context context) {
		super(context);
        this.owner = adapter;

		// Inflated without a parent, so the layout's own root params are not applied; the params
		// passed to addView below take their place.
		View rootView = LayoutInflater.from(context).inflate(R.layout.server_list_items, null);
		icon = (ImageView) rootView.findViewById(R.id.item_image);
		title = (TextView) rootView.findViewById(R.id.item_title);
		editButton = (ImageView) rootView.findViewById(R.id.item_btn);
		editLayout = (LinearLayout) rootView.findViewById(R.id.server_list_item_edit_layout);
		shadowRight = (ImageView) rootView.findViewById(R.id.server_list_item_shadow_inner_right);
		shadowBottom = (ImageView) rootView.findViewById(R.id.server_list_item_shadow_inner_bottom);
		wakeOnLanButton = (ViewGroup) rootView.findViewById(R.id.server_list_item_wake_on_lan_button);
        wakeOnLanSummary = (TextView) rootView.findViewById(R.id.server_list_item_wake_on_lan_summary);
		rmsrsButton = (Button) rootView.findViewById(R.id.server_list_item_rmsrs_button);
        connectSelector = (LinearLayout) rootView.findViewById(R.id.item_connect_selector_layout);
        clearOscButton = (Button) rootView.findViewById(R.id.server_list_item_clear_osc);

        shareLayout = (LinearLayout) rootView.findViewById(R.id.item_share_layout);
        shareAccount = (TextView) rootView.findViewById(R.id.item_share_account);

		editButton.setOnClickListener(editClickListener);
		editButton.setOnTouchListener(editTouchListener);
		wakeOnLanButton.setOnClickListener(wakeOnLanListener);
        rmsrsButton.setOnClickListener(deleteListener);

        connectDesktopButton = (Button) connectSelector.findViewById(R.id.item_connect_desktop_btn);
        connectCameraButton = (Button) connectSelector.findViewById(R.id.item_connect_camera_btn);

        // A null lookup skips the listener instead of throwing.
        if (connectDesktopButton != null) {
            connectDesktopButton.setOnClickListener(connectListener);
        }
        if (connectCameraButton != null) {
            connectCameraButton.setOnClickListener(connectListener);
        }
        if (clearOscButton != null) {
            clearOscButton.setOnClickListener(clearOscListener);
        }

    	this.addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    	
    	// index1 holds the keys saved on the item and index2 the matching string resources. Both
    	// lists must get the same insertions at the same positions to stay paired.
    	List<String> index1 = new ArrayList<String>(Arrays.asList(
                "800_600",
                "1024_768",
                "1280_720",
                "1280_800",
                "1366_768",
                "1920_1080",
                "server_native"));
    	List<Integer> index2 = new ArrayList<Integer>(Arrays.asList(
                R.string.resolution_800_600,
                R.string.resolution_1024_768,
                R.string.resolution_1280_720,
                R.string.resolution_1280_800,
                R.string.resolution_1366_768,
                R.string.resolution_1920_1080,
                R.string.resolution_server_native));
    	
    	// Screens 600dp wide or less get 1024_600 as the second choice, pushing 1024_768 and later
    	// entries down by one.
    	if(ViewUtil.getScreenWidthDp(context)<=600)
    	{
    		index1.add(  1, "1024_600");		
    		index2.add( 1, R.string.resolution_1024_600);	
    	}
    	
    	// Inserted just before the last entry so server_native stays last. On a narrow tablet the
    	// list becomes nine keys: 800_600, 1024_600, 1024_768, 1280_720, 1280_800, 1366_768,
    	// 1920_1080, client_native, server_native.
    	if(ViewUtil.isTablet(context) || !Common.isFeatureOn())
    	{
    		index1.add(  index1.size()-1, "client_native");		
    		index2.add( index2.size()-1, R.string.resolution_client_native);	
    	}
    	
    	this.resolutionItems = new ArrayList<Map<String, String>>();
    	for (int i = 0; i < index1.size(); i++) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("ItemIndex", index1.get(i));
			item.put("ItemText", context.getResources().getString(index2.get(i)));
			this.resolutionItems.add(item);
		}
        // The spinner shows only the labels; the stored key is recovered from resolutionItems by
        // position.
        String[] entries = new String[this.resolutionItems.size()];
        for (int i = 0; i < this.resolutionItems.size(); i++) {
        	entries[i] = this.resolutionItems.get(i).get("ItemText");
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, R.layout.server_list_spinner, entries);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        resolutionSpinner = (Spinner) rootView.findViewById(R.id.server_list_item_resolution_spinner);
        resolutionSpinner.setAdapter(spinnerArrayAdapter);
        // Android can report a selection when the spinner is first laid out or when bind calls
        // setSelection. The listener then also runs without user input and writes that resolution
        // back to the item.
        resolutionSpinner.setOnItemSelectedListener(resolutionListener);
	}

	/**
	 * Maps a server to an iconTable row. Offline gives 0. When online, work type 2 gives 2 (4 if
	 * shared) and any other work type gives 1 (3 if shared). For example, online with work type 2
	 * and shared gives 4.
	 */
	private final int getStatusIndex(ServerBean serverBean) {
        int imageIndex = 1;

        imageIndex = serverBean.getMacOnline() ? 1 : 0;
        if (serverBean.getMacOnline()) {
            switch (serverBean.getMacWorkType()) {

                case 2:
                    imageIndex = serverBean.isShared() ? 4 : 2;
                    break;

                default:
                    imageIndex = serverBean.isShared() ? 3 : 1;
                    break;
            }
        }
        return imageIndex;
    }

	/**
	 * Maps the server type to an iconTable column: 5 gives 1, 3 gives 2 and 4 gives 3. Any other
	 * type, or an offline server, gives 0.
	 */
	private final int getTypeIndex(ServerBean serverBean) {
        int typeIndex = 0;
        if (serverBean.getMacOnline()) {
            switch (serverBean.getMacServerType()) {
                case 5:
                    typeIndex = 1;
                    break;
                case 3:
                    typeIndex = 2;
                    break;
                case 4:
                    typeIndex = 3;
                    break;
            }
        }
        return typeIndex;
    }
	
	/**
	 * Sets the title, icon, the wake-on-LAN, connect, share and delete controls, the spinner
	 * choice and the expanded state. Each visibility it touches is set on both branches, so a
	 * reused row does not keep its previous item's controls.
	 */
	public void bind(ServerListAdapter adapter, ServerListItem extra) {
		this.item = extra;
        this.adapter = adapter;

        BraravikContext fc = RemoteApp.braravikContextOf(getContext());

        item.syncWithDB(getContext());
        ServerBean server = item.getServer();
		title.setText(server.getMacName());         				
        int imageId = R.drawable.lite_pc_disable;
        
        if (server.getMacOnline()) {
        }

        shareLayout.setVisibility(View.GONE);

        // These defaults are always replaced below: online servers use the computed indexes, and
        // offline ones pick from row 0.
        int imageIndex = 1;
        int typeIndex = 0;
        if (server.getMacOnline()) {
            imageIndex = getStatusIndex(server);
            typeIndex = getTypeIndex(server);
        }
        imageId = iconTable[imageIndex][typeIndex];

        if (server.getMacOnline()) {
            wakeOnLanButton.setVisibility(View.GONE);
            wakeOnLanSummary.setVisibility(View.GONE);
            connectSelector.setVisibility(View.VISIBLE);
        } else {
            // && binds tighter than ||, so wake-on-LAN is hidden when the server is shared with
            // isSharedOther true for the current username, or when the item lacks wake-on-LAN
            // support. Otherwise the controls show and the icon becomes the wake-on-LAN variant.
            boolean supportedWOL = item.isSupportWakeOnLAN();
            imageId = iconTable[0][0];
            if (server.isShared() && server.isSharedOther(fc.getUsername()) || supportedWOL == false) {
                wakeOnLanButton.setVisibility(View.GONE);
                wakeOnLanSummary.setVisibility(View.GONE);
            } else {
                wakeOnLanButton.setVisibility(View.VISIBLE);
                wakeOnLanSummary.setVisibility(View.VISIBLE);
                imageId = iconTable[0][1];
            }
            connectSelector.setVisibility(View.GONE);
        }

        icon.setImageResource(imageId);

        // The camera button hides only for a shared server where isSharedOther is true for the
        // current username.
        if (server.isShared()) {
            shareLayout.setVisibility(View.VISIBLE);
            shareAccount.setText(server.getSharedSpid());
            if (server.isSharedOther(fc.getUsername())) {
                connectCameraButton.setVisibility(View.GONE);
            } else {
                connectCameraButton.setVisibility(View.VISIBLE);
            }
        } else {
            connectCameraButton.setVisibility(View.VISIBLE);
        }

        // Picks the spinner row whose key equals the stored resolution. Comparison uses equals on
        // the key, so a null stored resolution matches no row and setSelection is not called.
        for (int i = 0; i < resolutionItems.size(); i++) {
            Map<String, String> row = resolutionItems.get(i);
            if (row.get("ItemIndex").equals(item.getResolution())) {
                resolutionSpinner.setSelection(i);
                break;
            }
        }

		// Expanded rows show the edit area and the open edit icon, and draw the bottom shadow on
		// every row except the last.
		if (item.isExpanded()) {
			editButton.setImageResource(R.drawable.server_list_item_edit_o);
			editLayout.setVisibility(View.VISIBLE);
			shadowBottom.setVisibility(lastItem ? View.GONE: View.VISIBLE);
		} else {
			editButton.setImageResource(R.drawable.server_list_item_edit_d);
			editLayout.setVisibility(View.GONE);
			shadowBottom.setVisibility(View.GONE);
		}

        // The delete button shows only when the server is offline and getMacServerStatus is false.
        boolean supportRMSRS = !server.getMacOnline() && !server.getMacServerStatus();

        if (supportRMSRS) {
            rmsrsButton.setVisibility(View.VISIBLE);
        } else {
            rmsrsButton.setVisibility(View.GONE);
        }
	}

	/**
	 * Toggles expansion, then collapses every other item. Because except is non-null,
	 * collapseOthers always refreshes the list. The select listener hears the row position only
	 * when this row has just opened.
	 */
	private View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View aView) {

            item.setExpanded(!item.isExpanded());
            adapter.collapseOthers(item);

			if (item.isExpanded() && owner.selectListener != null)
				owner.selectListener.onSelect(position);
		}
	};

	/**
	 * Swaps the edit button and right shadow images to show pressed feedback. It returns false so
	 * the click listener still receives the tap.
	 */
	private View.OnTouchListener editTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View aView, MotionEvent aEvent) {
			switch (aEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (editLayout.isShown())
					shadowRight
							.setBackgroundResource(R.drawable.server_list_item_shadow_inner_right_pressed);

				((ImageView) aView)
						.setImageResource(R.drawable.server_list_item_edit_p);
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// On release or cancel, restores the image that matches whether the edit area is
				// shown at that moment; the click handler may then flip the state.
				if (editLayout.isShown()) {
					shadowRight
							.setBackgroundResource(R.drawable.server_list_item_shadow_inner_right_expanded);
					((ImageView) aView)
							.setImageResource(R.drawable.server_list_item_edit_o);
				} else
					((ImageView) aView)
							.setImageResource(R.drawable.server_list_item_edit_d);

				break;
			}

			return false;
		}
	};

    /**
     * Looks up the progress bar inside the clicked button group and passes it, with this row, to a
     * WakeOnLanTask that is executed at once.
     */
    private View.OnClickListener wakeOnLanListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ServerListAdapter.log.debug("ServerListItemView::onClick WOL");

            ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.server_list_item_wake_progress);
            WakeOnLanTask task = new WakeOnLanTask(ServerListAdapter$ServerListItemView.this, progressBar);

            task.execute();
        }
    };

    /**
     * Starts a ServerDeleteTask for the server's uid, then removes the item from the adapter's
     * shared collection and refreshes the list.
     */
    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ServerListAdapter.log.debug("ServerListItemView::onClick DELETE");

            // If any step here throws NullPointerException, no task starts, but the item is still
            // removed below.
            try {
                String macUid = item.getServer().getMacUid();
                BraravikContext braravikContext = ((RemoteApp) getContext().getApplicationContext()).getBraravikContext();
                ServerDeleteTask task = new ServerDeleteTask(braravikContext, macUid);
                task.start();
            } catch (NullPointerException e) {
            }

            // Locks the same collection that collapseOthers iterates, so removal cannot interleave
            // with that loop.
            synchronized (owner.items) {
                owner.items.remove(item);
            }

            owner.notifyDataSetChanged();
        }
    };

	/**
	 * Does nothing without a handler. The desktop button sends message 103 and the camera button
	 * 104, each carrying the item; any other id sends nothing. Either way, expanded rows then
	 * collapse, and the list refreshes only if one was open.
	 */
	private View.OnClickListener connectListener = new View.OnClickListener() {
	    @Override
        public void onClick(View v) {
            if (owner.handler == null) {
                return;
            }

            Bundle data = new Bundle();
            // The item is keyed by its class's simple name; putSerializable requires
            // ServerListItem to be Serializable.
            data.putSerializable(ServerListItem.class.getSimpleName(), item);

            Message msg = null;

            switch (v.getId()) {
                case R.id.item_connect_desktop_btn:
                    msg = owner.handler.obtainMessage(103);
                    break;
                case R.id.item_connect_camera_btn:
                    msg = owner.handler.obtainMessage(104);
                    break;
                default:
                    break;
            }

            if (msg != null) {
                msg.setData(data);
                owner.handler.sendMessage(msg);
            }

            adapter.collapseOthers(null);
        }
    };

    /**
     * Turns off saving on the item and clears its stored V3 credentials, then refreshes the list
     * so bind redraws the row.
     */
    private View.OnClickListener clearOscListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ServerListAdapter.log.debug("ServerListItemView::onClick ClearOsc");

            item.setSaveOsc(false);
            item.clearV3Credentials(getContext());

            owner.notifyDataSetChanged();
        }
    };

	/**
	 * The position parameter is the spinner index and hides the row's position field. It indexes
	 * resolutionItems directly because both share the same order.
	 */
	private AdapterView.OnItemSelectedListener resolutionListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			Map<String, String> row = resolutionItems.get(position);

			item.setResolution(row.get("ItemIndex"), getContext());			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
    };

	public ServerListItem getBindedItem() {
		return item;
	}
	
	/**
	 * Must be called before bind, which reads it to decide the bottom shadow.
	 */
	public void setIsLastItem(boolean isLastItem) {
		lastItem = isLastItem;
	}

	/**
	 * Must be set before a click, so the select listener reports the correct row.
	 */
	public void setPosition(int position) {
		this.position = position;
	}
}
