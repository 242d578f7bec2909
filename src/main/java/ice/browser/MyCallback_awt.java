package ice.browser;

import ice.storm.Viewport;
import ice.storm.ViewportGuiParams;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

/**
 * A callback to handle creation of viewports. This one gives each top-level viewport its own AWT
 * window, a Frame or, for a dialog viewport, a Dialog.
 */
public class MyCallback_awt extends CallbackImplBase {

    public String okText = "Ok";
    public String cancelText = "Cancel";

    /**
     * Maps each viewport id to its window. The browser ends when the last one is closed.
     */
    private Hashtable windows = new Hashtable();

    public Container createTopLevelContainer(final Viewport viewport) {
	ViewportGuiParams params = viewport.getGuiParams();
	final Window w;
	if (params != null && params.dialog) {
	    w = new Dialog((Frame)null, viewport.getId());
	} else {
	    w = new Frame(viewport.getId());
	}
	w.setSize(Main.reqWidth, Main.reqHeight);
	w.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		base.disposeViewport(viewport);
		if (windows.isEmpty()) {
		    Main.exit(base);
		}
	    }
	});
	viewport.addPropertyChangeListener(new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		String title = titleOf(e, viewport);
		if (w instanceof Frame && title != null) {
		    ((Frame)w).setTitle(title);
		} else if (title != null) {
		    ((Dialog)w).setTitle(title);
		}
	    }
	});
	windows.put(viewport.getId(), w);
	w.setVisible(true);
	return w;
    }

    public void disposeTopLevelContainer(Viewport viewport) {
	Window w = (Window)windows.remove(viewport.getId());
	if (w != null) {
	    w.setVisible(false);
	    w.dispose();
	}
    }

    /**
     * Shows a modal dialog with the message, the text field if there is one, OK and, if asked,
     * Cancel. Returns true only for OK (or Enter in the field).
     */
    private boolean ask(Viewport vp, String title, String message, TextField text, boolean cancel) {
	while (vp.getParent() != null) {
	    vp = vp.getParent();
	}
	Container top = vp.getTopLevelContainer();
	final Dialog dlg = new Dialog(top instanceof Frame ? (Frame)top : null, title, true);
	final boolean[] result = new boolean[1];
	ActionListener ok = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		result[0] = true;
		dlg.setVisible(false);
	    }
	};
	ActionListener close = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		dlg.setVisible(false);
	    }
	};
	dlg.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		dlg.setVisible(false);
	    }
	});
	dlg.add(new MultiLabel(message, 100), BorderLayout.NORTH);
	if (text != null) {
	    text.addActionListener(ok);
	    dlg.add(text, BorderLayout.CENTER);
	}
	Panel buttons = new Panel();
	Button b = new Button(okText);
	b.addActionListener(ok);
	buttons.add(b);
	if (cancel) {
	    b = new Button(cancelText);
	    b.addActionListener(close);
	    buttons.add(b);
	}
	dlg.add(buttons, BorderLayout.SOUTH);
	dlg.pack();
	dlg.setLocationRelativeTo(dlg.getOwner());
	// Control returns here only after a button or the close box hides the modal dialog.
	dlg.setVisible(true);
	dlg.dispose();
	return result[0];
    }

    void showMessage(Viewport vp, String title, String message) {
	ask(vp, title, message, null, false);
    }

    boolean showConfirmation(Viewport vp, String title, String message) {
	return ask(vp, title, message, null, true);
    }

    String showPrompt(Viewport vp, String title, String message, String defaultValue) {
	TextField text = new TextField(defaultValue, 30);
	// Cancelling or closing the dialog returns the default value, not what was typed.
	return ask(vp, title, message, text, true) ? text.getText() : defaultValue;
    }
}
