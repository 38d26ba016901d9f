/*
 * Maps the streamer listing: an options element and a servers list are required, while
 * shared_servers and groups are optional and their getters return null when absent. Each list is
 * read inside a wrapper element rather than inline.
 */
package com.galsario.remote.cloud.xml;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * BraravikStreamers
 * 
 * Define fields which use to parse data from server
 */
@Root
public class BraravikStreamers {
	
	@Element
	private BraravikOptions options;
	@ElementList
	private List<BraravikServer> servers;
	@ElementList(required=false)
	private List<BraravikServer> shared_servers;
	
	@ElementList(required=false)
	private List<BraravikGroup> groups;
	
	public BraravikOptions getOptions() {
		return this.options;
	}
	
	public List<BraravikServer> getServers() {
		return this.servers;
	}
	
	public List<BraravikServer> getSharedServers() {
		return this.shared_servers;
	}
	
	public List<BraravikGroup> getGroups() {
		return this.groups;
	}
}
