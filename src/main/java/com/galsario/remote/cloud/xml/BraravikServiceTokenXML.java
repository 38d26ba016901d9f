package com.galsario.remote.cloud.xml;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * BraravikServiceTokenXML
 * 
 * Define fields which use to parse data from server
 * 
 */
@Root
public class BraravikServiceTokenXML implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Read from the id attribute and kept as a String here, while BraravikServiceXML parses its id
	 * as an int.
	 */
	@Attribute(name="id")
	private String serviceId;

	@Attribute
	private String code;
	@Attribute
	private int kind;
	@Attribute
	private int status;
	@Attribute
	private String created_at;

	public String getCode() {
		return code;
	}
	public String getServiceId() {
		return serviceId;
	}
	public int getKind() {
		return kind;
	}
	public int getStatus() {
		return status;
	}
	public String getCreated_at() {
		return created_at;
	}
}
