/*
 * Places a floating strip of session icons at the bottom-right of the parent and moves it as a
 * full-size ControlPanelIconView reports positions. positionListener centers the strip on each
 * reported point and clamps it to the view. Near the right edge it snaps the strip to a spot
 * pushed right by the widths of the visible control and keyboard icons, and slide moves between
 * that spot and the fully shown one. Clicks and long clicks become numbered messages on the shared
 * handler, and setItemHeight keeps a sum of offsets in total and asks the view to refresh.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.galsario.remote.pad.v2.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControlPanelIcon {
	private static final Logger logger = LoggerFactory.getLogger("ST-View");
	
	private final Context context;
	Handler handler;
    ControlPanelIconView iconView;
    SizeObserverableLinearLayout iconLayout;
    private View trackpadSettingsView;
    /**
     * Offsets by key; setItemHeight stores their sum in total for iconView.
     */
    private final SparseIntArray offsets = new SparseIntArray();
    int total;
    View mobileView;
    View controlView;
    View keyboardView;
    
    public ControlPanelIcon(Context context, RelativeLayout parent, Handler handler) {
        this.context = context;
        this.handler = handler;
        
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		iconLayout = (SizeObserverableLinearLayout)inflater.inflate(R.layout.session_controlpanel_icon, null);
		// Every size change of the strip is passed on to iconView.
		iconLayout.setOnSizeChangeListener(new SizeObserverableLinearLayout.OnSizeChangeListener() {
			
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				iconView.updateSize(w, h);
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The strip starts at the bottom-right corner; the first position update replaces these
        // rules with plain margins.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		parent.addView(iconLayout, params);
		
        iconView = new ControlPanelIconView(this, context);
        iconView.setOnPositionUpdateListener(positionListener);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        parent.addView(iconView, params);

		trackpadSettingsView = iconLayout.findViewById(R.id.controlicon_trackpad_settings);
		mobileView = iconLayout.findViewById(R.id.controlicon_mobile);
		controlView = iconLayout.findViewById(R.id.controlicon_control);
		keyboardView = iconLayout.findViewById(R.id.controlicon_keyboard);
		
		View[] views = new View[] {
				trackpadSettingsView,
				mobileView,
				controlView,
				keyboardView
		};
		
		// All four icons share one click listener and one long-click listener, which branch on
		// view id.
		for (int i = 0; i < views.length; i++) {
			views[i].setOnClickListener(clickListener);
            views[i].setOnLongClickListener(longClickListener);
		}
		
        // The trackpad settings icon stays hidden until setTrackpadMode is called with true.
        setTrackpadSettingsVisible(false);
    }
    
    /**
     * Starts a drag of the strip with this object as the drag's local state and no flags.
     */
    public void beginDrag() {
        iconLayout.startDrag(null, new View.DragShadowBuilder(iconLayout), this, 0);
    }
    
    /**
     * True when the strip's left edge lies right of the fully shown spot, that is, part of the
     * strip is past iconView's right edge.
     */
    final boolean isHidden() {
    	int hiddenLeft = iconView.getWidth() - iconLayout.getWidth();
    	return iconLayout.getLeft() > hiddenLeft;
    }
    
    /**
     * Distance from the fully shown spot; 0 to 10 pixels counts as at the edge. Example: iconView
     * 1080, strip 300, left 775 gives 5, so it is at the edge.
     */
    final boolean isAtEdge() {
    	int distance = iconView.getWidth() - iconLayout.getWidth() - iconLayout.getLeft();
    	return distance >= 0 && distance <= 10;
    }
    
    final void slide(boolean shouldHide) {
    	// Example: iconView 1080 wide, strip 300, control and keyboard 100 each and visible: right
    	// = 780 shows the whole strip, left = 980 pushes 200 pixels past the edge; a GONE icon
    	// adds 0.
    	int right = iconView.getWidth() - iconLayout.getWidth();
    	int left = iconView.getWidth() - iconLayout.getWidth() +
    			(controlView.getVisibility() == View.VISIBLE ? controlView.getWidth() : 0)
    			+
    			(keyboardView.getVisibility() == View.VISIBLE ? keyboardView.getWidth() : 0);
    	
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)iconLayout.getLayoutParams();
    	
    	if (shouldHide) {
    		params.leftMargin = left;
    		// The mobile icon's background is clear while the strip is pushed aside and at alpha
    		// 0xCC when fully shown, as in positionListener.
    		mobileView.getBackground().setAlpha(0x00);
            iconLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out));
    	} else {
    		params.leftMargin = right;
    		mobileView.getBackground().setAlpha(0xCC);
            iconLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
    	}

        iconLayout.setLayoutParams(params);
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The mobile icon toggles the slide: a pushed-aside strip comes back, a strip within
			// 10 pixels of the edge is pushed aside, and a strip anywhere else does not move.
			switch (v.getId()) {
				case R.id.controlicon_trackpad_settings:
					// Message 113 carries the clicked view as its obj.
					handler.obtainMessage(113, v).sendToTarget();
					break;
				case R.id.controlicon_mobile:
					if (isHidden()) {
						slide(false);
					} else if (isAtEdge()) {
						slide(true);
					}
					break;
				case R.id.controlicon_control:
					handler.sendEmptyMessage(108);
					break;
				case R.id.controlicon_keyboard:
					handler.sendEmptyMessage(102);
					break;
				default: break;
			}
		}
    };
    
    /**
     * Returning true for the control and keyboard icons consumes the long press, so releasing
     * after it does not also fire clickListener and send the short-click message.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
				case R.id.controlicon_control:
					handler.sendEmptyMessage(109);
					return true;
				case R.id.controlicon_keyboard:
					handler.sendEmptyMessage(103);
					return true;
			}
			return false;
		}
	};
    
    private ControlPanelIconView.OnPositionUpdateListener positionListener = new ControlPanelIconView.OnPositionUpdateListener() {

    	@Override
    	public void onPositionUpdate(int x, int y) {
    		// Centers the strip on (x, y); (-1, -1) stands for iconView's bottom-right corner.
    		int width = iconLayout.getWidth(), height = iconLayout.getHeight();
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

	        if (x == -1 && y == -1) {
	        	x = iconView.getWidth();
	        	y = iconView.getHeight();
	        }

	        int left = x - width / 2;
	        int top = y - height / 2;

	        int lowerClamp = iconView.getWidth() - width;
	        int upperClamp = iconView.getWidth() - width + (controlView.getVisibility() == View.VISIBLE ? controlView.getWidth() : 0) + (keyboardView.getVisibility() == View.VISIBLE ? keyboardView.getWidth() : 0);
	        int highClamp = iconView.getHeight() - height;
	        int lowClamp = 0;

	        // Horizontally, a left below 0 clamps to 0, and any left at or past lowerClamp snaps
	        // to upperClamp, the pushed-aside spot. Example: iconView 1080, strip 300, control and
	        // keyboard 100 each: x 1000 gives left 850, which snaps to 980.
	        if (left < lowClamp) {
	        	left = lowClamp;
	        } else if (left >= lowerClamp) {
	        	left = upperClamp;
	        }
	        // Vertically the top is kept between 0 and highClamp, so the strip stays within
	        // iconView's height.
	        if (top < lowClamp) {
	        	top = lowClamp;
	        } else if (top > highClamp) {
	        	top = highClamp;
	        }

	        if (left == upperClamp) {
	        	mobileView.getBackground().setAlpha(0x00);
	        } else {
	        	mobileView.getBackground().setAlpha(0xCC);
	        }

	        // The new params carry no alignment rules, so the strip is placed by its margins
	        // alone; the right and bottom margins are the negatives of its width and height.
	        params.setMargins(left, top, -width, -height);
	        iconLayout.setLayoutParams(params);
    	}
	};
    
    public void show() {
        iconLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_top_in));
        iconLayout.setVisibility(View.VISIBLE);
        iconLayout.bringToFront();
    }
    
    public void hide() {
        iconLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_out));
        iconLayout.setVisibility(View.GONE);
    }

	public void setTrackpadMode(boolean enable, int offset) {
		setTrackpadSettingsVisible(enable);
		// The trackpad offset is stored under the R.layout.trackpad id as key, alongside the key 1
		// that ControlPanel uses.
		setItemHeight(R.layout.trackpad, offset);
	}
	
	/**
	 * As in ControlPanel.setItemHeight, a key is replaced rather than added again. Example: key 1
	 * at 100 and the trackpad key at 50 give total 150.
	 */
	public void setItemHeight(int index, int height) {
		offsets.put(index, height);
		int t = 0;
		for (int i = 0; i < offsets.size(); i++) {
			t += offsets.get(offsets.keyAt(i));
		}
		total = t;
		iconView.refresh();
	}
	
	private void setTrackpadSettingsVisible(boolean enable) {
		View view = iconLayout.findViewById(R.id.controlicon_trackpad_settings);
		view.setVisibility(
				enable ? View.VISIBLE : View.GONE
				);
	}

	public void setKeyboardVisible(boolean visible) {
		View view = iconLayout.findViewById(R.id.controlicon_keyboard);
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

}
