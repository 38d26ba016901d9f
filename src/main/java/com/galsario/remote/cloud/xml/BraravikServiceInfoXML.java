/*
 * Maps the info element of a service reply. Host and credential must be present, while name, desc,
 * start_time and duration may be left out; when they are, the strings stay null and duration stays
 * 0.
 */
package com.galsario.remote.cloud.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * BraravikServiceInfoXML
 * 
 * Define fields which use to parse data from server
 * 
 */
@Root
public class BraravikServiceInfoXML implements Serializable {
	
	private static final long serialVersionUID = 1L;

	@Element(required=false)
	private String name;
	@Element(required=false)
	private String desc;
	@Element(required=false)
	private String start_time;
	@Element(required=false)
	private int duration;
	@Element
	private String host;
	@Element
	private String credential;
	
	public String getName() {
		return this.name;
	}
	
	public String getDesc() {
		return this.desc;
	}
	
	public String getStart_time() {
		return this.start_time;
	}
	
	public int getDuration() {
		return this.duration;
	}

	public String getHost() {
		return this.host;
	}
	
	public String getCredential() {
		return this.credential;
	}
}
