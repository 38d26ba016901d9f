/*
 * Holds error entries and flags read from an XML reply with the Simple XML library, and turns each
 * into a list of plain strings. Both string getters return null for a missing or empty list.
 * Otherwise they refill one cached list, so a list returned earlier changes on the next call.
 */
package com.galsario.remote.cloud.xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class BraravikErrors {
	@ElementList(required=false, inline=true)
	private List<BraravikError> error;
	@ElementList(required=false)
	private List<BraravikFlag> flags;
	
	private List<String> errorMsg, errorFlags;
	
	public List<String> getErrorMsg() {
		if (error == null || error.size() <= 0)
			return null;
		if (this.errorMsg == null)
			this.errorMsg = new ArrayList<String>();
		else 
			this.errorMsg.clear();
		for (BraravikError errorItem: this.error) {
			errorMsg.add(errorItem.getErrorMsg());
		}
		
		return this.errorMsg;
	}

	public List<String> getFlags() {
		if (flags == null || flags.size() <= 0)
			return null;
		if (this.errorFlags == null)
			this.errorFlags = new ArrayList<String>();
		else
			this.errorFlags.clear();
		for (BraravikFlag flags_item: this.flags) {
			errorFlags.add(flags_item.getFlag());
		}
		return this.errorFlags;
	}
	
	public List<BraravikFlag> getFullFlags() {
		return flags;
	}
}
