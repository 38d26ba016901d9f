package com.galsario.remote.player;

import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;

/**
 * The layer above DesktopLayoutRoot's desktop view that holds the session's widgets (control
 * panel, soft keyboard bar, whiteboard tools). It fills its parent; whether it shows survives a
 * recreation through saveState/restoreState.
 */
public class DesktopLayoutWidgets extends RelativeLayout
{
	public DesktopLayoutWidgets(Context context)
	{
		super(context);
	}

	public RelativeLayout.LayoutParams getDefaultLayoutParams()
	{
		return new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	}

	public void saveState(Bundle state)
	{
		state.putInt("mWidgetsVisibility", getVisibility());
	}

	public void restoreState(Bundle savedInstanceState)
	{
		// A missing key keeps the layer visible.
		setVisibility(savedInstanceState.getInt("mWidgetsVisibility", VISIBLE));
	}
}
