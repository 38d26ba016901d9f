/*
 * Shows a fixed info panel from the upgrade_whatis layout with one button that dismisses it. On
 * each show it sets the portrait or landscape panel background, sizes the window to that image
 * clamped to the screen minus margins, action bar and shadow, and moves it down by half the action
 * bar height from the y position read in onCreate.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.galsario.remote.bean.DisplayInfoBean;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.v2.R;

public class WhatIsDialog extends Dialog  {
	private static final String TAG = "IRISView";
	private static final boolean DEBUG = false;
	private Button mButton;
	private int mYOffset;

    public WhatIsDialog(Context context) {
		super(context, R.style.TransparentDialog);
    }
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	// The content view and window y are set up before super.onCreate.
    	View layout = getLayoutInflater().inflate(R.layout.upgrade_whatis, null);
		setContentView(layout);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams ();
        lp.copyFrom(getWindow().getAttributes());
        // Stored once so that every call to checkDialogSize adds its offset to the same base
        // value.
        mYOffset = lp.y;
        
        mButton = (Button) layout.findViewById(R.id.upgrade_whatis_ok_button);
        mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        super.onCreate(savedInstanceState);
    }

	public void onPrepareDialog () {
		
	}
	
	@Override
	public void show() {
		super.show();
		checkDialogSize();
	}

	/**
	 * Fits the dialog to the panel background, limited by the screen size, and moves it down by half the action bar height.
	 */
	private void checkDialogSize() {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams ();
		lp.copyFrom(getWindow().getAttributes());
		BitmapFactory.Options opts = new BitmapFactory.Options(); 
		opts.inJustDecodeBounds = true;
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
			// The background is set again on each show, so it follows the current orientation and
			// matches the image whose size is read below.
			findViewById(R.id.upgrade_whatis_bg).setBackgroundResource(R.drawable.oobe_pannel_bg);
			BitmapFactory.decodeResource(getContext().getResources(), R.drawable.oobe_pannel_bg, opts);
		} else {
			findViewById(R.id.upgrade_whatis_bg).setBackgroundResource(R.drawable.oobe_pannel_bg_l);
			BitmapFactory.decodeResource(getContext().getResources(), R.drawable.oobe_pannel_bg_l, opts);
		}

		// Scaled by the target over source density: 600 at densities 480 and 320 gives 900.
		lp.width = opts.outWidth*opts.inTargetDensity/opts.inDensity;
		lp.height = opts.outHeight*opts.inTargetDensity/opts.inDensity;
		DisplayInfoBean mInfoBean = ViewUtil.getDisplayInfo(getWindow().getWindowManager().getDefaultDisplay(), getContext());
		// Raw width and height are swapped when the current orientation differs from the one in
		// the display info.
		int srcWidth = getContext().getResources().getConfiguration().orientation == mInfoBean.mOrientation ? mInfoBean.mRawWidthByPix:mInfoBean.mRawHeightByPix;
		int srcHeight = getContext().getResources().getConfiguration().orientation == mInfoBean.mOrientation ? mInfoBean.mRawHeightByPix:mInfoBean.mRawWidthByPix;
		srcHeight -= mInfoBean.mStatusBarHeight;
		int maxPanelWidth = (int) (srcWidth - 2*getContext().getResources().getDimension(R.dimen.account_frame_margin_horizontal));
		// The vertical frame margin is taken off twice, once for top and once for bottom, along
		// with the status bar, action bar and shadow heights.
		int maxPanelHeight = (int) (srcHeight - 2*getContext().getResources().getDimension(R.dimen.account_frame_margin_vertical) 
				- getContext().getResources().getDimension(R.dimen.action_bar_size) 
				- getContext().getResources().getDimension(R.dimen.title_footer_shadow));
		lp.width = lp.width > maxPanelWidth ?maxPanelWidth:lp.width;
		lp.height = lp.height > maxPanelHeight ?maxPanelHeight:lp.height;
		// Read through the owner activity's resources, so an owner activity must be set before
		// show.
		int	offset = (int) getOwnerActivity().getResources().getDimension(R.dimen.action_bar_size)/2;
		lp.y= mYOffset+ offset;
		getWindow().setAttributes(lp);
	}

}
