/*
 * Maps a user element's account attributes and flags from XML. Only activated is required, and the
 * other attribute getters return null when their attribute is absent. The fields are protected, so
 * subclasses can read them directly.
 */
package com.galsario.remote.cloud.xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="user")
public class BraravikVerify {

	@Attribute(required=false)
	protected String relay_only;
	@Attribute
	protected String activated;
	@Attribute(required=false)
	protected String sc_uuid;
	@Attribute(required=false)
	protected String update_policy;
	@Attribute(required=false)
	protected String role;
	@Attribute(required=false)
	protected String upgrade_streamer;
	
	@ElementList(required=false)
	private List<BraravikFlag> flags;
	private List<String> mFlags;
	
    public String getRelayOnly() {
        return this.relay_only;
    }

    public String getActivated() {
        return this.activated;
    }
    
    public String getSCUUId() {
    	return this.sc_uuid;
    }
    
    public String getUpdatePolicy() {
    	return this.update_policy;
    }
    
    public String getRole() {
    	return this.role;
    }
    
    public String getUpgradeStreamer() {
    	return this.upgrade_streamer;
    }
    
	/**
	 * Returns null for a missing or empty flag list. Otherwise it clears and refills the one
	 * cached mFlags list, so repeated calls never duplicate entries but do change lists returned
	 * before.
	 */
	public List<String> getFlags() {
		if (flags == null || flags.size() <= 0)
			return null;
		if (this.mFlags == null)
			this.mFlags = new ArrayList<String>();
		else
			this.mFlags.clear();
		for (BraravikFlag flags_item: this.flags) {
			mFlags.add(flags_item.getFlag());
		}
		return this.mFlags;
	}
	
	public List<BraravikFlag> getFullFlags() {
		return flags;
	}
}
