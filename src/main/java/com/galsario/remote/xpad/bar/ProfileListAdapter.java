package com.galsario.remote.xpad.bar;

import android.widget.Adapter;

/**
 * Interface for the profile list adapter
 */

public interface ProfileListAdapter extends Adapter {
	
	/**
	 * Set the selected profile
	 * @param profile
	 */
	public void setSelectedProfile(Profile profile);
	
	/**
	 * set an item data in this adapter.
	 * 
	 * @param data Item object
	 * @param position Position index
	 */
	public void setItem(Object data, int position);
}
