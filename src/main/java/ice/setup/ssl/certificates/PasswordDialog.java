/*
 * Modal AWT dialog that asks for the master password of the personal certificates and returns it
 * as bytes. askForPassword shows the dialog and blocks until a button hides it. OK stores the
 * field text, Cancel stores an empty array, and closing any other way keeps the previous value,
 * which is null on a fresh instance.
 */
package ice.setup.ssl.certificates;

import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PasswordDialog extends Dialog implements ActionListener
{
	TextField textField =null;
	Button okButton = null;
	Button rejectButton = null;
	
	private byte[] password=null;
	
	
	/**
	 * Creates new form PasswordDialog
	 */
	public PasswordDialog (Frame parent) {
		super (parent);
		setModal(true);
		initComponents(parent);
	}


	public PasswordDialog (Frame parent, boolean modal) {
		super (parent, modal);
		initComponents(parent);
	}


	public PasswordDialog (Frame parent, String title) {
		super (parent, title);
		setModal(true);
		initComponents(parent);
	}


	public PasswordDialog (Frame parent, String title, boolean modal) {
		super (parent, title, modal);
		initComponents(parent);
	}


	private void initComponents (Frame parent) {
		
		//force layout for one column
		setLayout (new java.awt.GridLayout (3,1));
		
		add (new Label("Type master password for your personal certificates"));
		//text
		textField = new TextField(40);
		// Shows asterisks so the typed password is not displayed.
		textField.setEchoChar('*');
		add (textField);
		
		//add buttons
		Container c = new  java.awt.Panel();

		okButton = new java.awt.Button ();
		okButton.setLabel ("OK");
		c.add (okButton);

		rejectButton = new java.awt.Button ();
		rejectButton.setLabel ("Cancel");
		c.add (rejectButton);
		
		add (c);

		//actionListener here ...
		okButton.addActionListener(this);
		rejectButton.addActionListener(this);
		
	}
	
	/** Handle the Buttons pressed
	*/
	public void actionPerformed (ActionEvent e) {
		// String.getBytes() uses the platform default charset, so non-ASCII passwords can produce
		// different bytes on systems with different default encodings.
		if (e.getSource()==okButton) password=textField.getText().getBytes();
		else if (e.getSource()==rejectButton) password="".getBytes();
		
		setVisible (false);
			
	}
	
	
	/** Main functionality 
		show the Dialog and return the entered password
	*/
	public byte[] askForPassword() 
	{
		pack ();
		// has to be modal
		setVisible (true);
		
		// Returns whatever the last button press stored on this instance.
		return password;

	}
	
}
