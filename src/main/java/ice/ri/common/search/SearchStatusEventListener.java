package ice.ri.common.search;

/**
 * The listener interface for receiving the status of searches done by a
 * SearchHelper.
 */
public interface SearchStatusEventListener {

    /**
     * this is invoked to report the status of a search.
     * 
     * @param status
     *        SearchHelper.NO_MATCH_FOUND, SearchHelper.END_OF_SEARCH or
     *        SearchHelper.MATCH_FOUND
     * @param count
     *        the number of matches found in the document
     */
    public void setSearchStatusMessage(int status, int count);

    /**
     * this is invoked to disable or enable searching.
     * 
     * @param enable
     *        <code>true</code> when searching is enabled
     */
    public void setSearchEnabled(boolean enable);

    /**
     * this is invoked when the search state is reset.
     * 
     * @param restype
     *        the type of reset (RESET_ALL, RESET_HIGHLIGHT)
     */
    public void reset(int restype);
}
