package com.galsario.remote.cloud.xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Maps the skus root element of the price reply: the store and its priced items.
 */
@Root(name = "skus", strict = false)
public class BraravikSkus {
	@Attribute(required = false)
	protected String store;
	@ElementList(inline = true, required = false)
	protected List<BraravikSku> skus = new ArrayList<BraravikSku>();

	public String getStore() { return store; }
	public List<BraravikSku> getSkuList() { return skus; }
}
