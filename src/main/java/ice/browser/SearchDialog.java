/*
 * Runs a modal find bar over a viewport's content, with a text field, Find Next and Find Previous
 * buttons, three option checkboxes and a status label. Typed text reaches the SearchHelper only on
 * an action or a Highlight toggle. The find buttons move through matches only once the helper
 * holds exactly the field's trimmed text. Status events from the helper set the label. Close,
 * Escape and the window's close box all release the helper and dispose the dialog.
 */
package ice.browser;

import ice.ri.common.dialog.awt.TitledBorderPanel;
import ice.ri.common.search.SearchHelper;
import ice.ri.common.search.SearchStatusEventAdapter;
import ice.storm.Viewport;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class SearchDialog extends Dialog implements ItemListener, ActionListener, TextListener {
	
	private final Frame frame;
	private SearchHelper searchHelper;
	
	private TextField searchText;
	private Checkbox highlight;
	private Checkbox matchCase;
	private Checkbox wholeWord;
	 
	private Button findPrevious;
	private Button findNext;
	
	private Button close;
	
	private Label messageLabel;
	
	/**
	 * True while the last status was a match, so a later match report with a count of zero or less
	 * keeps the shown count instead of blanking the label; no-match and end-of-search reports
	 * reset it.
	 */
	private boolean preFoundTextSet = false;
	
	/**
	 * The dialog is modal and packAndShowDialog shows it, so the constructor returns only after
	 * the dialog is closed, and all building and wiring must come before that call.
	 */
	public SearchDialog(Frame parent, Viewport vp) {
		super(parent, "Find", true);
		
		this.frame = parent;
		searchHelper = new SearchHelper(vp);

		buildGUI();
		addListeners();
		packAndShowDialog();
	}
	
	private void buildGUI() {
		Panel searchPanel = new TitledBorderPanel(TitledBorderPanel.ETCHED_TYPE_RAISED);
		searchPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		searchText = new TextField(20);
		searchPanel.add(searchText);
		
		findNext = new Button("Find Next");
		// Both find buttons start disabled; textValueChanged enables them once the field holds
		// non-blank text.
		findNext.setEnabled(false);
		searchPanel.add(findNext);
		
		findPrevious = new Button("Find Previous");
		findPrevious.setEnabled(false);
		searchPanel.add(findPrevious);
		
		highlight = new Checkbox("Highlight");
		searchPanel.add(highlight);
		
		matchCase = new Checkbox("Match case");
		searchPanel.add(matchCase);
		
		wholeWord = new Checkbox("Whole word");
		searchPanel.add(wholeWord);
		
		close = new Button("Close");
		searchPanel.add(close);
		
		this.add(searchPanel, BorderLayout.NORTH);
		
		messageLabel = new Label();
		this.add(messageLabel, BorderLayout.SOUTH);
	}
	
	private void addListeners() {
		searchText.addActionListener(this);
		searchText.addTextListener(this);
		
		findNext.addActionListener(this);
		findPrevious.addActionListener(this);
		
		highlight.addItemListener(this);
		matchCase.addItemListener(this);
		wholeWord.addItemListener(this);
		
		close.addActionListener(this);
		
		// support for ESC key press
		addESCKeyListener();
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				close();
			}
		});

		// add SearchStatusEventListener
		searchHelper.addSearchStatusEventListener(new SearchStatusEventAdapter() {
			public void setSearchStatusMessage(int status, int nMatches) {
				if (status == SearchHelper.MATCH_FOUND) {
					if (nMatches > 1) {
						messageLabel.setText(
								new StringBuffer()
								.append(Integer.toString(nMatches))
								.append(' ')
								.append("matches found").toString());
					} else if (nMatches == 1){
						messageLabel.setText("1 match found");
					}else if(! preFoundTextSet){
						messageLabel.setText("");
					}
					preFoundTextSet = true;
				} else if (status == SearchHelper.NO_MATCH_FOUND) {
					messageLabel.setText("No matches found");
					preFoundTextSet = false;
				} else if (status == SearchHelper.END_OF_SEARCH) {
					messageLabel.setText("Reached end of page, continued from top/bottom");
					preFoundTextSet = false;
				}
			}
		});

	}
	
	private void addESCKeyListener() {
		KeyListener escKeyListener = new KeyListener() {
			public void keyPressed(KeyEvent ke) {
				if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
					close();				
				}				
			}
			public void keyReleased(KeyEvent ke) {
			}
			public void keyTyped(KeyEvent ke) {
			}			
		};
		
		searchText.addKeyListener(escKeyListener);
		findNext.addKeyListener(escKeyListener);
		findPrevious.addKeyListener(escKeyListener);
		highlight.addKeyListener(escKeyListener);
		matchCase.addKeyListener(escKeyListener);
		wholeWord.addKeyListener(escKeyListener);
	}
	
	/**
	 * Close is handled first. For a find button or Enter in the field, when the helper does not
	 * yet hold the field's trimmed text, this event calls only setSearchText. findNext or
	 * findPrevious runs on a later press once the texts match. Enter with already-submitted text
	 * does nothing.
	 */
	public void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource();
		if (source == close) {
			close();
		} else if (!isTextSet()) {
			searchHelper.setSearchText(searchText.getText().trim());
		} else if (source == findNext) {
			searchHelper.findNext();
		} else if (source == findPrevious) {
			searchHelper.findPrevious();
		}
	}	
	
	/**
	 * Null in the helper means no text has been submitted yet. The trimmed field text is compared,
	 * as that is what the helper was given.
	 */
	private boolean isTextSet() {
		String textInHelper = searchHelper.getSearchText();
		return (textInHelper != null && searchText.getText().trim().equals(textInHelper));
	}

	private void packAndShowDialog() {
		// The helper is initialised before show(), which blocks for this modal dialog.
		searchHelper.init();
		
		// display dialog in center of Frame
		pack();
		Point p = frame.getLocation();
		Dimension fd = frame.getSize();
		Dimension dd = getSize();
		// Centres on the parent frame with negatives clamped to 0: a frame at (100, 50) sized
		// 800x600 and a dialog of 400x100 give x = 100 + 200 = 300 and y = 50 + 250 = 300.
		int x = p.x + (fd.width - dd.width) / 2;
		if (x < 0) { x = 0; }
		int y = p.y + (fd.height - dd.height) / 2;
		if (y < 0) { y = 0; }
		setLocation(x,y);
		setResizable(false);
		show();
	}

	/**
	 * The helper is disposed first; hiding the window then ends the blocking show() in the
	 * constructor.
	 */
	final void close() {
		searchHelper.dispose();
		setVisible(false);
		dispose();
	}

	public void itemStateChanged(ItemEvent ie) {
		Object source = ie.getSource();
		
		if (source == matchCase) {
			searchHelper.setCaseSensitiveEnabled(matchCase.getState());
		} else if (source == wholeWord) {
			searchHelper.setWordSearchEnabled(wholeWord.getState());		
		} else if (source == highlight) {
			boolean state = highlight.getState();
			
			// Unsubmitted non-blank text is handed over first, so highlighting applies to what the
			// field shows.
			String currentText = searchText.getText().trim();
			if (!isTextSet() && currentText.length() != 0) {
				searchHelper.setSearchText(currentText);
			}
			searchHelper.setHighlighted(state);
		}
	}

	/**
	 * Only the buttons' enabled state changes here; nothing is sent to the helper.
	 */
	public void textValueChanged(TextEvent te) {
		TextComponent t = (TextComponent)te.getSource();
		
		if (t.getText().trim().length() > 0) {
			if (!findNext.isEnabled()) {
				findNext.setEnabled(true);
			}
			if (!findPrevious.isEnabled()) {
				findPrevious.setEnabled(true);
			}
		} else {
			if (findNext.isEnabled()) {
				findNext.setEnabled(false);
			}
			if (findPrevious.isEnabled()) {
				findPrevious.setEnabled(false);
			}
		}
	}
}
