// Stand-in for the engine's bridge between its page format and AWT's page attributes.
package ice.storm.print.jdk12;

import ice.storm.print.StormPageFormat;

import java.awt.Dimension;
import java.awt.PageAttributes;
import java.awt.PageAttributes.MediaType;
import java.awt.PageAttributes.OrientationRequestedType;
import java.awt.print.PageFormat;

public class PageAttributesConverter {
	/** The media of StormPageFormat's papers, in its order. */
	private static final MediaType[] media = { MediaType.NA_LETTER, MediaType.NA_LEGAL, MediaType.EXECUTIVE,
		MediaType.ISO_A3, MediaType.ISO_A4, MediaType.ISO_A5 };

	/** Puts the format's orientation and paper into the attributes, and returns them. */
	public static PageAttributes stormPageFormatConverter(StormPageFormat format, PageAttributes attributes) {
		attributes.setOrientationRequested(format.getOrientation() == PageFormat.PORTRAIT
			? OrientationRequestedType.PORTRAIT : OrientationRequestedType.LANDSCAPE);
		attributes.setMedia(media[StormPageFormat.findPageSize(
			new Dimension((int)format.getPageWidth(), (int)format.getPageHeight()))]);
		return attributes;
	}

	/** Puts the attributes' orientation and paper (when it is one the format knows) into the format, and returns it. */
	public static StormPageFormat pageAttributesConverter(PageAttributes attributes, StormPageFormat format) {
		format.setOrientation(PageFormat.PORTRAIT);
		for (int i = 0; i < media.length; i++) {
			if (media[i] == attributes.getMedia()) {
				format.setPageSize(i);
			}
		}
		if (attributes.getOrientationRequested() == OrientationRequestedType.LANDSCAPE) {
			format.setOrientation(PageFormat.LANDSCAPE);
		}
		return format;
	}
}
