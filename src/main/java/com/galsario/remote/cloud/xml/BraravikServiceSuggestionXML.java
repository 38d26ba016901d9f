package com.galsario.remote.cloud.xml;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * BraravikServiceSuggestionXML
 * 
 * Define fields which use to parse data from server
 */
@Root
public class BraravikServiceSuggestionXML implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Inline list: each token element sits directly under the root with no wrapping element.
	 */
	@ElementList(entry="token",inline=true)
	private List<String> tokens;
	
	
	public List<String> getToken() {
		return this.tokens;
	}
}
