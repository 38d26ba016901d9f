/*
 * Value holder pairing an integer status with an integer error code; the no-argument constructor
 * starts both at zero.
 */
package com.galsario.remote.bean;

public class XFStatusBean {
	private int mStatus;
	private int mError;
	
	public XFStatusBean() {
		mStatus = 0; 
		mError = 0;
	}
	
	public XFStatusBean(int iStatus, int iError) {
		mStatus = iStatus;
		mError = iError;
	}
	
	public int getStatus() {
		return mStatus;
	}
	
	public void setStatus(int iStatus) {
		mStatus = iStatus;
	}
	
	public int getErrorCode() {
		return mError;
	}
	
	public void setErrorCode(int iError) {
		mError = iError;
	}
	
}
