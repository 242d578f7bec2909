/*
 * Modal AWT dialog that asks for a user name and password and writes the answer into the
 * Authentication given to the constructor. The constructor builds the layout and registers this
 * object on both buttons. run() then shows the dialog and blocks until a button handler hides it.
 * OK copies both fields into the Authentication, while Cancel sets its give-up flag instead.
 */
package ice.setup.net;

import ice.net.Authentication;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Just put up a dialog requesting a user name and password
 */
class AuthDialog implements ActionListener {

	private Authentication authentication;
	private Frame frame;
	private Dialog dialog;

	// dialog components
	private Panel credentialsPanel = new Panel();
	private Panel buttonPanel = new Panel();
	private Button okButton = new Button("OK");
	private Button cancelButton = new Button("Cancel");
	private TextField userNameField = new TextField(10);
	private TextField passwordField = new TextField(10);

	AuthDialog(Authentication authentication) {
		this.authentication = authentication;
		// This invisible frame exists only to own the modal dialog, and run() disposes of it
		// afterwards.
		frame = new Frame();
		dialog = new Dialog(frame, "Requires authentication", true);

		passwordField.setEchoChar('*');
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		dialog.setLayout(new BorderLayout());
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		credentialsPanel.setLayout(new GridLayout(2, 2));
		credentialsPanel.add(new Label("User name"));
		credentialsPanel.add(userNameField);
		credentialsPanel.add(new Label("Password"));
		credentialsPanel.add(passwordField);
		dialog.add(credentialsPanel, BorderLayout.NORTH);
		dialog.add(buttonPanel, BorderLayout.SOUTH);
	}

	void run() {
		try {
			dialog.pack();
			// Blocks until actionPerformed hides the dialog; the finally block frees both windows
			// even if showing fails.
			dialog.show();
		} finally {
			dialog.dispose();
			frame.dispose();
		}
	}

	/** Listener for the dialog buttons */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == okButton) {
			authentication.setUserName(userNameField.getText());
			authentication.setPassword(passwordField.getText());
			dialog.setVisible(false);
		} else if (source == cancelButton) {
			authentication.setGiveUp(true);
			dialog.setVisible(false);
		}
	}
}
