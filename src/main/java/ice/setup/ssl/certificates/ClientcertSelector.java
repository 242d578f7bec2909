/*
 * Modal AWT dialog that lists client certificates by subject name and returns the one the user
 * picks. selectCert fills the list and preselects the first row, then shows the dialog and blocks.
 * actionPerformed records the selected index and hides the dialog, and selectCert maps that index
 * back into the array it was given. The "Always sign" button also sets a flag that useForever
 * reports, so that flag is only meaningful after selectCert returns.
 */
package ice.setup.ssl.certificates;

import ice.cert.X509Certificate;

import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ClientcertSelector extends Dialog implements ActionListener
{
	List certlist =null;
	Button okButton = null;
	Button rejectButton = null;
	Button foreverButton = null;
	/**
	 * Only ever set to true, so once "Always sign" is pressed it stays true for later selectCert
	 * calls on the same instance.
	 */
	boolean forever = false;
		
	
	/**
	 * Holds -1 for no choice; it keeps its last value if the dialog is closed without a button.
	 */
	int certnum=-1;
		
	
	/**
	 * Creates new form ClientcertSelector
	 */
	public ClientcertSelector (Frame parent) {
		super (parent);
		setModal(true);
		initComponents(parent);
	}


	public ClientcertSelector (Frame parent, boolean modal) {
		super (parent, modal);
		initComponents(parent);
	}


	public ClientcertSelector (Frame parent, String title) {
		super (parent, title);
		setModal(true);
		initComponents(parent);
	}


	public ClientcertSelector (Frame parent, String title, boolean modal) {
		super (parent, title, modal);
		initComponents(parent);
	}


	private void initComponents (Frame parent) {
		
		//force layout for one column
		setLayout (new java.awt.GridLayout (3,1));
		
		add (new Label("Select a cerificate"));
		//text
		certlist = new List(10);
		certlist.setMultipleMode(false);
		add (certlist);
		
		//add buttons
		Container c = new  java.awt.Panel();

		okButton = new java.awt.Button ();
		okButton.setLabel ("Sign");
		c.add (okButton);

		foreverButton = new java.awt.Button ();
		foreverButton.setLabel ("Always sign");
		c.add (foreverButton);
		
		rejectButton = new java.awt.Button ();
		rejectButton.setLabel ("Cancel");
		c.add (rejectButton);
		
		add (c);

		//actionListener here ...
		okButton.addActionListener(this);
		foreverButton.addActionListener(this);
		rejectButton.addActionListener(this);
		
	}
	
	/** Handle the Buttons pressed
	*/
	public void actionPerformed (ActionEvent e) {
		// getSelectedIndex gives -1 when no row is selected, which selectCert turns into null.
		if (e.getSource()==okButton) certnum=certlist.getSelectedIndex();
		else if (e.getSource()==foreverButton) {certnum=certlist.getSelectedIndex(); forever=true;}
		else if (e.getSource()==rejectButton) certnum=-1;
		setVisible (false);
			
	}
	
	
	public boolean useForever()
	{
		return forever;
	}
	
	
	/** Main functionality 
		show the Dialog with the given certificates and return the selected one
	*/
	public X509Certificate selectCert (X509Certificate[] clientcertlist) {
		certlist.removeAll();
		int l=0;
		for (l=0;l<clientcertlist.length;l++)
		{
			String SubjectDN=clientcertlist[l].getSubjectDN().getName();
			certlist.add(SubjectDN);
		}
		
		// After the loop, l equals the array length, so a row is preselected only when there is at
		// least one certificate.
		if (l>=1)
		//select the first entry
			certlist.select(0);
		
		pack ();

		//fixed dialog size
		setSize (300,200);

		// has to be modal
		setVisible (true);

		
		// Cancel, no selection, or an index past the array all yield null rather than an
		// exception.
		if (certnum<0) return null;
		if (certnum>=clientcertlist.length) return null;
		
		return clientcertlist[certnum];

	}
	
	
	public Insets getInsets()
	{
		if ((super.getInsets().top==0) && (super.getInsets().left==0))
		{
			return new Insets (7,7,7,7);
		} else
			return super.getInsets();
	}
	
	
	public void refreshScreen()
	{
		pack ();
		// Offsets the dialog from the parent's top-left by one fifth of the size difference; e.g.
		// a parent 500 wide and a dialog 300 wide gives x = 40 plus the parent's screen x.
		setLocation((getParent().getSize().width - getSize().width)/5 + getParent().getLocationOnScreen().x,
				 (getParent().getSize().height - getSize().height)/5 + getParent().getLocationOnScreen().y);
		invalidate ();
	}
	
}
