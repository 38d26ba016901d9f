/*
 * Builds and serves a fixed catalogue of purchasable feature packs, each a named list of items
 * holding a store sku, a product name and a price. The constructor builds the list of pack names
 * first and then the packs, both from the same device check, so the anywhere pack is always first
 * and the xpad pack is added second only on supported devices. Which items go into each pack
 * depends on the static mode. Items start at price 0 and are later updated in place through the
 * sku or name setters. The lookups walk the same shared lists and return the live item objects.
 */
package com.galsario.remote.cloud;

import android.os.Build;

import com.galsario.remote.cloud.xml.BraravikSku;
import com.galsario.remote.cloud.xml.BraravikSkus;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.StLogger;
import com.galsario.remote.utils.ViewUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FeatureShop {
    private static final String	LOG_TAG	= "ST-Main";
	/**
	 * Package-visible so that FeaturePack.dump can log through the same tag.
	 */
	static final StLogger LOG = StLogger.instance(LOG_TAG, 3);
    
    public static final int MODE_ONE_TIME = 0;
    public static final int MODE_ALT = 1;
    public static final int MODE_RECURRING = 2;
    
    /**
     * Private, and nothing in this class assigns it, so every pack is built with its recurring
     * items.
     */
    private static int mode = MODE_RECURRING;

	public static final String XPAD_RECURRING_MONTHLY_ID = "vTsbpkEe55UbebitO7yE";
	public static final String XPAD_RECURRING_YEARLY_ID = "de5Jmzaq3tYNAQPtppp8";
	public static final String XPAD_ONE_MONTH_ID = "FwhYR6kbdHCyIQpOOh2M";
	public static final String XPAD_ONE_YEAR_ID = "6TfuTqnRVs4iYNzgAEpb";

	public static final String ANYWHERE_RECURRING_MONTHLY_ID = "nhYRCpgxVFMLsXOAPa2T";
	public static final String ANYWHERE_RECURRING_YEARLY_ID = "3YpdqnyoXKYAdrTOVSMB";
	public static final String ANYWHERE_MONTHLY_PLAN_ID = "zwU3pIZsfiwclC5MJDbl";
	public static final String ANYWHERE_YEARLY_PLAN_ID = "h7i82eUlKYCpmRjyRfph";

	/**
	 * These two names are both the entries of packNames and the packName of each FeaturePack, so
	 * name lookups must use exactly these strings.
	 */
	public static final String ANYWHERE_PACK = "anywhere_access";

	public static final String XPAD_PACK = "xpad";
    
    public static final int getMode() {
        return mode;
    }
    
    private static FeatureShop instance	= null;
    
    private List<FeaturePack> packs = null; 
    private List<String> packNames = null; 


    public FeatureShop() {
    	init();
    }
    
    /**
     * Creates the shared instance lazily under the class lock; the public constructor can still
     * make separate instances, each with its own items and prices.
     */
    public static synchronized FeatureShop getInstance() {
		if (instance == null)
			instance = new FeatureShop();
		return instance;
	}    

    /**
     * Returns the field itself, so a caller that changes this list changes the shop's list.
     */
    public List<String> getPackNames(){
    	return packNames;
    }
    
    /**
     * Both steps test the same condition, which keeps the pack names and the packs in matching
     * order.
     */
    private void init() {
    	initPackNames();
    	initPacks();
    }
    
    private void initPackNames() {
    	// The xpad pack is offered only when ViewUtil reports support and the API level is at
    	// least Honeycomb (11).
    	boolean isHcOrLater = (ViewUtil.isXpadSupported() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
    	
    	// The null guard makes a repeated call a no-op instead of adding the names twice.
    	if (packNames == null) {
			packNames = new ArrayList<String>();
			packNames.add(ANYWHERE_PACK);
    		
    		if (isHcOrLater) {
				packNames.add(XPAD_PACK);
    		}
		}
    }

    private void initPacks() {
    	boolean isHcOrLater = (ViewUtil.isXpadSupported() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);

    	if (packs == null) {
			packs = new ArrayList<FeaturePack>();
			
			FeaturePack anywhereAccessPack = new FeaturePack(ANYWHERE_PACK);
			
			List<FeatureItem> anywhereAccess = new ArrayList<FeatureItem>();

			// MODE_ALT leaves an empty list rather than null, so lookups pass over the pack and
			// joinSkus returns null for it.
			switch (getMode()){
				case MODE_ONE_TIME:
					// Prices start at 0 until setPriceBySku or setPriceByName fills them in.
					anywhereAccess.add(new FeatureItem(ANYWHERE_MONTHLY_PLAN_ID, "aap.monthly", 0.f));
					anywhereAccess.add(new FeatureItem(ANYWHERE_YEARLY_PLAN_ID, "aap.yearly", 0.f));
					break;
				case MODE_ALT:
					break;
				case MODE_RECURRING:
					anywhereAccess.add(new FeatureItem(ANYWHERE_RECURRING_MONTHLY_ID, "aap.recurring.monthly", 0.f));
					anywhereAccess.add(new FeatureItem(ANYWHERE_RECURRING_YEARLY_ID, "aap.recurring.yearly", 0.f));
					break;
			}

			anywhereAccessPack.packList = anywhereAccess;
			packs.add(anywhereAccessPack);
	
			if (isHcOrLater) {
				FeaturePack XPadPack = new FeaturePack(XPAD_PACK);
				
				List<FeatureItem>xpadList = new ArrayList<FeatureItem>();
				switch (getMode()){
					case MODE_ONE_TIME:
						xpadList.add(new FeatureItem(XPAD_ONE_MONTH_ID, "csg.one_month", 0.f));
						xpadList.add(new FeatureItem(XPAD_ONE_YEAR_ID, "csg.one_year", 0.f));
						break;
					case MODE_ALT:
						break;
					case MODE_RECURRING:
						xpadList.add(new FeatureItem(XPAD_RECURRING_MONTHLY_ID, "csg.recurring.monthly", 0.f));
						xpadList.add(new FeatureItem(XPAD_RECURRING_YEARLY_ID, "csg.recurring.yearly", 0.f));
						break;
				}
				XPadPack.packList = xpadList;
				packs.add(XPadPack);
			}
		}
    }

    /**
     * Static and independent of the packs; it returns a new set on each call, holding two sku
     * strings that differ from the item skus.
     */
    public static Set<String> getAnywhereAccessSkus() {
        Set<String> anywhereAccessSku =  new HashSet<String>();
        anywhereAccessSku.add("anywhereaccess.monthly");
        anywhereAccessSku.add("anywhereaccess.yearly");
        return anywhereAccessSku;
    }
    
    /**
     * Only the first matching item is updated; the flag carries the inner break out to the pack
     * loop. An unknown or null sku changes nothing and logs nothing.
     */
    public void setPriceBySku(String sku, float price) {
    	boolean updated = false;
    	for (FeaturePack pack: packs) {
    		if (pack.packList != null) {
	    		for (FeatureItem item : pack.packList) {
	    			if (item.itemSku.equals(sku)) {
	    				item.itemPrice = price;
	    				updated = true;
	    				break;
	    			}
	    		}
	    		if (updated)
	    			break;
    		}
    	}
    }

    /**
     * Same search as setPriceBySku, matching on itemName instead of itemSku.
     */
    public void setPriceByName(String name, float price) {
    	boolean updated = false;
    	for (FeaturePack pack: packs) {
    		if (pack.packList != null) {
	    		for (FeatureItem item : pack.packList) {
	    			if (item.itemName.equals(name)) {
	    				item.itemPrice = price;
	    				updated = true;
	    				break;
	    			}
	    		}
	    		if (updated)
	    			break;
    		}
    	}
    }

    /**
     * Case-sensitive exact match on packName; on a miss it logs an error and returns null.
     */
    public FeaturePack getFeaturePack(String name) {
    	FeaturePack targetPack = null;
    	for (FeaturePack pack: packs) {
    		if (pack.packName.equals(name)) {
    			targetPack = pack;
    			break;
    		}
    	}
    	
		if (targetPack == null)
    		LOG.e("FeatureShop::getFeaturePack:<"+name+"> Failed!");
    	
		return targetPack;
    }

    /**
     * Joins the item skus with commas in list order, so items a, b, c give "a,b,c". A null pack, a
     * null list or an empty list gives null rather than an empty string.
     */
    public String joinSkus(FeaturePack pack) {
    	String result = null;
    	
    	if (pack != null && pack.packList != null) {
    		for (int i=0; i<pack.packList.size(); i++) {
    			if (i==0)
    				result = pack.packList.get(i).itemSku; 
    			else
    				result += ("," + pack.packList.get(i).itemSku); 
    		}
    	} 
    	
    	return result;
    }

    /**
     * Returns null when no pack has this name, since getFeaturePack has already logged the miss.
     */
    public String getPackSkus(String name) {
    	String result = null;
    	FeaturePack pack = getFeaturePack(name);
    	
    	if (pack != null)
    		result = joinSkus(pack);
    	
    	return result;
    }
    
    /**
     * Searches packs in list order and returns the first item whose sku matches, or null after
     * logging.
     */
    public FeatureItem getFeatureItemBySku(String sku) {
    	FeatureItem targetItem = null;
    	
    	boolean isFound = false;
    	for (FeaturePack pack: packs) {
    		if (pack.packList != null) {
	    		for (FeatureItem item : pack.packList) {
	    			if (item.itemSku.equals(sku)) {
	    				targetItem = item;
	    				isFound = true;
	    				break;
	    			}
	    		}
	    		
	    		if (isFound)
	    			break;
    		}
    	}
    	
       	if (targetItem == null)
    		LOG.e("FeatureShop::getFeatureItemBySku: Sku=<"+sku+"> Failed!");
    	
       	return targetItem;
    }
    
    /**
     * Same search as getFeatureItemBySku, matching on itemName.
     */
    public FeatureItem getFeatureItemByName(String name) {
    	FeatureItem targetItem = null;
    	
    	boolean isFound = false;
    	for (FeaturePack pack: packs) {
    		if (pack.packList != null) {
	    		for (FeatureItem item : pack.packList) {
	    			if (item.itemName.equals(name)) {
	    				targetItem = item;
	    				isFound = true;
	    				break;
	    			}
	    		}
	    		
	    		if (isFound)
	    			break;
    		}
    	}
    	
       	if (targetItem == null)
    		LOG.e("FeatureShop::getFeatureItemByName: Item=<"+name+"> Failed!");
    	
       	return targetItem;
    }

    /**
     * Only the first pack named packName is searched, so an item name that also exists in another
     * pack is not found through this call.
     */
    public FeatureItem getFeatureItem(String packName, String itemName) {
    	FeatureItem targetItem = null;

    	for (FeaturePack pack: packs) {
    		if( ! pack.packName.equals(packName)) continue;
    		
    		if (pack.packList != null) {
	    		for (FeatureItem item : pack.packList) {
	    			if (item.itemName.equals(itemName)) {
	    				targetItem = item;
	    				break;
	    			}
	    		}
    		}
    		// Stops after the matching pack whether or not the item was found in it.
    		break;
    	}
    	
       	if (targetItem == null)
    		LOG.e("FeatureShop::getFeatureItemByName: Pack=<"+packName+"> Item=<"+itemName+"> Failed!");
    	
       	return targetItem;
    }

    /** One item of a pack: its store sku, its product name and its price. */
    public static class FeatureItem implements Serializable {
        private static final long serialVersionUID = 1L;
		/**
		 * itemCurrency is set only by the BraravikSku constructor and stays null for items built
		 * from the plain constructor.
		 */
		public String itemSku;
		public String itemName;
		public float itemPrice;
		public String itemCurrency;

		public FeatureItem(String sku, String name, float price) {
			itemSku = sku;
			itemName = name;
			itemPrice = price;
		}

		/**
		 * Copies id, name, price and currency from the parsed store sku.
		 */
		public FeatureItem(BraravikSku sku) {
			this(sku.getId(), sku.getName(), sku.getPrice());
			itemCurrency = sku.getCurrency();
		}
	}

    /**
     * A named group of items together with the store it belongs to.
     */
    public static class FeaturePack implements Serializable {
        private static final long serialVersionUID = 1L;
		public String packName;
		public String packStore;
		public List<FeatureItem> packList;
			
		public FeaturePack(String name) {
			packName = name;
			// The store is read from Common at construction time, not when the pack is used.
			packStore = Common.getStore();
			packList = null;
		}

		public FeaturePack(String name, List<FeatureItem> values) {
			packName = name;
			packStore = Common.getStore();
			packList = values;
		}
		
		/**
		 * packName is left null here; a null argument also leaves packStore and packList null.
		 * Each entry of the sku list is cast to BraravikSku and wrapped in a FeatureItem, keeping
		 * the list order.
		 */
		public FeaturePack(BraravikSkus skus) {
			if (skus != null) {
				packStore = skus.getStore();
				packList = new ArrayList<FeatureItem>();
				for (int i=0; i<skus.getSkuList().size(); i++)
					packList.add(new FeatureItem((BraravikSku) skus.getSkuList().get(i)));
			}
		}
		
		/**
		 * Logs one verbose line for the pack, then one for each item with its name, sku, price and
		 * currency.
		 */
		public void dump() {
			FeatureShop.LOG.v("FeatureShop::FeaturePack::dump "+
					"packName:"+packName+" "+
					"packStore:"+packStore
					);
			for (FeatureItem item : packList)
				FeatureShop.LOG.v("FeatureShop::FeaturePack::dump "+
						"item.itemName:"+item.itemName+" "+
						"item.itemSku:"+item.itemSku+" "+
						"item.itemPrice:"+item.itemPrice+" "+
						"item.itemCurrency:"+item.itemCurrency
						);
		}
	}
}
