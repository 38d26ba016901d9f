/*
 * Maps one server's attributes and contact list from XML and converts some values as they are
 * read. Numeric text is parsed on read, with a fallback number when parsing fails, and the status
 * text becomes a boolean. Attributes without required=false must be present, or deserialization
 * fails.
 */
package com.galsario.remote.cloud.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * BraravikServer
 * 
 * Define fields which use to parse data from server
 */
@Root
public class BraravikServer {

	@Attribute
	private String id;
	@Attribute
	private String uuid;
	@Attribute
	private String name;
	@Attribute
	private String os;
	@Attribute
	private String max_encryption;
	@Attribute
	private int latestheartbeat;
	@Attribute
	private String status;
	@Attribute
	private String force_auth;
	
	@Attribute(required=false)
	private String port;
	@Attribute(required=false)
	private String pubip;
	@Attribute(required=false)
	private String rdptype;
	@Attribute(required=false)
	private int capability;
	@Attribute(required=false)
	private int meeting;
	@Attribute(required=false)
	private String mode;
	@Attribute(required=false)
	private String srskey;
	
	@Attribute(required=false)
	private String shared_token;
	@Attribute(required=false)
	private String s_spid;
	
	@ElementList
	private List<BraravikContact> contacts;
	
	
	/**
	 * Returns 0 when force_auth is not a whole number; for example "1" gives 1 and "yes" gives 0.
	 */
	public int getForceAuth() {
		try {
			return Integer.parseInt(this.force_auth);
		} catch (Exception e) {
			return 0;
		}
	}
	
	public String getId() {
		return this.id;
	}

	/**
	 * True only for "up" in any letter case; any other value, or null, gives false.
	 */
	public boolean getStatus() {
		return "up".equalsIgnoreCase(this.status);
	}
	
	public String getUid() {
		return this.uuid;
	}
	
	public String getName() {
		return this.name;
	}
	
	/**
	 * Returns -1 when os does not parse as an int.
	 */
	public int getOs() {
		try {
			return Integer.parseInt(this.os);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	
	public String getMaxEncryption() {
		return this.max_encryption;
	}
	
	public int getLatestHeartbeat() {
		return this.latestheartbeat;
	}
	
	public List<BraravikContact> getContacts() {
		return contacts;
	}
	
	public String getMode() {
		return this.mode;
	}

	public String getRdpType() {
		return this.rdptype;
	}
	
	public int getCapability() {
		return this.capability;
	}
	
	public String getPublicIp() {
		return this.pubip;
	}
	
	/**
	 * Returns 0 when the optional port attribute is absent or not a number.
	 */
	public int getPublicPort() {
		try {
			return Integer.parseInt(this.port);
		} catch (Exception e) {
			return 0;
		}
	}
	
	public String getSRSKey() {
		return this.srskey;
	}
	
	public int getMeeting() {
		return this.meeting;
	}
	
	public String getSharedToken() {
		return this.shared_token;
	}
	
	public String getSharedSpid() {
		return this.s_spid;
	}
	
	
}
