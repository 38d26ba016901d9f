/*
 * A cloud task that builds a PriceRequest for the given currency and country when it is
 * constructed.
 */
package com.galsario.remote.cloud2.task.braravik;

import android.content.Context;

import com.galsario.remote.cloud2.api.request.PriceRequest;
import com.galsario.remote.cloud2.task.CloudTask;

public class BraravikGetPriceTask extends CloudTask {

	private String country = null;
	private String currency = null;
	private OnGetPriceListener listener = null;
	
	public BraravikGetPriceTask(Context context, int taskId, OnGetPriceListener listener, String currency, String country) {
		super(context, taskId);
		this.listener = listener;
		this.currency = currency;
		this.country = country;
		
		// Builds the request from the inherited context field and the listener, currency and
		// country stored just above.
		request = new PriceRequest(this.context, this.listener, this.currency, this.country);
	}
}
