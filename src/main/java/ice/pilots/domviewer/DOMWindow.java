/*
 * Panel that shows a pilot's document as a Swing tree. createNodes turns the DOM under the pilot's
 * root element into tree nodes on the calling thread, and then installs the finished model on the
 * event thread.
 */
package ice.pilots.domviewer;

import java.awt.BorderLayout;
import java.awt.EventQueue;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Shows the document of another viewport as a tree of its elements and texts.
 */
public class DOMWindow extends JPanel {
  JavaPilot pilot;
  JTree tree = new JTree(new DefaultMutableTreeNode());

  public DOMWindow(JavaPilot pilot) {
    super(new BorderLayout());
    this.pilot = pilot;
    add(new JScrollPane(tree), BorderLayout.CENTER);
  }

  /** Builds the tree under the location shown, all rows open. */
  public void createNodes() {
    // The top node is labelled with the pilot's location; when there is no root element it stays
    // the only node.
    final DefaultMutableTreeNode top = new DefaultMutableTreeNode(pilot.loc.toString());
    Element root = pilot.getRootNode();
    if (root != null) {
      top.add(node(root));
    }
    // Only the model swap and the expansion touch the JTree, so only they are queued to the event
    // thread.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        tree.setModel(new DefaultTreeModel(top));
        // getRowCount is read on each pass, so rows revealed by expanding row i are reached later
        // in the same loop and every level ends up open.
        for (int i = 0; i < tree.getRowCount(); i++) {
          tree.expandRow(i);
        }
      }
    });
  }

  /**
   * Elements are labelled with their name plus each attribute as name="value", e.g. a
   * href="b.html"; other nodes are labelled with their node value.
   */
  private DefaultMutableTreeNode node(Node n) {
    String label = n.getNodeValue();
    if (n instanceof Element) {
      StringBuffer sb = new StringBuffer(n.getNodeName());
      NamedNodeMap attrs = n.getAttributes();
      for (int i = 0; i < attrs.getLength(); i++) {
        Attr a = (Attr)attrs.item(i);
        sb.append(' ').append(a.getName()).append("=\"").append(a.getValue()).append('"');
      }
      label = sb.toString();
    }
    DefaultMutableTreeNode t = new DefaultMutableTreeNode(label);
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
      // Comments and other node kinds are skipped, so only elements and text nodes appear in the
      // tree.
      if (c instanceof Element || c.getNodeType() == Node.TEXT_NODE) {
        t.add(node(c));
      }
    }
    return t;
  }
}
