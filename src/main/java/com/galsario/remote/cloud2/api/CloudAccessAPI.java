/*
 * Base for cloud API calls: a subclass runs its call in execute, may set the protected state field
 * that getState reads, and packages the outcome with buildResponse as a CaApiResponse.
 */
package com.galsario.remote.cloud2.api;

import android.os.Bundle;

import java.io.Serializable;

/**
 * CloudAccessAPI
 * 
 * API execution interface.
 * Define API state.
 *
 */
public abstract class CloudAccessAPI {
	protected int state;
	
	
	public abstract void execute();
	
	public abstract CaApiResponse buildResponse();
	
	public int getState() {
		return this.state;
	}
	
	/**
	 * CaApiResponse
	 * 
	 * API Response object.
	 *
	 */
	public static class CaApiResponse implements Serializable {
		private static final long serialVersionUID = 1L;

		public int apiCode;
		public boolean apiRet;
		public int apiState;
		public Bundle extraData;
		
		public CaApiResponse(int code, boolean ret, int state, Bundle data) {
			this.apiCode = code;
			this.apiRet = ret;
			this.apiState = state;
			this.extraData = data;
		}
		
		/**
		 * Builds a response carrying only the code, with ret false, state 0 and no extra data.
		 */
		public CaApiResponse(int code) {
			this.apiCode = code;
			this.apiRet = false;
			this.apiState = 0;
			this.extraData = null;
		}
	}
}
