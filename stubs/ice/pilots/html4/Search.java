// Stand-in for the HTML renderer's text search over the shown page.
package ice.pilots.html4;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

public class Search {
	/** Painted under the text and the selection, so the current match shows as selected. */
	private static final Highlighter.HighlightPainter painter = new Highlighter.HighlightPainter() {
		Highlighter.HighlightPainter yellow = new DefaultHighlighter.DefaultHighlightPainter(Color.yellow);

		public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
			yellow.paint(g, p0, p1, bounds, c);
		}
	};

	private JEditorPane pane;
	private String text;
	private boolean matchCase;
	private boolean wholeWord;
	private boolean highlight;
	/** The start offsets of the matches, their highlight tags, and the current match (-1: none). */
	private Vector matches = new Vector();
	private Vector tags = new Vector();
	private int current = -1;

	Search(JEditorPane pane) {
		this.pane = pane;
	}

	public String getSearchText() {
		return text;
	}

	public void setSearchText(String text) {
		this.text = text;
	}

	public boolean getMatchCase() {
		return matchCase;
	}

	public void setMatchCase(boolean matchCase) {
		this.matchCase = matchCase;
	}

	public boolean getWholeWordSearch() {
		return wholeWord;
	}

	public void setWholeWordSearch(boolean wholeWord) {
		this.wholeWord = wholeWord;
	}

	public boolean isHighlightSearches() {
		return highlight;
	}

	public void setHightlightSearches(boolean highlight) {
		this.highlight = highlight;
	}

	/** Finds every match in the shown text, highlights them if asked, selects the first if select. */
	public int searchDocument(boolean select) {
		unhighlight();
		none();
		find();
		for (int i = 0; highlight && i < matches.size(); i++) {
			int at = ((Integer)matches.elementAt(i)).intValue();
			try {
				tags.addElement(pane.getHighlighter().addHighlight(at, at + text.length(), painter));
			} catch (BadLocationException e) {
			}
		}
		if (select && matches.size() > 0) {
			show(0);
		}
		return matches.size();
	}

	private void find() {
		matches.removeAllElements();
		Document d = pane.getDocument();
		String s = "";
		try {
			s = d.getText(0, d.getLength());
		} catch (BadLocationException e) {
		}
		int n = text == null ? 0 : text.length();
		for (int i = 0; n > 0 && i + n <= s.length(); i++) {
			if (s.regionMatches(!matchCase, i, text, 0, n)
				&& !(wholeWord && (i > 0 && Character.isLetterOrDigit(s.charAt(i - 1))
					|| i + n < s.length() && Character.isLetterOrDigit(s.charAt(i + n))))) {
				matches.addElement(new Integer(i));
				i += n - 1;
			}
		}
	}

	/** Moves to the next match; past the last one it returns false and starts again from the top. */
	public boolean findNext() {
		find();
		if (current + 1 < matches.size()) {
			show(current + 1);
			return true;
		}
		return none();
	}

	/** Moves to the previous match; past the first one it returns false and starts again from the bottom. */
	public boolean findPrevious() {
		find();
		int at = current < 0 ? matches.size() - 1 : current - 1;
		if (at >= 0) {
			show(at);
			return true;
		}
		return none();
	}

	/** No current match, nothing selected. */
	private boolean none() {
		current = -1;
		pane.setCaretPosition(pane.getSelectionStart());
		return false;
	}

	private void show(int at) {
		current = at;
		int start = ((Integer)matches.elementAt(at)).intValue();
		pane.getCaret().setSelectionVisible(true);
		pane.select(start, start + text.length());
		try {
			Rectangle r = pane.modelToView(start);
			if (r != null) {
				pane.scrollRectToVisible(r);
			}
		} catch (BadLocationException e) {
		}
	}

	private void unhighlight() {
		for (int i = 0; i < tags.size(); i++) {
			pane.getHighlighter().removeHighlight(tags.elementAt(i));
		}
		tags.removeAllElements();
	}

	public void dispose() {
		unhighlight();
	}
}
