/*
 * Holds one in-app purchase receipt and converts it between three forms: a library purchase
 * response, a row of the local "receipts" SQLite table, and the name/value form parameters sent to
 * the server. The Columns enum is the single table schema. It gives the column names used by
 * toContentValue, the fixed positions used by the Cursor constructor, and the CREATE TABLE text
 * from toSQL. Those positions only line up when a query returns the columns in table order, as a
 * plain SELECT * does.
 */
package com.galsario.remote.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.format.DateFormat;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.galsario.remote.cloud.FeatureItem;
import com.galsario.remote.cloud.FeatureShop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AmazonReceiptBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Row key filled only by the Cursor constructor or setID; toContentValue leaves it out.
	 */
	private int Id;
	private String mSku;
	private String mRequestId;
	private String mPurchaseToken;
	private String mTimeStamp;
	private String mPrice;
	private String mCurrency;
	private String mUserId;

	public String getmUserId() {
		return mUserId;
	}

	public void setmUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	public int getID() {
		return Id;
	}

	public void setID(int id) {
		Id = id;
	}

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

	public String getTimeStamp() {
		return mTimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		mTimeStamp = timeStamp;
	}

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String price) {
		mPrice = price;
	}

	public String getCurrency() {
		return mCurrency;
	}

	public void setCurrency(String currency) {
		mCurrency = currency;
	}

	/**
	 * Maps every field except Id to its column name, so on insert SQLite picks _id itself, because
	 * an INTEGER PRIMARY KEY column aliases the rowid.
	 */
	public ContentValues toContentValue() {
		ContentValues values = new ContentValues();

		values.put(Columns.USER_ID.getName(), mUserId);
		values.put(Columns.SKU.getName(), mSku);
		values.put(Columns.REQUEST_ID.getName(), mRequestId);
		values.put(Columns.PRICE.getName(), mPrice);
		values.put(Columns.CURRENCY.getName(), mCurrency);
		values.put(Columns.TIME_STAMP.getName(), mTimeStamp);
		values.put(Columns.PURCHASE_TOKEN.getName(), mPurchaseToken);

		return values;
	}

	/**
	 * Builds the server's purchase form. The request id travels as "transaction", and "receipt"
	 * joins the token and user id with a literal "<br>"; for example, token "T1" and user "U1"
	 * give "T1<br>U1".
	 */
	public List<NameValuePair> getIAPContent() {
		List<NameValuePair> content = new ArrayList<NameValuePair>();

		content.add(new BasicNameValuePair("currency", mCurrency));
		content.add(new BasicNameValuePair("sku", mSku));
		content.add(new BasicNameValuePair("price", mPrice));
		content.add(new BasicNameValuePair("transaction", mRequestId));
		content.add(new BasicNameValuePair("timestamp", mTimeStamp));
		content.add(new BasicNameValuePair("receipt", mPurchaseToken + "<br>" + mUserId));

		return content;
	}

	/**
	 * Fills every field except Id from the purchase response. Price, currency and the stored sku
	 * come from the FeatureShop "anywhere_access" entry matching the receipt's sku, not from the
	 * receipt.
	 */
	public AmazonReceiptBean(PurchaseResponse response) {

		Receipt rc = response.getReceipt();
		FeatureItem fi = FeatureShop.getInstance().getFeatureItem(
				"anywhere_access", rc.getSku());

		mUserId = response.getUserId();
		mRequestId = response.getRequestId();
		mSku = FeatureShop.getInstance().getFeatureItem(
				"anywhere_access", rc.getSku()).sku;
		// Price is kept as text; a shop price of 1.99f is stored as "1.99".
		mPrice = Float.toString(fi.price);
		mCurrency = fi.currency;

		SubscriptionPeriod period = rc.getSubscriptionPeriod();
		// A subscription receipt is stamped with its period's end date; any other receipt is
		// stamped with the current time, in the same pattern.
		if (period != null)
			mTimeStamp = DateFormat.format("yyyy-MM-dd hh:mm:ss",
					period.getEndDate()).toString();
		else
			mTimeStamp = DateFormat.format("yyyy-MM-dd hh:mm:ss",
					new Date()).toString();

		mPurchaseToken = rc.getPurchaseToken();
	}

	/**
	 * Reads each field by fixed column index rather than by name, so the cursor's column order
	 * must match the order toSQL creates.
	 */
	public AmazonReceiptBean(Cursor cursor) {
		Id = cursor.getInt(Columns.ID.getIndex());
		mUserId = cursor.getString(Columns.USER_ID.getIndex());
		mSku = cursor.getString(Columns.SKU.getIndex());
		mRequestId = cursor.getString(Columns.REQUEST_ID.getIndex());
		mPrice = cursor.getString(Columns.PRICE.getIndex());
		mCurrency = cursor.getString(Columns.CURRENCY.getIndex());
		mTimeStamp = cursor.getString(Columns.TIME_STAMP.getIndex());
		mPurchaseToken = cursor.getString(Columns.PURCHASE_TOKEN.getIndex());
	}

	public static final String AMAZON_PURCHASE_RECEIPT_TABLE = "receipts";

	/**
	 * Each constant's index is its position in the CREATE TABLE statement, and its name is the key
	 * used in ContentValues.
	 */
	public enum Columns {
		ID("ID", 0, "INTEGER"), // do not change !
		USER_ID("UserId", 1, "TEXT"), // do not change !
		SKU("Sku", 2, "TEXT"), // do not change !
		REQUEST_ID("RequestId", 3, "TEXT"), // do not change !
		PURCHASE_TOKEN("PurchaseToken", 4, "TEXT"), // do not change !
		TIME_STAMP("TimeStamp", 5, "TEXT"), PRICE("Price", 6, "TEXT"), // do not
																		// change
																		// !
		CURRENCY("Currency", 7, "TEXT");

		private String name;
		private int index;
		private String type;

		Columns(String name, int index, String type) {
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
		 * The ID column is created as "_id" with ID's type as primary key. The other seven follow
		 * in index order, each as name then type.
		 */
		public static String toSQL() {
			return ("CREATE TABLE " + AMAZON_PURCHASE_RECEIPT_TABLE
					+ " (_id "
					+ Columns.ID.type + " PRIMARY KEY"
					+ "," + Columns.USER_ID.getName() + " "
					+ Columns.USER_ID.type + "," + Columns.SKU.getName() + " "
					+ Columns.SKU.type + "," + Columns.REQUEST_ID.getName()
					+ " " + Columns.REQUEST_ID.type + ","
					+ Columns.PURCHASE_TOKEN.getName() + " "
					+ Columns.PURCHASE_TOKEN.type + ","
					+ Columns.TIME_STAMP.getName() + " "
					+ Columns.TIME_STAMP.type + "," + Columns.PRICE.getName()
					+ " " + Columns.PRICE.type + ","
					+ Columns.CURRENCY.getName() + " " + Columns.CURRENCY.type + ")");
		}
	}

	/**
	 * Builds a single-line debug text of all fields except Id; a null field shows as "null".
	 */
	public String toString() {
		String result = "(";

		result += "sku:";
		result += mSku + " ";
		result += "UserId:";
		result += mUserId + " ";
		result += "RequestId:";
		result += mRequestId + " ";
		result += "Price:";
		result += mPrice + " ";
		result += "Currency:";
		result += mCurrency + " ";
		result += "TimeStamp:";
		result += mTimeStamp + " ";
		result += "PurchaseToken:";
		result += mPurchaseToken + ")";

		return result;
	}
}
