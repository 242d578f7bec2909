package ice.ri.common.search;

/**
 * The listener interface for receiving the status of searches done by a
 * SearchHelper.
 */
public interface SearchStatusEventListener {

	/**
	 * this is invoked to report the status of a search.
	 */
	public void setSearchStatusMessage(int status, int count);

	/**
	 * this is invoked to disable or enable searching.
	 */
	public void setSearchEnabled(boolean enable);

	/**
	 * this is invoked when the search state is reset.
	 */
	public void reset(int restype);
}
