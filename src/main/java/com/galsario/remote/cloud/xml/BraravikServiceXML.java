/*
 * Maps one service record from XML. The token and kind attributes are mandatory, while the id
 * attribute (read into serviceId), status and the nested info and server elements may be missing.
 * Missing ints read as 0 and missing nested elements as null, so callers must check getInfo and
 * getServer for null.
 */
package com.galsario.remote.cloud.xml;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * BraravikServiceXML
 * 
 * Define fields which use to parse data from server
 * 
 */
@Root
public class BraravikServiceXML implements Serializable {

	private static final long serialVersionUID = 1L;

	@Attribute
	private String token;
	@Attribute
	private int kind;
	@Attribute(name="id", required=false)
	private int serviceId;
	@Attribute(required=false)
	private int status;
	
	@Element(required=false)
	private BraravikServiceInfoXML info;
	@Element(required=false)
	private BraravikServer server;
	
	public String getToken() {
		return this.token;
	}
	
	public int getKind() {
		return this.kind;
	}
	
	
	public int getServiceId() {
		return this.serviceId;
	}
	
	public int getStatus() {
		return this.status;
	}
	
	public BraravikServiceInfoXML getInfo() {
		return this.info;
	}
	public BraravikServer getServer() {
		return this.server;
	}
}
