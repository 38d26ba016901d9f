/*
 * Plain holder for two row flags, whether the item is a section and whether it is expanded, both
 * false until set.
 */
package com.galsario.remote.list;

public class ListItem {
	private boolean mIsSection = false;
	private boolean mIsExpanded = false;

	public boolean isSection() {
		return mIsSection;
	}

	public void setIsSection(boolean mIsSeparator) {
		this.mIsSection = mIsSeparator;
	}

	public boolean isExpanded() {
		return mIsExpanded;
	}

	public void setIsExpanded(boolean mIsExpanded) {
		this.mIsExpanded = mIsExpanded;
	}
}
