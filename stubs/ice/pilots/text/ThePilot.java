// Stand-in for the engine's plain text viewer.
package ice.pilots.text;

import ice.storm.ContentLoader;
import ice.storm.Pilot;
import ice.util.io.IOKit;

import java.awt.Component;
import java.awt.Font;
import java.io.IOException;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ThePilot extends Pilot {
	private JTextArea area;

	public Component createComponent() {
		area = new JTextArea();
		area.setEditable(false);
		area.setFont(new Font("Monospaced", Font.PLAIN, 12));
		return new JScrollPane(area);
	}

	public void parse(ContentLoader loader) throws IOException {
		String text = new String(IOKit.readAll(loader.getInputStream(), 0x4000), "UTF-8");
		firePropertyChange("location", null, loader.getLocation());
		if (area != null) {
			area.setText(text);
			area.setCaretPosition(0);
		}
	}
}
