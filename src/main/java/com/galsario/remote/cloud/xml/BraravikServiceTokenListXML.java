package com.galsario.remote.cloud.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class BraravikServiceTokenListXML {
	@Attribute
	private String spid;
	@Attribute
	private String srs;
	
	/**
	 * Inline: token elements appear directly inside the root, and each one is parsed as
	 * BraravikServiceTokenXML.
	 */
	@ElementList(entry="token", inline=true)
	private List<BraravikServiceTokenXML> tokens;
	
	public String getSpid() {
		return spid;
	}
	public String getSrs() {
		return srs;
	}
	public List<BraravikServiceTokenXML> getTokens() {
		return tokens;
	}
}
