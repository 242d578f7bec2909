package ice.ri.common.search;

/**
 * An adapter providing empty implementations of the
 * SearchStatusEventListener methods.
 */
public abstract class SearchStatusEventAdapter implements SearchStatusEventListener {

    /**
     * this is invoked to report the status of a search.
     * 
     * @param status
     *        use SearchHelper.NO_MATCH_FOUND, SearchHelper.END_OF_SEARCH, or
     *        SearchHelper.MATCH_FOUND to indicate the status
     * @param count
     *        the number of matches found in the document
     */
    public void setSearchStatusMessage(int status, int count) {
    }

    /**
     * this is invoked to disable searching while content is loading and to
     * enable it again once rendering has finished
     * 
     * @param enable
     *        <code>true</code> to indicate that searching is enabled,
     *        <code>false</code> to indicate that searching is disabled
     */
    public void setSearchEnabled(boolean enable) {
    }

    /**
     * this is invoked when the search state is reset.
     * 
     * @param restype
     *        indicates the type of reset needed (RESET_ALL, RESET_HIGHLIGHT)
     */
    public void reset(int restype) {
    }

} // SearchStatusEventAdapter
