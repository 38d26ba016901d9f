/*
 * Models one Google purchase as a receipt row with the same roles as the Amazon receipt bean: a
 * SQLite table description, ContentValues for inserts, name/value pairs for upload, and
 * clone-based encryption. The Columns enum drives both the CREATE TABLE text and the fixed cursor
 * indexes used when reading a row back. Only the receipt text is encrypted or decrypted; SKU,
 * transaction, price, currency and time stamp stay readable, so lookups on them keep working.
 */
package com.galsario.remote.iap.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galsario.remote.crypto.CipherHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GoogleReceiptBean extends PurchaseReceipt implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Indexes must match the order of columns in toSQL, since the cursor constructor reads by
	 * index only; the transaction column is named "Transactions".
	 */
	public static enum Columns {
		ID("ID", 0, "INTEGER"),		
		CURRENCY("Currency", 1, "TEXT"), 
		SKU("Sku", 2, "TEXT"),
		PRICE("Price", 3, "TEXT"), 
		TRANSACTION("Transactions", 4, "TEXT"),
		TIME_STAMP("TimeStamp", 5, "TEXT"),
		RECEIPT("Receipt", 6, "TEXT");	
		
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
		 * Produces "CREATE TABLE receipts (_id INTEGER PRIMARY KEY,Currency TEXT,Sku TEXT,Price
		 * TEXT,Transactions TEXT,TimeStamp TEXT,Receipt TEXT)"; ID supplies only index 0.
		 */
		public static String toSQL() {
			final String fieldFormat = ",%s %s";
			return new StringBuilder("CREATE TABLE receipts (_id INTEGER PRIMARY KEY")
					.append(String.format(fieldFormat, CURRENCY.name, CURRENCY.type))
					.append(String.format(fieldFormat, SKU.name, SKU.type))
					.append(String.format(fieldFormat, PRICE.name, PRICE.type))
					.append(String.format(fieldFormat, TRANSACTION.name, TRANSACTION.type))
					.append(String.format(fieldFormat, TIME_STAMP.name, TIME_STAMP.type))
					.append(String.format(fieldFormat, RECEIPT.name, RECEIPT.type))
					.append(")")
					.toString();
		}
	}
	
	private int Id;
	private String mSku;
	private String mTransaction;
	private String mTimeStamp;
	private String mReceipt;
	private String mPrice;
	private String mCurrency;

	@Override
	public String getTransaction() {
		return mTransaction;
	}
	public void setTransaction(String transaction) {
		mTransaction = transaction;
	}
	
	public int getID() {
		return Id;
	}

	public void setID(int iD) {
		Id = iD;
	}
		
	/**
	 * Rows are keyed by the transaction string.
	 */
	@Override
	public String getPrimaryKey() {		
		return getTransaction();
	}
	
	@Override
	public String getSku() {
		return mSku;
	}
	public void setSku(String sku) {
		mSku = sku;	
	}
	@Override
	public String getTimeStamp() {
		return mTimeStamp;
	}
	public void setTimeStamp(String timeStamp) {
		mTimeStamp = timeStamp;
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
	@Override
	public String getReceipt() {
		return mReceipt;
	}
	public void setReceipt(String receipt) {
		mReceipt = receipt;
	}
	/**
	 * No id is put, leaving _id to be assigned by SQLite on insert.
	 */
	@Override
	public ContentValues toContentValue() {
        ContentValues values = new ContentValues();
        values.put(Columns.SKU.name, mSku);
        values.put(Columns.TRANSACTION.name, mTransaction);
        values.put(Columns.PRICE.name, mPrice);
        values.put(Columns.CURRENCY.name, mCurrency);
        values.put(Columns.TIME_STAMP.name, mTimeStamp);
        values.put(Columns.RECEIPT.name, mReceipt);
        return values;
    }
	
	@Override
	public List<NameValuePair> getIAPContent() {	
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("currency", mCurrency));
        params.add(new BasicNameValuePair("sku", mSku));
        params.add(new BasicNameValuePair("price",mPrice ));
        params.add(new BasicNameValuePair("transaction", mTransaction));        
        params.add(new BasicNameValuePair("timestamp", mTimeStamp));
        params.add(new BasicNameValuePair("receipt", mReceipt));
        
		return params;
	}
	
	@Override
	public String toSQL() {		
		return Columns.toSQL();
	}
	
	/**
	 * Matches on both SKU and transaction, for example Sku='gold' AND Transactions='t1'; a null
	 * value becomes the literal text 'null' through String.valueOf.
	 */
	@Override
	public String querySkuSqlStatements() {
		// single quotes are doubled to keep the values inside the SQL literals
		return new StringBuilder()
		.append(String.format("%s='%s' AND %s='%s'", Columns.SKU.name, String.valueOf(getSku()).replace("'", "''"),
				Columns.TRANSACTION.name, String.valueOf(getTransaction()).replace("'", "''")))
		.toString();
	}
	
	/**
	 * Encrypts only the receipt into a clone and returns that clone, or null if cloning fails.
	 */
	@Override
	public PurchaseReceipt encrypt(Context context) {
		PurchaseReceipt enObj = null;
		String   receipt;
		try {			
			receipt = CipherHelper.getInstance(context).encrypt(getReceipt());

			GoogleReceiptBean clone = clone();
			clone.setReceipt(receipt);

			enObj = clone;
		} catch (CloneNotSupportedException e) {			
		}		
		
		return enObj;
	}
	
	/**
	 * Decrypts the receipt into a clone, leaving this instance unchanged.
	 */
	@Override
	public PurchaseReceipt decrypt(Context context) {
		PurchaseReceipt dcObj = null;
		String   receipt;
		try {			
			receipt = CipherHelper.getInstance(context).decrypt(getReceipt());

			GoogleReceiptBean clone = clone();
			clone.setReceipt(receipt);
			
			dcObj = clone;
		} catch (CloneNotSupportedException e) {			
		}		

		return dcObj;
	}	
	
	public GoogleReceiptBean(
			String sku,
			String transaction, 
			String price, 
			String currency, 
			String timeStamp,
			String receipt) {
		mSku = sku;
		mTransaction = transaction;
		mPrice = price;
		mCurrency = currency;
		mTimeStamp = timeStamp;
		mReceipt = receipt;
	}	
	
	/**
	 * Builds a receipt holding only a SKU, with every other field null.
	 */
	public GoogleReceiptBean (final String sku)	{		
		this (sku, null, null, null, null, null);
	}
	
	/**
	 * Expects a full row in table order, as returned by SELECT * on the table built by toSQL.
	 */
	public GoogleReceiptBean(final Cursor cursor) {
		Id            				= cursor.getInt(Columns.ID.getIndex());
		mSku   			            = cursor.getString(Columns.SKU.getIndex());
		mTransaction   				= cursor.getString(Columns.TRANSACTION.getIndex());
		mPrice                     	= cursor.getString(Columns.PRICE.getIndex());
		mCurrency                  	= cursor.getString(Columns.CURRENCY.getIndex());
		mTimeStamp                 	= cursor.getString(Columns.TIME_STAMP.getIndex());
		mReceipt         	    	= cursor.getString(Columns.RECEIPT.getIndex());
	}
	
	/**
	 * The receipt text is printed as stored, so on an encrypted instance it shows ciphertext.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		String 
		colSku = "(sku:" + mSku + " ",
		colTransaction = "Transactions:" + mTransaction + " ",
		colPrice = "Price:" + mPrice + " ",
		colCurrency = "Currency:" + mCurrency + " ",
		colTimeStamp = "TimeStamp:" + mTimeStamp + " ",
		colPurchaseToken = "Receipt:" + mReceipt + ")";
		
		return
		builder
		.append(colSku)
		.append(colTransaction)
		.append(colPrice)
		.append(colCurrency)
		.append(colTimeStamp)
		.append(colPurchaseToken)
		.toString();
	}
	
	/**
	 * A shallow copy is enough, since every field is an int or an immutable String.
	 */
	@Override 
	public GoogleReceiptBean clone ()
	throws CloneNotSupportedException
	{
		return (GoogleReceiptBean) super.clone();
	}
}
