package ice.browser;

import ice.storm.StormBase;
import ice.storm.Viewport;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * Lists every viewport of the browser with its location.
 */
class ListDialog extends Dialog implements ActionListener {

    ListDialog(Frame owner, StormBase base) {
	super(owner, "Viewports", false);
	List list = new List(10);
	Vector all = base.getAllViewports();
	for (int i = 0; i < all.size(); i++) {
	    Viewport vp = (Viewport)all.elementAt(i);
	    list.add(vp.getId() + ": " + vp.getLocation());
	}
	Button close = new Button("Close");
	close.addActionListener(this);
	add(list, BorderLayout.CENTER);
	add(close, BorderLayout.SOUTH);
	addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		dispose();
	    }
	});
	setSize(450, 250);
    }

    /**
     * The Close button is this dialog's only action source, so any action event disposes it, just
     * as the close box does.
     */
    public void actionPerformed(ActionEvent e) {
	dispose();
    }
}
