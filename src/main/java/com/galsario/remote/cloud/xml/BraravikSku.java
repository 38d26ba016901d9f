package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One store item of the price reply: its sku, name, price and currency.
 */
@Root(name = "sku", strict = false)
public class BraravikSku {
	@Attribute
	protected String id;
	@Attribute(required = false)
	protected String name;
	@Attribute(required = false)
	protected float price;
	@Attribute(required = false)
	protected String currency;

	public String getId() { return id; }
	public String getName() { return name; }
	public float getPrice() { return price; }
	public String getCurrency() { return currency; }
}
