package resource;

public enum AttachState {
	/**
	 * Each error state keeps the side the transition started from.
	 */
	DETACHED, DETACHING, DETACH_ERROR, ATTACHING, ATTACHED, ATTACH_ERROR;

	/**
	 * A failed detach still counts as attached, and a failed attach as detached.
	 */
	public boolean isAttached() {
		return this == ATTACHED || this == DETACH_ERROR;
	}

	public boolean isAttaching() {
		return this == ATTACHING;
	}

	public boolean isDetached() {
		return this == DETACHED || this == ATTACH_ERROR;
	}

	public boolean isDetaching() {
		return this == DETACHING;
	}

	/**
	 * A device in a transition (attaching or detaching) takes no new selection or action.
	 */
	public boolean isSelectionDisabled() {
		return isAttaching() || isDetaching();
	}

	public boolean isActionDisabled() {
		return isSelectionDisabled();
	}
}
