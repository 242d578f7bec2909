package ice.ri.common.search;

import ice.pilots.html4.DNode;
import ice.pilots.html4.Search;
import ice.pilots.html4.ThePilot;
import ice.storm.Pilot;
import ice.storm.Viewport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * The SearchHelper is a utility class that finds all potential searchable nodes
 * in an HTML tree and manages searches across all those viewports containing
 * those searchable nodes.
 */
public class SearchHelper implements PropertyChangeListener {

    /* helper object that allows searches on viewports to be managed with */
    private class SearchRecord {
        /**
         * The Search stays null until it is first needed, and recordAt, indexOfCurrent and the
         * setters create it.
         */
        Viewport viewport;
        Search search;

        SearchRecord(Viewport viewport) {
            this.viewport = viewport;
        }

        /**
         * After release the record has no Search, and the next access creates a new one with the
         * current settings.
         */
        void release() {
            if (search != null) {
                search.dispose();
                search = null;
            }
        }
    } // SearchRecord

    /**
     * SearchStatus enumeration "no match found".
     */
    public static int NO_MATCH_FOUND = 0;
    /**
     * SearchStatus enumeration "end of search".
     */
    public static int END_OF_SEARCH = 1;
    /**
     * SearchStatus enumeration "match found".
     */
    public static int MATCH_FOUND = 2;

    /**
     * reset enumeration, reset everything.
     */
    public static int RESET_ALL = 3;
    /**
     * reset enumeration, reset the highlighting.
     */
    public static int RESET_HIGHLIGHT = 4;

    /* listeners interested in SearchStatusEvents */
    private Vector statusListeners;
    /* root viewport defines the subtree that we are interested in */
    private Viewport rootViewport;
    /* currently selected viewport where the search is */
    private Viewport currentViewport;
    /* search record vector */
    private Vector searchRecords;
    /* saved search text */
    private String searchText;
    /* whether search hits are currently highlighted */
    private boolean highlighted;
    /* whether only search for whole words */
    private boolean wordSearch;
    /* whether any hit was found */
    private boolean anyMatch;
    /* whether search is case-sensitive */
    private boolean caseSensitive;
    /* whether it is ok to search */
    private boolean searchReady;
    /* whether the state is currently being reset */
    private boolean updating;

    /**
     * Instantiates a helper that manages searching across an HTML framesite
     * hierarchy.
     * 
     * @param viewport
     *        a viewport where the root of interest is defined.
     */
    public SearchHelper(Viewport viewport) {
        // The constructor neither collects records nor listens for changes; init does both.
        this.rootViewport = viewport;
        this.searchRecords = new Vector();
    }

    /**
     * This method initializes some internal objects after creation and must be
     * called before any search is attempted. It should be called usually once
     * the rootViewport is in a post-layout state.
     */
    public void init() {
        // Once records exist a second call returns early, so the records are rebuilt only after
        // dispose has cleared them.
        if (!searchRecords.isEmpty()) {
            return;
        }
        collectRecords(rootViewport);
        if (!searchRecords.isEmpty()) {
            currentViewport = ((SearchRecord) searchRecords.elementAt(0)).viewport;
        } else {
            currentViewport = rootViewport;
        }
        searchReady = true;
        updating = false;
        // The listener is registered only after the first collection, so rendering events update
        // an already built list.
        rootViewport.addPropertyChangeListener(this);
    }

    /**
     * This disposes the helper object and returns it to its original state. It
     * needs to be called before the helper is re-initialized.
     */
    public void dispose() {
        // dispose clears the records so that a later init collects them again; all status
        // listeners are dropped.
        rootViewport.removePropertyChangeListener(this);
        if (statusListeners != null) {
            statusListeners.removeAllElements();
        }
        clearRecords();
        searchReady = false;
        updating = false;
    }

    private void handleContentRendered(Viewport vp) {
        // A finished root rebuild replaces every record and makes the first one current, or the
        // root itself when nothing is recorded.
        if (vp == rootViewport) {
            // replace whole list
            clearRecords();
            collectRecords(rootViewport);
            if (!searchRecords.isEmpty()) {
                currentViewport = ((SearchRecord) searchRecords.elementAt(0)).viewport;
            } else {
                currentViewport = rootViewport;
            }
        } else {
            // searchReady is false between the root's loading start and its rendering finish;
            // during that time a child's rendering only clears the highlight.
            if (searchReady) {
                // replace partial list for the given viewport tree
                removeViewportRecords(vp);
            } else {
                // unhighlight search within the given viewport
                resetHighlight();
            }
        }
    }

