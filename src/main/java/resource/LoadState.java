/*
 * Tracks load status; isLoading is true for LOADING alone.
 */
package resource;

public enum LoadState {
	NONE, LOADING, ERROR;

	public boolean isLoading() {
		return this == LOADING;
	}
}
