/*
 * Models one Amazon in-app purchase as a receipt row that can be stored in a local SQLite table,
 * sent to a server as name/value pairs, and encrypted or decrypted. An instance is built either
 * from a purchase response, filling SKU, price and currency from the feature shop, or from a
 * database cursor. The Columns enum is the single description of the table: it supplies the CREATE
 * TABLE text, the ContentValues keys and the cursor indexes the reading constructor uses. The
 * encrypt and decrypt methods work on a clone, so the instance they are called on keeps its plain
 * or encrypted values.
 */
package com.galsario.remote.iap.amazon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.galsario.remote.crypto.CipherHelper;
import com.galsario.remote.iap.common.FeatureItem;
import com.galsario.remote.iap.common.FeatureShop;
import com.galsario.remote.iap.common.PurchaseReceipt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AmazonReceiptBean extends PurchaseReceipt implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Each constant pairs a column name with its position in a full-row cursor and its SQLite
	 * type; the indexes must follow the order in which toSQL declares the columns, because the
	 * cursor constructor reads by index alone.
	 */
	public static enum Columns {
		ID("ID", 0, "INTEGER"), 
		USER_ID("UserId", 1, "TEXT"), 
		SKU("Sku", 2, "TEXT"), 
		REQUEST_ID("RequestId", 3, "TEXT"),
		PURCHASE_TOKEN("PurchaseToken", 4, "TEXT"), 
		TIME_STAMP("TimeStamp", 5, "TEXT"),
		PRICE("Price", 6, "TEXT"),
		CURRENCY("Currency", 7, "TEXT");
		
		String name;
		private int index;
		private String type;

		private Columns(String name, int index, String type) {
			this.name = name;
			this.index = index;
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * Builds the table schema, for example "CREATE TABLE receipts (_id INTEGER PRIMARY
		 * KEY,UserId TEXT,Sku TEXT,...)"; the key column is written literally as _id rather than
		 * taken from ID.name, so ID contributes only its index 0.
		 */
		public static String toSQL() {
			final String fieldFormat = ",%s %s";
			return new StringBuilder("CREATE TABLE receipts (_id INTEGER PRIMARY KEY")
					.append(String.format(fieldFormat, USER_ID.name, USER_ID.type))
					.append(String.format(fieldFormat, SKU.name, SKU.type))
					.append(String.format(fieldFormat, REQUEST_ID.name,REQUEST_ID.type))
					.append(String.format(fieldFormat, PURCHASE_TOKEN.name,PURCHASE_TOKEN.type))
					.append(String.format(fieldFormat, TIME_STAMP.name, TIME_STAMP.type))
					.append(String.format(fieldFormat, PRICE.name, PRICE.type))
					.append(String.format(fieldFormat, CURRENCY.name, CURRENCY.type))
					.append(")")
					.toString();
		}
	}
	
	private int Id;
	private String mUserId;
	private String mSku;
	private String mRequestId;
	private String mPurchaseToken;
	private String mTimeStamp;
	private String mPrice;
	private String mCurrency;
	public String getUserId() {
		return mUserId;
	}
	public void setUserId(String userId) {
		mUserId = userId;
	}
	
	public int getID() {
		return Id;
	}

	public void setID(int iD) {
		Id = iD;
	}
		
	/**
	 * Rows are identified by the purchase token rather than by the database id.
	 */
	@Override
	public String getPrimaryKey() {		
		return getPurchaseToken();
	}
	
	@Override
	public String getSku() {
		return mSku;
	}
	public void setSku(String sku) {
		mSku = sku;	
	}
	public String getRequestId() {
		return mRequestId;
	}
	public void setRequestId(String requestId) {
		mRequestId = requestId;
	}
	public String getPurchaseToken() {
		return mPurchaseToken;
	}
	public void setPurchaseToken(String purchaseToken) {
		mPurchaseToken = purchaseToken;
	}
	@Override
	public String getTimeStamp() {
		return mTimeStamp;
	}
	public void setTimeStamp(String timeStamp) {
		mTimeStamp = timeStamp;
	}

	@Override
	public String getTransaction() {		
		return mRequestId;
	}
	
	/**
	 * Joins token and user id with an HTML line break, for example "tok123<br>user9";
	 * getIAPContent sends the same value under "receipt".
	 */
	@Override
	public String getReceipt() {
		return mPurchaseToken +"<br>" + mUserId;
	}
	
	
	@Override
	public String getPrice() {
		return mPrice;
	}
	public void setPrice(String mPrice) {
		this.mPrice = mPrice;
	}
	
	@Override
	public String getCurrency() {
		return mCurrency;
	}
	public void setCurrency(String mCurrency) {
		this.mCurrency = mCurrency;
	}
	
	/**
	 * The id is not put, so on insert SQLite assigns _id itself.
	 */
	@Override
	public ContentValues toContentValue() {
        ContentValues values = new ContentValues();
        values.put(Columns.USER_ID.name, mUserId);
        values.put(Columns.SKU.name, mSku);
        values.put(Columns.REQUEST_ID.name, mRequestId);
        values.put(Columns.PRICE.name, mPrice);
        values.put(Columns.CURRENCY.name, mCurrency);
        values.put(Columns.TIME_STAMP.name, mTimeStamp);
        values.put(Columns.PURCHASE_TOKEN.name, mPurchaseToken);
        return values;
    }
	
	/**
	 * Field order here is fixed and independent of the table column order.
	 */
	@Override
	public List<NameValuePair> getIAPContent() {	
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("currency", mCurrency));
        params.add(new BasicNameValuePair("sku", mSku));
        params.add(new BasicNameValuePair("price",mPrice ));
        params.add(new BasicNameValuePair("transaction", mRequestId));        
        params.add(new BasicNameValuePair("timestamp", mTimeStamp));
        params.add(new BasicNameValuePair("receipt", mPurchaseToken +"<br>" + mUserId));
        
		return params;
	}
	
	@Override
	public String toSQL() {	
		return Columns.toSQL();
	}
	
	/**
	 * String.valueOf turns a null SKU into the text "null", so the clause becomes Sku='null'; a
	 * SKU of O'Neil yields Sku='O''Neil'.
	 */
	@Override
	public String querySkuSqlStatements() {
		StringBuilder builder = new StringBuilder();
		final String format = "%s='%s'";
		// single quotes are doubled to keep the value inside the SQL literal
		builder.append(String.format(format,Columns.SKU.name, String.valueOf(getSku()).replace("'", "''")));
		return builder.toString();
	}
	
	/**
	 * Encrypts only the purchase token and user id, which together make up the receipt text;
	 * returns null if cloning fails.
	 */
	@Override
	public PurchaseReceipt encrypt(Context context) {
		PurchaseReceipt enObj = null;
		String    purchaseToken;
		String    userId;
		
		try {
			CipherHelper cipher = CipherHelper.getInstance(context); 
			purchaseToken = cipher.encrypt(getPurchaseToken());
			userId = cipher.encrypt(getUserId());

			AmazonReceiptBean clone = clone();
			clone.setPurchaseToken(purchaseToken);
			clone.setUserId(userId);
			
			enObj = clone;
			
		} catch (CloneNotSupportedException e) {
			
		}		

		return enObj;
	}
	
	
	/**
	 * Mirror of encrypt: decrypts the same two fields into a clone and leaves this instance as it
	 * was.
	 */
	@Override
	public PurchaseReceipt decrypt(Context context) {
		PurchaseReceipt dcObj = null;
		String purchaseToken;
		String userId;
		
		try {			
			CipherHelper cipher = CipherHelper.getInstance(context); 
			purchaseToken = cipher.decrypt(getPurchaseToken());
			userId = cipher.decrypt(getUserId());

			AmazonReceiptBean clone = clone();
			clone.setPurchaseToken(purchaseToken);
			clone.setUserId(userId);
			
			dcObj = clone;
			
		} catch (CloneNotSupportedException e) {
					
		}		

		return dcObj;
	}
	
	/**
	 * SKU, price and currency come from the feature shop item matching the receipt's SKU; if no
	 * item matches, all three stay null.
	 */
	public AmazonReceiptBean(PurchaseResponse resp) {
		
		final Receipt       receipt = resp.getReceipt();
		final FeatureItem item = FeatureShop.getInstance().getItemByProductName(receipt.getSku());
		
		mUserId      = resp.getUserId();
		mRequestId   = resp.getRequestId();
		if( item != null ) {
		 mSku  	      = item.info.sku;
		 mPrice       = String.valueOf(item.getPrice());
		 mCurrency    = item.getCurrency();
		}

		// A subscription period gives its start date; otherwise the time of construction is used.
		// Android's "hh" gives the hour on a 12-hour clock.
		final SubscriptionPeriod period = receipt.getSubscriptionPeriod();
		
		if (period != null) {
			mTimeStamp = DateFormat.format("yyyy-MM-dd hh:mm:ss", period.getStartDate()).toString(); //Only While SUBSCRIPTION type
		} else {
			mTimeStamp = DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString();
		}
		 
		mPurchaseToken = receipt.getPurchaseToken();
	}

	/**
	 * The cursor must hold every column in table order, as from SELECT * on the table built by
	 * toSQL.
	 */
	public AmazonReceiptBean(final Cursor cursor) {
		Id            				= cursor.getInt(Columns.ID.getIndex());
		mUserId       	            = cursor.getString(Columns.USER_ID.getIndex());
		mSku   			            = cursor.getString(Columns.SKU.getIndex());
		mRequestId   				= cursor.getString(Columns.REQUEST_ID.getIndex());
		mPrice                     	= cursor.getString(Columns.PRICE.getIndex());
		mCurrency                  	= cursor.getString(Columns.CURRENCY.getIndex());
		mTimeStamp                 	= cursor.getString(Columns.TIME_STAMP.getIndex());
		mPurchaseToken         	    = cursor.getString(Columns.PURCHASE_TOKEN.getIndex());
	}
	
	/**
	 * Produces text such as "(sku:a UserId:b RequestId:c Price:1.0 Currency:USD TimeStamp:t
	 * PurchaseToken:p)".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		String
		colSku = "(sku:" + mSku + " ",
		colUserId = "UserId:" + mUserId + " ",
		colRequestId = "RequestId:" + mRequestId + " ",
		colPrice = "Price:" + mPrice + " ",
		colCurrency = "Currency:" + mCurrency + " ",
		colTimeStamp = "TimeStamp:" + mTimeStamp + " ",
		colPurchaseToken = "PurchaseToken:" + mPurchaseToken + ")";
		
		return
		builder
		.append(colSku)
		.append(colUserId)
		.append(colRequestId)
		.append(colPrice)
		.append(colCurrency)
		.append(colTimeStamp)
		.append(colPurchaseToken)
		.toString();
		
	}

	/**
	 * super.clone copies fields shallowly, which is enough here because every field is an int or
	 * an immutable String.
	 */
	@Override 
	public AmazonReceiptBean clone ()
	throws CloneNotSupportedException
	{
		return (AmazonReceiptBean) super.clone();
	}
	
}