    /**
     * This moves forward to the next search match.
     */
    public void findNext() {
        advanceSearch(true);
    }

    /**
     * The flag only controls the MATCH_FOUND and NO_MATCH_FOUND reports; setSearchText passes
     * false because it reports its own total afterwards, while END_OF_SEARCH below is sent either
     * way.
     */
    private void advanceSearch(boolean search) {
        if (searchText == null || searchText.length() == 0) {
            return;
        }
        boolean found = false;
        // This is 0 when currentViewport has no record, so the search then starts from the first
        // record; it also activates the current viewport and gives its record a Search.
        int cur = indexOfCurrent();
        // With an empty record list this is null, so no Search is tried and the loops below do not
        // run.
        SearchRecord current = recordAt(cur);
        Search ss = current != null ? current.search : null;
        if (ss != null) {
            found = ss.findNext();
        }
        if (found) {
            anyMatch = found;
            if (search) {
                notifyStatus(MATCH_FOUND, 0);
            }
        } else {
            // Records are in depth-first order with each parent before its children, so moving
            // forward follows that order across viewports.
            for (int i = cur + 1; i < searchRecords.size() && !found; i++) {
                SearchRecord sr = recordAt(i);
                if (sr != null) {
                    ss = sr.search;
                    if (ss != null) {
                        found = ss.findNext();
                        if (!found) {
                            // retry once when the first search finds nothing
                            found = ss.findNext();
                        }
                        if (found) {
                            anyMatch = found;
                            currentViewport = sr.viewport;
                            activateViewport(currentViewport);
                            if (search) {
                                notifyStatus(MATCH_FOUND, 0);
                            }
                        }
                    }
                }
            }
        }
        if (!found) {
            if (!anyMatch) {
                if (search) {
                    notifyStatus(NO_MATCH_FOUND, 0);
                }
            } else {
                notifyStatus(END_OF_SEARCH, 0);
                // Wrap-around starts again at index 0 and includes the current record; it stops at
                // the first record that finds a match, sends no MATCH_FOUND for it and leaves
                // anyMatch unchanged.
                for (int i = 0; i < searchRecords.size() && !found; i++) {
                    SearchRecord sr = recordAt(i);
                    if (sr != null) {
                        ss = sr.search;
                        if (ss != null) {
                            found = ss.findNext();
                            if (!found) {
                                // retry once when the first search finds nothing
                                found = ss.findNext();
                            }
                            if (found) {
                                currentViewport = sr.viewport;
                                activateViewport(currentViewport);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This moves backward to the previous search match.
     */
    public void findPrevious() {
        if (searchText == null || searchText.length() == 0) {
            return;
        }
        boolean found = false;
        int cur = indexOfCurrent();
        SearchRecord current = recordAt(cur);
        Search ss = current != null ? current.search : null;
        if (ss != null) {
            found = ss.findPrevious();
        }
        if (found) {
            anyMatch = found;
            notifyStatus(MATCH_FOUND, 0);
        } else {
            // This mirrors findNext, stepping from the record before the current one down to index
            // 0.
            for (int i = cur - 1; i >= 0 && !found; i--) {
                SearchRecord sr = recordAt(i);
                if (sr != null) {
                    ss = sr.search;
                    if (ss != null) {
                        found = ss.findPrevious();
                        if (!found) {
                            // retry once when the first search finds nothing
                            found = ss.findPrevious();
                        }
                        if (found) {
                            anyMatch = found;
                            currentViewport = sr.viewport;
                            activateViewport(currentViewport);
                            notifyStatus(MATCH_FOUND, 0);
                        }
                    }
                }
            }
        }
        if (!found) {
            if (!anyMatch) {
                notifyStatus(NO_MATCH_FOUND, 0);
            } else {
                notifyStatus(END_OF_SEARCH, 0);
                // Wrap-around for the backward direction starts from the last record.
                for (int i = searchRecords.size() - 1; i >= 0 && !found; i--) {
                    SearchRecord sr = recordAt(i);
                    if (sr != null) {
                        ss = sr.search;
                        if (ss != null) {
                            found = ss.findPrevious();
                            if (!found) {
                                // retry once when the first search finds nothing
                                found = ss.findPrevious();
                            }
                            if (found) {
                                currentViewport = sr.viewport;
                                activateViewport(currentViewport);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This controls highlighting of search matches.
     * 
     * @param highlight
     *        a <code>boolean</code> value that determines whether to
     *        highlight search matches
     */
    public void setHighlighted(boolean highlight) {
        // Setters are ignored while resetState or resetHighlight notify listeners, so a listener
        // that reacts to a reset by calling a setter does not trigger a new search.
        if (updating) {
            return;
        }
        this.highlighted = highlight;
        Enumeration sss = searchRecords.elements();
        if (sss != null) {
            anyMatch = false;
            int total = 0;
            while (sss.hasMoreElements()) {
                SearchRecord sr = (SearchRecord) sss.nextElement();
                Search ss = sr.search;
                // A new Search already receives the current highlighted flag from createSearch, so
                // only an existing one needs updating.
                if (ss == null) {
                    ss = createSearch(sr);
                } else {
                    if (ss.isHighlightSearches() != highlighted) {
                        ss.setHightlightSearches(highlighted);
                    }
                }
                if (ss != null) {
                    int count = ss.searchDocument(false);
                    total += count;
                    // anyMatch is set only while highlighting is on, so turning highlighting off
                    // leaves it false and the next failed findNext reports NO_MATCH_FOUND instead
                    // of END_OF_SEARCH.
                    if (highlight && count > 0 && !anyMatch) {
                        anyMatch = true;
                    }
                }
            }
            // The total adds up the counts of all records, e.g. 2, 0 and 3 hits give MATCH_FOUND
            // with 5; nothing is reported when highlighting is turned off or the text is empty.
            if (highlight && searchText != null && searchText.length() != 0) {
                if (anyMatch) {
                    notifyStatus(MATCH_FOUND, total);
                } else {
                    notifyStatus(NO_MATCH_FOUND, 0);
                }
            }
        }
    }

    /**
     * This returns the highlight state of items/areas found when searching was
     * performed.
     * 
     * @return a <code>boolean</code> value that determines whether search
     *         matches are to be highlighted
     */
    public boolean isHighlighed() {
        return highlighted;
    }

    /**
     * This controls whether the current search is performed as case sensitive
     * search or not.
     * 
     * @param csensitive
     *        a <code>boolean</code> value controlling case sensitivity for
     *        searching
     */
    public void setCaseSensitiveEnabled(boolean csensitive) {
        if (updating) {
            return;
        }
        caseSensitive = csensitive;
        Enumeration sss = searchRecords.elements();
        if (sss != null) {
            anyMatch = false;
            int total = 0;
            // pickViewport may itself change currentViewport to the first record.
            Viewport vp = pickViewport();
            while (sss.hasMoreElements()) {
                SearchRecord sr = (SearchRecord) sss.nextElement();
                // The picked viewport is activated when its record is reached, before its Search
                // is run again.
                if (sr.viewport == vp) {
                    // ensure current view is activated
                    activateViewport(vp);
                    currentViewport = vp;
                }
                Search ss = sr.search;
                if (ss == null) {
                    ss = createSearch(sr);
                } else {
                    if (ss.getMatchCase() != caseSensitive) {
                        ss.setMatchCase(caseSensitive);
                    }
                }
                if (ss != null) {
                    int count = ss.searchDocument(sr.viewport == vp);
                    total += count;
                    if (count > 0 && !anyMatch) {
                        anyMatch = true;
                    }
                }

            }
            if (searchText != null && searchText.length() != 0) {
                if (anyMatch) {
                    notifyStatus(MATCH_FOUND, total);
                } else {
                    notifyStatus(NO_MATCH_FOUND, 0);
                }
            }
        }
    }

    /**
     * This returns the current search text.
     * 
     * @return the search text used
     */
    public String getSearchText() {
        return searchText;
    }

    /**
     * This returns the case sensitivity mode for the searching object.
     * 
     * @return a <code>boolean</code> value that determines whether search
     *         matching cases is case-sensitive
     */
    public boolean isCaseSensitiveEnabled() {
        return caseSensitive;
    }

    /**
     * This controls whether the current search is looking for whole words.
     * 
     * @param wsearch
     *        a <code>boolean</code> value controlling whole word searching
     */
    public void setWordSearchEnabled(boolean wsearch) {
        if (updating) {
            return;
        }
        wordSearch = wsearch;
        Enumeration sss = searchRecords.elements();
        if (sss != null) {
            anyMatch = false;
            int total = 0;
            Viewport vp = pickViewport();
            while (sss.hasMoreElements()) {
                SearchRecord sr = (SearchRecord) sss.nextElement();
                if (sr.viewport == vp) {
                    // ensure current view is activated
                    activateViewport(vp);
                    currentViewport = vp;
                }
                Search ss = sr.search;
                if (ss == null) {
                    ss = createSearch(sr);
                } else {
                    if (ss.getWholeWordSearch() != wordSearch) {
                        ss.setWholeWordSearch(wordSearch);
                    }
                }
                if (ss != null) {
                    int count = ss.searchDocument(sr.viewport == vp);
                    total += count;
                    if (count > 0 && !anyMatch) {
                        anyMatch = true;
                    }
                }
            }
            if (searchText != null && searchText.length() != 0) {
                if (anyMatch) {
                    notifyStatus(MATCH_FOUND, total);
                } else {
                    notifyStatus(NO_MATCH_FOUND, 0);
                }
            }
        }
    }

    /**
     * This returns the current whole word mode setting for the searching
     * object.
     * 
     * @return a <code>boolean</code> value that determines whether search
     *         matches are required to be a whole word or not
     */
    public boolean isWordSearchEnabled() {
        return wordSearch;
    }

    /**
     * This sets the text to search for.
     * 
     * @param text
     *        the search string used
     */
    public void setSearchText(String text) {
        // Setting the same text again does nothing, so the current match position is kept; the
        // first call always runs, even with null.
        if ((searchText == null) || !(searchText.equals(text))) {
            searchText = text;
            Enumeration sss = searchRecords.elements();
            if (sss != null) {
                anyMatch = false;
                int total = 0;
                // This starts as true so that nothing is advanced unless the picked viewport was
                // searched and had no hits.
                boolean inCurrent = true;
                Viewport vp = pickViewport();
                while (sss.hasMoreElements()) {
                    SearchRecord sr = (SearchRecord) sss.nextElement();
                    Search ss = sr.search;
                    if (ss == null) {
                        ss = createSearch(sr);
                    } else {
                        String stext = ss.getSearchText();
                        // The Search is updated only when its stored text differs, or when either
                        // text is null.
                        if ((searchText != null) && (stext != null) && stext.equals(searchText)) {
                            // no need to update
                        } else {
                            ss.setSearchText(searchText);
                        }
                    }
                    if (ss != null) {
                        int count = 0;
                        if (sr.viewport == vp) {
                            // ensure current view is activated
                            activateViewport(vp);
                            currentViewport = vp;
                            count = ss.searchDocument(true);
                            // Only the picked viewport's count decides whether to advance; other
                            // viewports are searched with false.
                            inCurrent = count > 0;
                        } else {
                            count = ss.searchDocument(false);
                        }
                        total += count;
                        if (count > 0 && !anyMatch) {
                            anyMatch = true;
                        }
                    }
                }
                // inCurrent stays true when no record belongs to the picked viewport, so only a
                // picked viewport with zero hits moves the search to a later record.
                if (!inCurrent) {
                    // current viewport does not have any new matches
                    advanceSearch(false);
                }
                if (searchText != null && searchText.length() != 0) {
                    if (anyMatch) {
                        notifyStatus(MATCH_FOUND, total);
                    } else {
                        notifyStatus(NO_MATCH_FOUND, 0);
                    }
                }
            }
        }
    }

    /**
     * This resets the object's state to the initial value.
     */
    private void resetState() {
        // updating stays true for the whole notification; searchText and the records are kept.
        updating = true;
        highlighted = false;
        wordSearch = false;
        anyMatch = false;
        caseSensitive = false;
        notifyReset(RESET_ALL);
        updating = false;
    }

    /**
     * Only the highlight state is cleared; case and word settings are kept.
     */
    private void resetHighlight() {
        updating = true;
        highlighted = false;
        notifyReset(RESET_HIGHLIGHT);
        updating = false;
    }

    /**
     * The cast holds for recorded viewports because records are only created for viewports whose
     * pilot is a ThePilot; the new Search takes all current settings from this helper.
     */
    private Search createSearch(SearchRecord sr) {
        Search ss = ((ThePilot) sr.viewport.getPilot()).getSearch();
        ss.setMatchCase(caseSensitive);
        ss.setWholeWordSearch(wordSearch);
        ss.setHightlightSearches(highlighted);
        ss.setSearchText(searchText);
        sr.search = ss;
        return ss;
    }

    /**
     * Besides finding the index, this activates the current viewport and makes sure its record has
     * a Search; it returns 0 when there is no match or no record.
     */
    private int indexOfCurrent() {
        int size = searchRecords.size();
        for (int i = 0; i < size; i++) {
            SearchRecord sr = (SearchRecord) searchRecords.elementAt(i);
            if (sr.viewport == currentViewport) {
                // activate the current viewport and make sure it has a search
                activateViewport(currentViewport);
                if (sr.search == null) {
                    createSearch(sr);
                }
                return i;
            }
        }
        return 0;
    }

    private void activateViewport(Viewport vp) {
        Pilot pilot = vp.getPilot();
        pilot.viewportBecameActive();
    }

    /**
     * Indexes outside the list, such as -1 or any index on an empty list, give null; otherwise the
     * record's Search is created if it has none yet.
     */
    private SearchRecord recordAt(int index) {
        SearchRecord sr = null;
        int size = searchRecords.size();
        if (index >= 0 && index < size) {
            sr = (SearchRecord) searchRecords.elementAt(index);
            if (sr.search == null) {
                createSearch(sr);
            }
        }
        return sr;
    }

    /**
     * This determines whether search is good to go.
     * 
     * @return <code>true</code> if ready to search, <code>false</code>
     *         otherwise
     */
    public boolean isSearchReady() {
        return searchReady;
    }

    /**
     * This tracks content loading and rendering in the viewport tree and
     * updates the search state accordingly.
     * 
     * @param evt
     *        the change event
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        Object value = evt.getNewValue();
        // Only the root viewport's loading disables searching; loading in child viewports does not
        // change searchReady.
        if (name.equals("contentLoading")) {
            if (value.equals("begin")) {
                if (evt.getSource() == rootViewport) {
                    searchReady = false;
                    notifyEnabled(false);
                }
            }
        } else if (name.equals("contentRendering")) {
            if (value.equals("finished")) {
                Viewport viewport = (Viewport) evt.getSource();
                // searchReady is set before the records are rebuilt, and resetState and
                // notifyEnabled(true) come after, so listeners are re-enabled only when the record
                // list and the state are fresh.
                if (viewport == rootViewport) {
                    searchReady = true;
                }
                handleContentRendered(viewport);
                if (viewport == rootViewport) {
                    resetState();
                    notifyEnabled(true);
                }
            }
        }
    }

    /* picks the active viewport if it has a record, otherwise the current or first recorded one */
    private Viewport pickViewport() {
        // The active viewport is only known through a ThePilot; for any other pilot the fallback
        // below applies.
        Pilot p = rootViewport.getPilot();
        Viewport active = null;
        if (p instanceof ThePilot) {
            active = ((ThePilot) p).getStorm().getActiveViewport();
        }
        Viewport vp = null;
        boolean isRecord = false;
        int size = searchRecords.size();
        if (active != null) {
            for (int i = 0; i < size; i++) {
                SearchRecord sr = (SearchRecord) searchRecords.elementAt(i);
                if (sr.viewport == active) {
                    vp = active;
                }
                if (currentViewport != null && sr.viewport == currentViewport) {
                    isRecord = true;
                }
            }
        }
        // When no active viewport is known, isRecord stays false and the first record is used; the
        // result is null only when there are no records.
        if (vp == null && size > 0) {
            if (isRecord) {
                vp = currentViewport;
            } else {
                currentViewport = ((SearchRecord) searchRecords.elementAt(0)).viewport;
                vp = currentViewport;
            }
        }
        return vp;
    }

    /**
     * This adds a SearchStatus event listener to this widget.
     * 
     * @param l
     *        the SearchStatusEvent listener
     */
    public synchronized void addSearchStatusEventListener(SearchStatusEventListener l) {
        if (statusListeners == null) {
            statusListeners = new Vector();
        }
        // The same listener can be added more than once and is then notified once for each time it
        // was added.
        statusListeners.addElement(l);
    }

    /**
     * This removes the specified SearchStatus event listener from this widget.
     * 
     * @param l
     *        the SearchStatusEvent listener
     */
    public synchronized void removeSearchStatusEventListener(SearchStatusEventListener l) {
        if (statusListeners != null) {
            int size = statusListeners.size();
            for (int i = 0; i < size; i++) {
                // Listeners are compared by identity; stepping i and size back keeps the scan
                // going so that every duplicate added earlier is removed.
                if (statusListeners.elementAt(i) == l) {
                    statusListeners.removeElementAt(i);
                    i--;
                    size--;
                }
            }
        }
    }

    /**
     * This removes all SearchStatus event listeners.
     */
    public synchronized void removeAllSearchStatusEventListeners() {
        if (statusListeners != null && !statusListeners.isEmpty()) {
            statusListeners.removeAllElements();
        }
    }

    private void notifyStatus(int status, int count) {
        if (statusListeners != null && !statusListeners.isEmpty()) {
            int size = statusListeners.size();
            for (int i = 0; i < size; i++) {
                SearchStatusEventListener l = (SearchStatusEventListener) statusListeners
                        .elementAt(i);
                l.setSearchStatusMessage(status, count);
            }
        }
    }

    private void notifyEnabled(boolean enable) {
        if (statusListeners != null && !statusListeners.isEmpty()) {
            int size = statusListeners.size();
            for (int i = 0; i < size; i++) {
                SearchStatusEventListener l = (SearchStatusEventListener) statusListeners
                        .elementAt(i);
                l.setSearchEnabled(enable);
            }
        }
    }

    private void notifyReset(int restype) {
        if (statusListeners != null && !statusListeners.isEmpty()) {
            int size = statusListeners.size();
            for (int i = 0; i < size; i++) {
                SearchStatusEventListener l = (SearchStatusEventListener) statusListeners
                        .elementAt(i);
                l.reset(restype);
            }
        }
    }

    /* scans the children of the document element: name id 34 gives true, 13 gives false */
    private boolean hasFramesetNode(Viewport vp) {
        // The first child that has one of the two ids decides; if neither appears, or the pilot is
        // not a ThePilot, the result is false.
        boolean hasFrameset = false;
        Pilot p = vp.getPilot();
        if (p instanceof ThePilot) {
            Node dNode = ((ThePilot) p).getDDocument().getDocumentDElement();
            if (dNode != null) {
                dNode = dNode.getFirstChild();
                while (dNode != null) {
                    int nameId = ((DNode) dNode).getNameId();
                    if (nameId == 13) {
                        hasFrameset = false;
                        break;
                    }
                    if (nameId == 34) {
                        hasFrameset = true;
                        break;
                    }
                    dNode = dNode.getNextSibling();
                }
            }
        }
        return hasFrameset;
    }

    /**
     * Records are collected depth-first, each parent before its children; children are visited
     * even when their parent gets no record.
     */
    private void collectRecords(Viewport vp) {
        // viewports with a frameset node get no record of their own
        if (!hasFramesetNode(vp)) {
            Pilot p = vp.getPilot();
            if (p != null && p instanceof ThePilot) {
                searchRecords.addElement(new SearchRecord(vp));
            }
        }
        // recurse through the children
        Viewport child = vp.getFirstChild();
        while (child != null) {
            collectRecords(child);
            child = child.getNextSibling();
        }
    }

    /**
     * The viewport keeps its own record, but its Search is released so it is recreated with the
     * current settings; records of its descendants are dropped and not collected again here.
     */
    private void removeViewportRecords(Viewport vp) {
        int index = -1;
        for (int i = 0; i < searchRecords.size(); i++) {
            SearchRecord sr = (SearchRecord) searchRecords.elementAt(i);
            if (sr.viewport == vp) {
                sr.release();
                sr.search = null;
                index = i;
            } else {
                // Walks up the parent chain to check whether vp is an ancestor of this record's
                // viewport.
                Viewport v = sr.viewport.getParent();
                while (v != null && v != vp) {
                    v = v.getParent();
                }
                if (v == vp) {
                    sr.release();
                    searchRecords.removeElementAt(i);
                    // Steps back so the element that moved into slot i is not skipped.
                    i--;
                }
            }
        }
        // add a record for the viewport if it has none yet
        if (index == -1 && !hasFramesetNode(vp)) {
            Pilot p = vp.getPilot();
            if (p != null && p instanceof ThePilot) {
                searchRecords.addElement(new SearchRecord(vp));
            }
        }
    }

    private void clearRecords() {
        // Every Search is disposed before the list is emptied.
        Enumeration sss = searchRecords.elements();
        if (sss != null) {
            while (sss.hasMoreElements()) {
                SearchRecord sr = (SearchRecord) sss.nextElement();
                sr.release();
            }
        }
        searchRecords.removeAllElements();
    }

} // SearchHelper
