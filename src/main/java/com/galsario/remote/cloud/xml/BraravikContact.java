package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * BraravikContact
 * 
 * One address a server can be reached at (a "contact" element of a server): its name, address and port, the
 * MAC address for a wake-up, the relay key and the kind of address.
 */
@Root(name = "contact")
public class BraravikContact {
	@Attribute(required=false)
	private String name;
	@Attribute(required=false)
	private String addr;
	@Attribute(required=false)
	private int port;
	@Attribute(required=false)
	private String macaddr;
	@Attribute(required=false)
	private String key;
	@Attribute(required=false)
	private String kind;
}
