// Stand-in for the engine's image viewer (GIF, JPEG, PNG).
package ice.pilots.image;

import ice.storm.ContentLoader;
import ice.storm.Pilot;
import ice.util.io.IOKit;

import java.awt.Component;
import java.awt.MediaTracker;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class ThePilot extends Pilot {
	private JLabel label;

	public Component createComponent() {
		label = new JLabel();
		return new JScrollPane(label);
	}

	public void parse(ContentLoader loader) throws IOException {
		ImageIcon image = new ImageIcon(IOKit.readAll(loader.getInputStream(), 0x10000));
		if (image.getImageLoadStatus() != MediaTracker.COMPLETE) {
			throw new IOException("Cannot decode the image " + loader.getLocation());
		}
		firePropertyChange("location", null, loader.getLocation());
		if (label != null) {
			label.setIcon(image);
		}
	}
}
