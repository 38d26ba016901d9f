package com.galsario.remote.bean;

/**
 * One boolean setting of a preference list: its key, title and summary strings and its value (a Boolean).
 */
public class PreferenceBean {
	public String mPrefKey;
	public int mTitle;
	public int mSummary;
	public Object mDefValue;

	public PreferenceBean(String prefKey, int title, int summary, Object defValue) {
		this.mPrefKey = prefKey;
		this.mTitle = title;
		this.mSummary = summary;
		this.mDefValue = defValue;
	}

	public void toggleChecked() {
		this.mDefValue = !((Boolean) this.mDefValue);
	}
}
