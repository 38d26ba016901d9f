/*
 * Builds and runs the bottom control panel of a remote session: a row of item views inflated into
 * the given RelativeLayout, each wrapped in a ControlPanelItem and kept in a map keyed by view id
 * so that onClick can dispatch to it. The sidebar reports keyboard state through update, which
 * picks the full or reduced flag set and posts visibility changes for every item in itemTable. The
 * panel and the floating ControlPanelIcon swap places: show hides the icon and hide brings it
 * back. setTrackpad should be called before the scrollbar methods, which use the trackpad field
 * directly.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galsario.remote.policy.AccessPolicy;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.player.SessionEventHandler.TouchMode;
import com.galsario.remote.session.SessionTypeObservable.SessionTypeChangeObserver;
import com.galsario.remote.session.trackpad.MousePanel.Layout;
import com.galsario.remote.session.trackpad.Trackpad;
import com.galsario.remote.session.trackpad.Trackpad.TrackpadStateChangeListener;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.ViewUtil;

import java.util.HashMap;
import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControlPanel implements View.OnClickListener, View.OnTouchListener, SessionTypeChangeObserver {
	/**
	 * Told when the panel shows (posted) or hides (at once).
	 */
	public interface ControlPanelStateChangeListener {
		void onStateChanged(ControlPanel panel, boolean visible);
	}

	static final Logger logger = LoggerFactory.getLogger("ST-View");

	Context context;
	Handler handler;
	private RelativeLayout layout;
	LinearLayout panelLayout;
	ControlPanelIcon icon;
	ControlPanelSidebar sidebar;
	/**
	 * Only TRACKPAD_MODE picks the trackpad icon in updateTrackpadIcon; setTouchMode only stores
	 * the mode, so the icon changes on the next updateTrackpadIcon call.
	 */
	TouchMode touchMode = TouchMode.GESTURE_MODE;
	/**
	 * When true, the win8 charm item may show, and the trackpad item uses the switch-gesture icon
	 * whatever touchMode is.
	 */
	boolean isWin8Streamer;
	private ControlPanelCallback callback = new ControlPanelCallback(this);
	/**
	 * Visibility flags of the panel items.
	 */
	static int win8CharmFlag = 8;
	/**
	 * Each flag is a distinct bit, so a set is an OR and membership is (flags & f) == f. fullFlags
	 * holds all eleven bits (2047); reducedFlags keeps disconnect, recording, lock orientation,
	 * mute and close: 1+4+16+512+1024 = 1557.
	 */
	private static int disconnectFlag = 1,
			hintsFlag = 2, 
			recordingFlag = 4, 
			lockOrientationFlag = 16, 
			monitorFlag = 32, 
			scrollFlag = 64, 
			trackpadFlag = 128,
			scaleFlag = 256, 			
			muteFlag = 512, 
			closeFlag = 1024,
			noFlags = 0,
			fullFlags = disconnectFlag | hintsFlag | recordingFlag | win8CharmFlag | lockOrientationFlag | monitorFlag | scrollFlag | trackpadFlag | scaleFlag | muteFlag | closeFlag,
			reducedFlags = disconnectFlag | recordingFlag | lockOrientationFlag | muteFlag | closeFlag;
	/**
	 * Starts empty, so no item is shown by flag until the first update; the posted runnables read
	 * this field when they run, not when they are posted.
	 */
	int flags = noFlags;
	/**
	 * The last state the sidebar told (null before it told any), and whether the whiteboard is
	 * open: while it is, only the reduced set of items shows.
	 */
	private Boolean keyboardShown;
	private boolean whiteboardMode;
	Trackpad trackpad;
	SharedPreferences prefs;
	/**
	 * Heights keyed by a caller-chosen index; their sum becomes the panel's bottom margin, see
	 * setItemHeight.
	 */
	private final SparseIntArray heightOffsets = new SparseIntArray();
	/**
	 * Built once by createItems with view ids as keys, so findItem returns null for any id not
	 * wired there.
	 */
	private HashMap<Integer, ControlPanelItem> items;
	ControlPanelStateChangeListener stateChangeListener;
	/**
	 * Pairs of visibility flag and item view id; an item is shown only if its flag is set in flags.
	 */
	int [][] itemTable = new int[][]{
			{ControlPanel.disconnectFlag,R.id.controlpanel_disconnect},
			{ControlPanel.hintsFlag,R.id.controlpanel_hints},
			{ControlPanel.recordingFlag,R.id.controlpanel_recording},
			{ControlPanel.win8CharmFlag,R.id.controlpanel_win8_charm},
			{ControlPanel.lockOrientationFlag,R.id.controlpanel_lock_orientation},
			{ControlPanel.monitorFlag,R.id.controlpanel_monitor},
			{ControlPanel.scrollFlag,R.id.controlpanel_scroll},
			{ControlPanel.trackpadFlag,R.id.controlpanel_trackpad},
			{ControlPanel.scaleFlag,R.id.controlpanel_scale},
			{ControlPanel.muteFlag,R.id.controlpanel_mute},
			{ControlPanel.closeFlag,R.id.controlpanel_close}
	};

	/**
	 * The panel starts GONE and is added full-width at the bottom of the parent; the sidebar, icon
	 * and items are all created here, so they exist before any other method runs.
	 */
	public ControlPanel(Context context, RelativeLayout layout, Handler handler) {
		this.context = context;
		this.layout = layout;
		this.handler = handler;

		prefs = Common.getPreferences(context);

		// Panel Layout
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		panelLayout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.session_controlpanel, null);
		panelLayout.setVisibility(View.GONE);
		// Registering this as touch listener lets onTouch swallow every touch that lands on the
		// panel.
		panelLayout.setOnTouchListener(this);
		this.layout.addView(panelLayout, params);

		// Sidebar Layout
		sidebar = new ControlPanelSidebar(context, layout, handler);
		// Keyboard state changes from the sidebar arrive through update.
		sidebar.addObserver(this);
		
		// Icon Layout
		icon = new ControlPanelIcon(context, layout, handler);
		
		// Create Items
		createItems(panelLayout);
		
		// Initial Heights
		heightOffsets.clear();
	}

	private ControlPanelItem findItem(int id) {
		return items.get(id);
	}
	
	/**
	 * Each item is set up the same way: wrapped, given this as click listener, and stored by view
	 * id. Every listed id must exist in session_controlpanel, since setOnClickListener is called
	 * on the found view.
	 */
	private void createItems(ViewGroup group) {
		items = new HashMap<Integer, ControlPanelItem>();
		
		View disconnect = group.findViewById(R.id.controlpanel_disconnect);
		ControlPanelItem disconnectItem = new DisconnectButton(this, disconnect);
		disconnect.setOnClickListener(this);
		items.put(disconnect.getId(), disconnectItem);
		
		View hints = group.findViewById(R.id.controlpanel_hints);
		ControlPanelItem hintsItem = new HintsButton(this, hints);
		hints.setOnClickListener(this);
		items.put(hints.getId(), hintsItem);
		
		View recording = group.findViewById(R.id.controlpanel_recording);
		ControlPanelItem recordingItem = new RecordingButton(this, recording);
		recording.setOnClickListener(this);
		items.put(recording.getId(), recordingItem);
		
		View win8charm = group.findViewById(R.id.controlpanel_win8_charm);
		ControlPanelItem win8CharmItem = new Win8CharmButton(this, win8charm);
		win8charm.setOnClickListener(this);
		items.put(win8charm.getId(), win8CharmItem);
		
		View lockOrientation = group.findViewById(R.id.controlpanel_lock_orientation);
		ControlPanelItem lockOrientationItem = new LockOrientationButton(this, lockOrientation, context);
		lockOrientation.setOnClickListener(this);
		items.put(lockOrientation.getId(), lockOrientationItem);
		
		View monitor = group.findViewById(R.id.controlpanel_monitor);
		ControlPanelItem monitorItem = new MonitorButton(this, monitor);
		monitor.setOnClickListener(this);
		items.put(monitor.getId(), monitorItem);
		
		View scroll = group.findViewById(R.id.controlpanel_scroll);
		ControlPanelItem scrollItem = new ScrollButton(this, scroll, context, layout);
		scroll.setOnClickListener(this);
		items.put(scroll.getId(), scrollItem);

		View trackpad = group.findViewById(R.id.controlpanel_trackpad);
		ControlPanelItem trackpadItem = new TrackpadButton(this, trackpad);
		trackpad.setOnClickListener(this);
		items.put(trackpad.getId(), trackpadItem);
		
		View scale = group.findViewById(R.id.controlpanel_scale);
		ControlPanelItem scaleItem = new ScaleButton(this, scale);
		scale.setOnClickListener(this);
		items.put(scale.getId(), scaleItem);
		
		View mute = group.findViewById(R.id.controlpanel_mute);
		ControlPanelItem muteItem = new MuteButton(this, mute);
		mute.setOnClickListener(this);
		items.put(mute.getId(), muteItem);

		View close = group.findViewById(R.id.controlpanel_close);
		ControlPanelItem closeItem = new CloseButton(this, close);
		close.setOnClickListener(this);
		items.put(close.getId(), closeItem);
	}
	
    /**
     * Runs when the trackpad shows or hides: refreshes the trackpad icon, hides the panel, moves
     * the floating icon by the trackpad's left offset and shifts the scroll item by its right
     * offset.
     */
    private TrackpadStateChangeListener trackpadListener = new TrackpadStateChangeListener() {
		@Override
		public void onStateChanged(boolean visible, Layout layout) {
			updateTrackpadIcon();
			// hide panel and collapse sidebar
			hide();

			int leftOffset = trackpad.getLeftOffset();
			icon.setTrackpadMode(visible, leftOffset);

			// A failure in this offset step, such as a lookup or cast error, is logged and does
			// not undo the steps above.
			try {
				int rightOffset = trackpad.getRightOffset();
				ScrollButton item = (ScrollButton)findItem(R.id.controlpanel_scroll);
				item.setOffset(rightOffset);
			} catch (Exception e) {
				logger.error("ControlPanel::TrackpadStateChangeListener::onTrackpadStateChanged", e);
			}
		}
    };
	
	/**
	 * Registers trackpadListener and refreshes the icon at once, so the icon matches the current
	 * touch mode without waiting for a trackpad event.
	 */
	public void setTrackpad(Trackpad trackpad) {
		this.trackpad = trackpad;
		this.trackpad.setStateChangeListener(trackpadListener);
		updateTrackpadIcon();
	}

	private void stopTrackpadItem() {
		TrackpadButton item = (TrackpadButton)findItem(R.id.controlpanel_trackpad);
		if (item != null) {
			item.stop();
		}
	}
	
    /**
     * Stops the trackpad item if it exists, and closes the sidebar only when it is open.
     */
    public void release() {
		stopTrackpadItem();
		if (sidebar != null && sidebar.isOpen()) {
			sidebar.close();
		}
    }

	@Override
	public void onClick(View v) {
		// Clicks on views with no entry in items are ignored.
		ControlPanelItem item = findItem(v.getId());
		if (item != null) {
			item.handleClick(v, handler, callback);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Do not pass touches to layers below panel view
		return true;
	}

	public void toggle() {
		// isShown also needs every ancestor visible, so a hidden parent makes toggle call show.
		if (this.panelLayout.isShown()) {
			hide();
		} else {
			show();
		}
	}
	
	public void showIcon() {
		icon.show();
	}

	public void hideIcon() {
		icon.hide();
	}
	
	/**
	 * Order: the animation starts, the panel becomes visible and is raised, then the whole parent
	 * layout is raised so the panel sits above the session's other views.
	 */
	public void show() {
		panelLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_top_in));
		panelLayout.setVisibility(View.VISIBLE);
		panelLayout.bringToFront();

		// move parent layout front
		layout.bringToFront();

		icon.hide();

		// The listener is posted, so it runs after show returns, unlike hide, which calls it at
		// once.
		if (stateChangeListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					stateChangeListener.onStateChanged(ControlPanel.this, true);
				}
			});
		}

		// auto-expand sidebar
		if (ViewUtil.isLargeScreen(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 || AccessPolicy.isEnabled()) {
			handler.post(new Runnable() {
                @Override
                public void run() {
                    sidebar.openNoCollapse();
                }
			});
		}
	}

	/**
	 * Returns true only when the panel was showing and is now hidden; a call while it is hidden
	 * returns false and sends no listener event.
	 */
	public boolean hide() {
		if (panelLayout.isShown()) {
			panelLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_out));
			panelLayout.setVisibility(View.GONE);

			// move control panel icon front
			icon.show();

			// close sidebar
			sidebar.collapse();

			if (stateChangeListener != null) {
				stateChangeListener.onStateChanged(this, false);
			}

			return true ;
		}
		
		return false;
	}
	
	/**
	 * Each index keeps one height, so calling again with the same index replaces it rather than
	 * adding. Example: (1, 40) then (2, 60) gives bottomMargin 100; (1, 0) next gives 60. The same
	 * total goes to the icon under its key 1.
	 */
	public void setItemHeight(int index, int height) {
		// Store the heights of various offsets.
		// Set panel bottom margin to total of offsets.
		heightOffsets.put(index, height);
		
		int totalHeights = 0;
		for (int i = 0; i < heightOffsets.size(); i++) {
			totalHeights += heightOffsets.get(heightOffsets.keyAt(i));
		}
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)panelLayout.getLayoutParams();
		layoutParams.
			bottomMargin = totalHeights;
		panelLayout.setLayoutParams(layoutParams);
		
		icon.setItemHeight(1, totalHeights);
	}

	/**
	 * Unchecks the scroll item and hides the trackpad; restoreScrollbarState brings both back from
	 * stored state.
	 */
	public void disableScrollbar(boolean update) {
		ScrollButton item = (ScrollButton)findItem(R.id.controlpanel_scroll);
		if (item != null) {
			item.setValue(false, false);
		}
		trackpad.setVisible(false);
	}
	
	public void restoreScrollbarState() {
		ScrollButton item = (ScrollButton)findItem(R.id.controlpanel_scroll);
		if (item != null) {
			// The preference defaults to false, so with nothing saved the scroll item stays off.
			item.setValue(prefs.getBoolean("SP_KEY_SHOW_SCROLLBAR", false), false);
		}
		trackpad.restoreVisibility();
	}
	
	public int getPanelHeight() {
		return panelLayout.getHeight();
	}

	/**
	 * Falls back to false when no mute item exists.
	 */
	public boolean isMuted() {
		MuteButton item = (MuteButton) findItem(R.id.controlpanel_mute);
		if (item != null) {
			return (Boolean) item.getValue();
		} else {
			return false;
		}
	}
	
	/**
	 * Each value is the item's getValue cast to Boolean; restoreState reads the same keys back.
	 */
	public void saveState(Bundle outState) {
		outState.putBoolean("mScaleMode", (Boolean)findItem(R.id.controlpanel_scale).getValue());
		outState.putBoolean("mMuteStatus", (Boolean)findItem(R.id.controlpanel_mute).getValue());
		outState.putBoolean("mLockOrientation", (Boolean)findItem(R.id.controlpanel_lock_orientation).getValue());
		outState.putBoolean("mScrollbarPanelShown", (Boolean)findItem(R.id.controlpanel_scroll).getValue());
		outState.putBoolean("mIsWin8Streamer", isWin8Streamer);
	}

	/**
	 * Scale, mute and lock orientation are set with the callback, the scroll item with false as in
	 * disableScrollbar; the win8 flag goes through setWin8Streamer so the charm item's visibility
	 * is posted again. Missing keys read as false.
	 */
	public void restoreState(Bundle outState) {
		((ScaleButton)findItem(R.id.controlpanel_scale)).setValue(outState.getBoolean("mScaleMode"), callback);
		((MuteButton)findItem(R.id.controlpanel_mute)).setValue(outState.getBoolean("mMuteStatus"), callback);
		((LockOrientationButton)findItem(R.id.controlpanel_lock_orientation)).setValue(outState.getBoolean("mLockOrientation"), callback);
		((ScrollButton)findItem(R.id.controlpanel_scroll)).setValue(outState.getBoolean("mScrollbarPanelShown"), false);
		setWin8Streamer(outState.getBoolean("mIsWin8Streamer"));
	}

	/**
	 * Replays the last keyboard state through update so the item set is recomputed at once; before
	 * the sidebar has reported anything only the field changes, and the next update applies it.
	 */
	public void setWhiteboardMode(boolean enabled) {
		whiteboardMode = enabled;
		if (keyboardShown != null) {
			update(sidebar, keyboardShown);
		}
	}

	/**
	 * After the whiteboard closes: the items of the panel show again.
	 */
	public void refresh() {
		setWhiteboardMode(false);
	}

	/**
	 * The recording permission was asked when the recording item was used; once it is granted the
	 * item goes on and the screen starts recording (116, arg1 1).
	 */
	public void onRecordPermissionResult(Boolean granted) {
		ControlPanelItem item = findItem(R.id.controlpanel_recording);
		if (item != null && granted) {
			item.view.setSelected(true);
			handler.obtainMessage(116, 1, 0).sendToTarget();
		}
	}

	public void setScaleMode(boolean enable) {
		ControlPanelItem item = findItem(R.id.controlpanel_scale);
		if (item != null) {
			((ScaleButton)item).setChecked(enable);
		}
	}
	
	public void setStateChangeListener(ControlPanelStateChangeListener listener) {
		stateChangeListener = listener;
	}
	
	/**
	 * @param listener the key listener to wrap
	 * @return a ControlPanelKeyListener wrapping the given listener
	 */
	public  View.OnKeyListener wrapKeyListener(View.OnKeyListener listener) {
		return new ControlPanelKeyListener(this, listener);
	}

	/**
	 * Win8 streamers always get the switch-gesture icon; otherwise TRACKPAD_MODE gives the
	 * trackpad icon and any other mode the gesture icon.
	 */
	final void updateTrackpadIcon() {
		int iconResourceId;
		ImageView trackpad = (ImageView)panelLayout.findViewById(R.id.controlpanel_trackpad);
		if (!isWin8Streamer) {
			switch (touchMode) {
				case TRACKPAD_MODE:
					iconResourceId = R.drawable.controlpanel_trackpad;
					break;
				default:
					iconResourceId = R.drawable.controlpanel_gesture;
					break;
			}
		} else {
			iconResourceId = R.drawable.controlpanel_switch_gesture;
		}
		trackpad.setImageResource(iconResourceId);
	}
	
	public void setTouchMode(TouchMode which) {
		touchMode = which;
	}
	
	public void setWin8Streamer(boolean isWin8Streamer) {
		this.isWin8Streamer = isWin8Streamer;
		applyWin8CharmVisibility(isWin8Streamer);
	}
	
	/**
	 * Posted to the handler. The first setVisibility is overridden by the flag check: the charm
	 * item ends VISIBLE only when isVisible is true and win8CharmFlag is in flags, so before any
	 * update (flags 0) it stays GONE.
	 */
	private void applyWin8CharmVisibility(final boolean isVisible) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ControlPanelItem item = findItem(R.id.controlpanel_win8_charm);
				if (item != null) {
					item.setVisibility(isVisible ? View.VISIBLE : View.GONE);
					if ((flags & win8CharmFlag) == win8CharmFlag) {
						item.setVisibility(isVisible ? View.VISIBLE : View.GONE);
					} else {
						item.setVisibility(View.GONE);
					}
				}
				// The trackpad item takes the switch-gesture icon only when isVisible; false
				// leaves its icon as it is until updateTrackpadIcon runs.
				ControlPanelItem trackpadItem = findItem(R.id.controlpanel_trackpad);
				if (trackpadItem!= null && isVisible) {
					trackpadItem.setImageResource(R.drawable.controlpanel_switch_gesture);
				}
			}
		});
	}
	
	/**
	 * true gives reducedFlags (1557), false gives fullFlags (2047).
	 */
	private static int flagsFor(boolean isKeyboardHidden) {
		if (isKeyboardHidden) {
			return reducedFlags;
		} else {
			return fullFlags;
		}
	}
	
	/**
	 * arg is cast to Boolean and unboxed as the sidebar's keyboard state. Keyboard shown or
	 * whiteboard open selects the reduced set; if two updates are queued, both runnables see the
	 * newer flags.
	 */
	@Override
	public void update(Observable o, Object arg) {
		final Boolean isKeyboardShown = (Boolean)arg;
		keyboardShown = isKeyboardShown;
		flags = flagsFor(isKeyboardShown || whiteboardMode);
		final int length = itemTable.length;
		handler.post(new Runnable() {

			@Override
			public void run() {
				for (int i = 0;i < length; i++) {
					ControlPanelItem item = findItem(ControlPanel.this.itemTable[i][1]);
					if (item != null){
						if ((flags & itemTable[i][0]) == itemTable[i][0]) {
							// The charm item also needs isWin8Streamer: with its flag set on a
							// non-win8 streamer it stays GONE.
							if (win8CharmFlag == itemTable[i][0]) {
								item.setVisibility(isWin8Streamer ? View.VISIBLE : View.GONE);
							} else
								item.setVisibility(View.VISIBLE);
						} else {
							item.setVisibility(View.GONE);
						}
					}
				}
				// With the keyboard hidden, the icon's keyboard view shows and the sidebar is
				// locked and expanded; with it shown, all three are reversed.
				icon.setKeyboardVisible(!isKeyboardShown);
				sidebar.setLocked(!isKeyboardShown);
				sidebar.setExpanded(isKeyboardShown? false:true);
			}});
	}
}
