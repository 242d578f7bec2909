/*
 * Swing front end for the browser. One JFrame holds a desktop pane, where each normal viewport
 * becomes an internal frame, plus a toolbar with Info, View DOM, print and GC buttons. Viewports
 * flagged as dialogs get a separate dialog instead, and both kinds are stored by viewport id so
 * disposeTopLevelContainer can close them. Messages, confirmations and prompts are modal JDialogs
 * centred over the viewport's owning frame; small Action listeners write the user's choice into an
 * array that is read after the dialog closes. Closing the main frame disposes the browser and
 * exits.
 */
package ice.browser;

import ice.ri.common.print.awt.PrintPreviewDialog;
import ice.storm.Viewport;
import ice.storm.ViewportGuiParams;
import ice.storm.print.StormPageFormat;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyVetoException;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A callback to handle creation of viewports. This one uses Swing internal frames
 * and a distinction between dialogs and windows (which are also internal frames).
 */
public class MyCallback_swing
	extends CallbackImplBase
	implements ActionListener, WindowListener {

    public String okText = "Ok";
    public String cancelText = "Cancel";

    /**
     * Maps each viewport id to the BrowserFrame_swing or BrowserDialog_swing created for it; the
     * entry is removed when that viewport's container is disposed.
     */
    private Hashtable windows = new Hashtable();
    private JFrame frame = new JFrame("ICEbrowser (Swing)");
    private JDesktopPane desktop;
    private JButton gc, info, viewDOM, printBut;
    private JLabel stats;
    /**
     * Page format carried from one print preview to the next; each preview returns the format to
     * use next time.
     */
    private StormPageFormat stormPageFormat;
    boolean reportScriptExceptions;
    /**
     * Action ids for dialog buttons: close only, or record true in a boolean array and then close.
     */
    static final int ACTION_CLOSE = 1;
    static final int ACTION_SET_TRUE = 2;

    public MyCallback_swing() {
	frame.addWindowListener(this);
	desktop = new JDesktopPane();
	info = new JButton("Info");
	info.addActionListener(this);
	viewDOM = new JButton("View DOM");
	viewDOM.addActionListener(this);
	gc = new JButton("GC");
	gc.addActionListener(this);
	printBut = new JButton("print");
	printBut.addActionListener(this);
	stats = new JLabel("press gc to update", JLabel.RIGHT);
	stormPageFormat = new StormPageFormat();
	JPanel p = new JPanel();
	p.add(info);
	p.add(viewDOM);
	p.add(printBut);
	p.add(gc);
	p.add(stats);
	Container c = frame.getContentPane();
	c.setLayout(new BorderLayout());
	c.add(desktop, BorderLayout.CENTER);
	c.add(p, BorderLayout.SOUTH);
	frame.setSize(Main.reqWidth,Main.reqHeight);
	frame.setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
	Object src = e.getSource();
	if(src == gc) {
	    // Collection is requested twice before the memory figures are read, so the stats reflect
	    // memory after whatever the VM chose to reclaim.
	    System.gc();
	    System.gc();
	    updateStats();
	} else if(src == info) {
	    Dialog d = new ListDialog(frame, super.base);
	    d.setVisible(true);
	} else if(src == viewDOM) {
	    // Renders the DOM of the first top-level viewport, icemain0, into a viewport named dom.
	    super.base.renderContent("dom:icemain0", null, "dom");
	} else if (src == printBut) {
	    Viewport view = super.base.findViewportByName("icemain0");
	    PrintPreviewDialog d = new PrintPreviewDialog(frame,view,stormPageFormat);
	    stormPageFormat = d.showDialog();
	}
    }

    private void updateStats() {
	// Shifting by 10 turns bytes into kilobytes, so 5,242,880 bytes gives 5120k; used memory is
	// total minus free.
	int free = (int)(Runtime.getRuntime().freeMemory() >> 10);
	int tot = (int)(Runtime.getRuntime().totalMemory() >> 10);
	int threads = Thread.activeCount();
	String s = " mem: " + (tot-free) + "k/" + tot + "k, threads: " + threads + "  ";
	stats.setText(s);
    }

    public void windowClosing(WindowEvent e) {
	frame.setVisible(false);
	frame.dispose();
	// Closing the main window ends the whole program, not just this frame.
	Main.exit(super.base);
    }

    public void windowClosed(WindowEvent ev) {}
    public void windowOpened(WindowEvent ev) {}
    public void windowIconified(WindowEvent ev) {}
    public void windowDeiconified(WindowEvent ev) {}
    public void windowActivated(WindowEvent ev) {}
    public void windowDeactivated(WindowEvent ev) {}

    public Container createTopLevelContainer(Viewport viewport) {
	// Missing GUI params mean a normal window rather than a dialog.
	boolean dialogType = false;
	ViewportGuiParams params = viewport.getGuiParams();
	if(params != null) {
	    dialogType = params.dialog;
	}
	if(dialogType) {
	    BrowserDialog_swing f = new BrowserDialog_swing(super.base, viewport);
	    windows.put(viewport.getId(), f);
	    return f.getPanel();
	} else {
	    BrowserFrame_swing f = new BrowserFrame_swing(this, viewport);
	    f.setTooltip(new Tooltip(frame, super.base));
	    desktop.add(f);
	    desktop.moveToFront(f);
	    f.setLocation(0,0);
	    f.setSize(640,480);
	    try {
		// Maximising may be vetoed, and then the frame keeps the 640 by 480 size set above.
		f.setMaximum(true);
	    } catch(PropertyVetoException e) {}
	    f.setVisible(true);
	    windows.put(viewport.getId(), f);
	    return f.getPanel();
	}
    }

    public void disposeTopLevelContainer(Viewport viewport) {
	// An id with no entry, or an entry of another type, is ignored.
	Object o = windows.get(viewport.getId());
	if(o instanceof BrowserFrame_swing) {
	    BrowserFrame_swing w = (BrowserFrame_swing)o;
            windows.remove(viewport.getId());
            w.setVisible(false);
            w.dispose();
	} else if(o instanceof BrowserDialog_swing) {
	    BrowserDialog_swing w = (BrowserDialog_swing)o;
            windows.remove(viewport.getId());
	    w.setVisible(false);
            w.dispose();
	}
    }

    private static final class Action
	    implements ActionListener {
        private JDialog dialog;
        private int actionId;
        private Object result;

        Action(JDialog dialog, int actionId, Object result) {
            this.dialog = dialog;
            this.actionId = actionId;
            this.result = result;
        }

        /**
         * ACTION_SET_TRUE needs result to be a boolean[] with at least one element; hiding the
         * dialog is what lets the modal show in packAndShow return.
         */
        public void actionPerformed(ActionEvent e) {
            switch(actionId) {
            case ACTION_CLOSE:
                dialog.setVisible(false);
                break;
            case ACTION_SET_TRUE:
                ((boolean[])result)[0] = true;
                dialog.setVisible(false);
                break;
            }
        }
    }

    /**
     * Uses the viewport's own top-level container if it is a Frame; otherwise it climbs the parent
     * chain to the root viewport and tries that container, and null means no owning frame was
     * found.
     */
    private Frame findFrame(Viewport vp) {
        Container container = vp.getTopLevelContainer();
        if(container instanceof Frame) {
            return (Frame)container;
        }

            Viewport vp_top = vp;
            for (Viewport vp_parent = vp.getParent();
                 vp_parent != null ;
                 vp_parent = vp_top.getParent())
            {
                vp_top = vp_parent;
            }
        container = vp_top.getTopLevelContainer();
        if(container instanceof Frame) {
            return (Frame)container;
        }
        return null;
    }

    private JDialog createDialog(Frame top, String title) {
        // Modal, so showing it blocks the caller until a button hides it; a null owner is
        // accepted.
        return new JDialog(top, title, true);
    }

    private void packAndShow(JDialog d, Frame f) {
        d.pack();
	// Position ourself in the middle
	// of the parent frame.
        if(f != null) {
            Point p = f.getLocation();
            Dimension fd = f.getSize();
            Dimension dd = d.getSize();
            // Center this new dialog over the current one.
	    int x = p.x + ((fd.width - dd.width) / 2);
            if(x < 0) x = 0;
            int y = p.y + ((fd.height - dd.height) / 2);
            if(y < 0) y = 0;
            d.setLocation(x, y);
        }
        // show blocks until the dialog is hidden, and the dialog is then disposed; callers read
        // their results only after this returns.
        d.show();
        d.dispose();
    }

    void showMessage(Viewport vp, String title, String message) {
        Frame f = findFrame(vp);
        JDialog dlg = createDialog(f, title);

        JPanel body = new JPanel();
        body.add(new MultiLabel(message, 100));

        JButton btn_ok = new JButton(okText);
        btn_ok.addActionListener(new Action(dlg, ACTION_CLOSE, null));

        Container content = dlg.getContentPane();
        content.add(body, BorderLayout.NORTH);
        content.add(btn_ok, BorderLayout.SOUTH);

        packAndShow(dlg, f);
    }

    boolean showConfirmation(Viewport vp, String title, String message) {
        // A one-element array lets the OK listener report back to this method; it stays false
        // after Cancel or closing the window.
        boolean[] result = new boolean[1];

        result[0] = false;

        Frame f = findFrame(vp);
        JDialog dlg = createDialog(f, title);

        JPanel body = new JPanel();
        body.add(new MultiLabel(message, 100));

        JButton btn_ok = new JButton(okText);
        btn_ok.addActionListener(new Action(dlg, ACTION_SET_TRUE, result));

        JButton btn_cancel = new JButton(cancelText);
        btn_cancel.addActionListener(new Action(dlg, ACTION_CLOSE, null));

        JPanel buttons = new JPanel();
        buttons.add(btn_ok);
        buttons.add(btn_cancel);

        Container content = dlg.getContentPane();
        content.add(body, BorderLayout.NORTH);
        content.add(buttons, BorderLayout.SOUTH);

        packAndShow(dlg, f);
            
        return result[0];
    }

    String showPrompt(Viewport vp, String title, String message, String defaultValue) {
        boolean[] result = new boolean[1];

        result[0] = false;

        Frame f = findFrame(vp);
        JDialog dlg = createDialog(f, title);

        JPanel body = new JPanel();
        body.setLayout(new java.awt.GridLayout(2,1));
        body.add(new MultiLabel(message, 100));

        JTextField text = new JTextField(defaultValue, 30);
        // Pressing Enter in the text field counts as OK.
        text.addActionListener(new Action(dlg, ACTION_SET_TRUE, result));
        body.add(text);

        JButton btn_ok = new JButton(okText);
        btn_ok.addActionListener(new Action(dlg, ACTION_SET_TRUE, result));

        JButton btn_cancel = new JButton(cancelText);
        btn_cancel.addActionListener(new Action(dlg, ACTION_CLOSE, null));

        JPanel buttons = new JPanel();
        buttons.add(btn_ok);
        buttons.add(btn_cancel);

        Container content = dlg.getContentPane();
        content.add(body, BorderLayout.NORTH);
        content.add(buttons, BorderLayout.SOUTH);

        packAndShow(dlg, f);

        // The typed text is returned only after OK or Enter; Cancel or closing the window returns
        // the default value unchanged.
        return result[0] ? text.getText() : defaultValue;
    }
}
