package ice.setup.ssl.certificates;

import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Modal dialog whose result is one of the CERT_ constants in CertificateHandler: reject, accept
 * for this session or accept forever.
 */
public class CertificateDialog extends Dialog implements ActionListener
{
	TextArea textArea =null;
	Button okButton = null;
	Button rejectButton = null;
	Button foreverButton = null;
	
	/**
	 * Stays CERT_REJECT if the dialog is hidden without a button. It is not reset between askCert
	 * calls, so a reused instance returns the last choice in that case.
	 */
	int choice = CertificateHandler.CERT_REJECT;
		
	
	/**
	 * Creates new form CertificateDialog
	 */
	public CertificateDialog (Frame parent) {
		super (parent);
		setModal(true);
		initComponents(parent);
	}


	/**
	 * These constructors take modality from the caller. askCert relies on modality to wait, so
	 * with false it returns the current choice at once.
	 */
	public CertificateDialog (Frame parent, boolean modal) {
		super (parent, modal);
		initComponents(parent);
	}


	public CertificateDialog (Frame parent, String title) {
		super (parent, title);
		setModal(true);
		initComponents(parent);
	}


	public CertificateDialog (Frame parent, String title, boolean modal) {
		super (parent, title, modal);
		initComponents(parent);
	}


	private void initComponents (Frame parent) {
		
		//force layout for one column
		setLayout (new java.awt.GridLayout (2,1));
		
		//text
		textArea = new java.awt.TextArea (30,40);
		textArea.setEditable(false);
		add (textArea);
		
		//add buttons
		Container c = new  java.awt.Panel();

		okButton = new java.awt.Button ();
		okButton.setLabel ("Accept for this session");
		c.add (okButton);

		foreverButton = new java.awt.Button ();
		foreverButton.setLabel ("Accept forever");
		c.add (foreverButton);
		
		rejectButton = new java.awt.Button ();
		rejectButton.setLabel ("Reject");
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
		if (e.getSource()==okButton) choice=CertificateHandler.CERT_SESSIONACCEPT;
		else if (e.getSource()==foreverButton) choice=CertificateHandler.CERT_ALWAYSACCEPT;
		else if (e.getSource()==rejectButton) choice=CertificateHandler.CERT_REJECT;
		setVisible (false);
			
	}
	
	
	/** Main functionality 
		show the Dialog with given text
	*/
	public int askCert (String thecertificate) {
		textArea.setText (thecertificate);
		
		// pack creates the native peer. The fixed size that follows replaces the packed size.
		pack ();

		//fixed dialog size
		setSize (350,400);

		// has to be modal
		setVisible (true);

		
		return choice;

	}
	
	public Insets getInsets()
	{
		// When the platform reports no top and left insets, a 7-pixel margin is used on every
		// side.
		if ((super.getInsets().top==0) && (super.getInsets().left==0))
		{
			return new Insets (7,7,7,7);
		} else
			return super.getInsets();
	}
	
	
	public void refreshScreen()
	{
		pack ();
		// Places the dialog a fifth of the spare space from the parent's corner. For example, a
		// parent 800 wide and a dialog 350 wide give x = parent x + 90. The parent must be on
		// screen, or getLocationOnScreen throws.
		setLocation((getParent().getSize().width - getSize().width)/5 + getParent().getLocationOnScreen().x,
				 (getParent().getSize().height - getSize().height)/5 + getParent().getLocationOnScreen().y);
		invalidate ();
	}
	
}
