package ice.pilots.html4;

import ice.debug.Debug;
import ice.util.Defs;
import ice.util.alg.CharKit;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
	Stores and queries FontMetrics for all the Fonts used by a Page Model.
	Also tracks traits of the delivery platform.

*/
public class FontCache {
	/**
	 * These three are static, so the setters change them for every FontCache instance.
	 */
	private static String defaultFontFamily = "Serif";
	private static int defaultFontSize = 10;
	static int minFontSize = 4;
	/**
	 * Stays null until one of the base or min font setters runs.
	 */
	private Font defaultFont;

	private float screenResolution = 120.0f;

	private boolean introspectionWarned;
   
private int cacheMisses, lookupCount, fallbackRotations;
   

	/**
		Size scale factors for CSS-defined font sizes from 0 to 7 (inclusive),
		relative to the base font size (*256).
	*/
	private final int[] sizeScales = new int[] {
		256,
		307,
		369,
		442,
		531,
		637,
		764,
		850
	};

	private Hashtable metricsCache = new Hashtable();
	private int maxFallbackFonts = 5;
	private Font[] fallbackFonts = new Font[maxFallbackFonts];
	private boolean traceFonts;
	private FontProvider[] providers;

	public FontCache() {
		traceFonts = Debug.trace && Defs.sysPropertyBoolean("ice.pilots.html4.traceFonts");
		init();
	}

	private void logFontMetrics(FontMetrics met) {
		StringBuffer outbuf = new StringBuffer();
		outbuf.append("\n\tfont: ");
		outbuf.append(met.getFont().toString());

		outbuf.append("\n\tascent: ");
		outbuf.append(met.getAscent());
		outbuf.append(", descent: ");
		outbuf.append(met.getDescent());
		outbuf.append(", height: ");  // seems to include leading
		outbuf.append(met.getHeight());
		outbuf.append(", max-ascent: ");
		outbuf.append(met.getMaxAscent());
		outbuf.append(", max-descent: ");
		outbuf.append(met.getMaxDescent());

		outbuf.append("\n\tmax-advance: ");
		outbuf.append(met.getMaxAdvance());
		outbuf.append(", test-width: ");
		String testString = "Hello, world!";
		outbuf.append(met.stringWidth(testString));

		if (Debug.trace) {
			Debug.trace(outbuf.toString());
		}
	}

	void init() {
		try {
			screenResolution = Toolkit.getDefaultToolkit().getScreenResolution();
		}
		catch (Exception e) {
			// Used when the toolkit cannot report a resolution.
			screenResolution = 120.0f;
		}
		

		// Tokens are class names. "JavaVM", in any case, selects the built-in provider. Classes
		// that fail to load or cast are skipped.
		String providerList = Defs.sysProperty("ice.pilots.html4.addonFontProviders", "JavaVM");
		boolean foundJavaFontProvider = false;
		Vector vec = new Vector();
		if (providerList != null) {
			StringTokenizer st = new StringTokenizer (providerList, ",");
			while (st.hasMoreTokens()) {
				String classname = st.nextToken();
				if ("JavaVM".equalsIgnoreCase(classname)) {
					vec.addElement(new JavaFontProvider());
					foundJavaFontProvider = true;
					continue;
				}
				try {
					Object obj = Class.forName(classname).newInstance();
					FontProvider provider = (FontProvider)obj;
					if (Debug.trace) {
						Debug.trace("FontProvider instance loaded: " + classname);
					}
					vec.addElement(provider);
				}
				catch (Exception e) {
					if (Debug.trace) {
						Debug.trace("Exception loading FontProvider: " + classname + ", ex: " + e);
					}
				}
			}
		}

		// The built-in provider is always present, so providers is never empty. If it was not
		// listed, it comes last.
		if (!foundJavaFontProvider) {
			vec.addElement(new JavaFontProvider());
		}

		providers = new FontProvider[vec.size()];
		for ( int p = 0; p < providers.length; p++) {
			providers[p] = (FontProvider)vec.elementAt(p);
		}

	}

	/**
	   Finds a font able to display the given chars, starting with the style's font.
	   @param style If the font is recovered, this will store the used font family.
	*/
	public Font getTestedFont(char[] chars, int offset, int limit, CSSAttribs style)
	{
		// Search order is the style's own font, then the fallback fonts already in use, then every
		// family of every provider, then the default font. A hit after the first step rewrites
		// style.font_family.
		Font font = null;
		// Without a style the fonts are tried plain at the default size, and no family is stored.
		int fontStyle = Font.PLAIN;
		int fontSize = defaultFontSize;
		if (style !=  null) {
			fontStyle = style.font_style;
			fontSize = style.font_size;
			FontMetrics fm = getFontMetrics(style.font_family, style.font_style, style.font_size);
			font = fm.getFont();
			if (canDisplayChars(font, chars, offset, limit)) {
				return font;
			}
		}

		Font testFont = null;
		for (int f = 0; f < fallbackFonts.length; f++) {
			testFont = fallbackFonts[f];

			if (testFont != null && canDisplayChars(testFont, chars, offset, limit)) {
				if (style != null) {
					style.font_family = testFont.getFamily();
				}
				// Metrics are fetched again under the fallback family with the style's style and
				// size, so the returned font matches the requested size rather than the fallback
				// font's size.
				FontMetrics fm = getFontMetrics(testFont.getFamily(), fontStyle, fontSize);
				return fm.getFont();
			}
		}

		for (int p = 0; p < providers.length; p++) {
			String[] families = providers[p].getFontFamilies();
			for (int fam = 0; fam < families.length; fam++) {
				testFont = providers[p].getFont(families[fam], fontStyle, fontSize);
				if (testFont == null) {
					continue;
				}
				if (canDisplayChars(testFont, chars, offset, limit)) {

					FontMetrics fm = providers[p].getFontMetrics(testFont);
					// Caching under the provider's family name lets later getFontMetrics calls for
					// this family hit the cache.
					cacheMetrics(families[fam], fontStyle, fontSize, fm);

					addFallbackFont(testFont);

					if (style != null) {
						style.font_family = families[fam];
					}

					return testFont;
				}
			}
		}

		font = defaultFont;

		if (style != null) {
			style.font_family = defaultFontFamily;
		}

		return font;
	}

	/**
		Finds a font able to display the given text, starting with the style's font.
		@param style If the font is recovered, this will store the used font family.

	*/
	public Font getTestedFont(String text, CSSAttribs style)
	{
		Font font = null;
		FontMetrics fm = getFontMetrics(style.font_family, style.font_style, style.font_size);
		font = fm.getFont();
		if (canDisplayString(font, text)) {
			return font;
		}

		Font testFont = null;
		for (int f = 0; f < fallbackFonts.length; f++) {
			testFont = fallbackFonts[f];

			if (testFont != null && canDisplayString(testFont, text)) {
				style.font_family = getSupportedFontFamily(testFont.getFamily());
				fm = this.getFontMetrics(style.font_family, style.font_style, style.font_size);
				return fm.getFont();
			}
		}


		for (int p = 0; p < providers.length; p++) {
			String[] families = providers[p].getFontFamilies();
			for (int fam = 0; fam < families.length; fam++) {
				testFont = providers[p].getFont(families[fam], style.font_style, style.font_size);
				if (testFont == null) {
					continue;
				}

				if (canDisplayString(testFont, text)) {
					fm = providers[p].getFontMetrics(testFont);
					cacheMetrics(families[fam], style.font_style, style.font_size, fm);

					addFallbackFont(testFont);

					style.font_family = families[fam];
					return testFont;
				}
			}
		}
		font = defaultFont;

		style.font_family = defaultFontFamily;
		return font;
	}

	/** Called for all char or bytes.
		@param font potential font
		@param offset start index of the range
		@param limit end index of the range, as passed to Font.canDisplayUpTo.
	*/
	private boolean canDisplayChars(Font font, char[] chars, int offset, int limit) {
		// If canDisplayUpTo reports -1, the whole range is displayable.
		// Otherwise the rest of the range is only rejected if it
		// contains chars outside the byte range.
		try {
			Class fontClass = font.getClass();
			Class[] types = {chars.getClass(), int.class, int.class};
			Method method = fontClass.getMethod("canDisplayUpTo", types);
			Object[] args = {chars, new Integer(offset), new Integer(limit)};
			int upto = ((Integer)method.invoke(font, args)).intValue();
			if (upto == -1) {
				return true;
			}
			// A return at the end of the range counts as displayable too.
			if (upto == limit) {
				return true;
			}

			// Correctly handle retrieval of chars outside byte range, such as arrows
			for (int c = upto; c < limit; c++) {
				if ((int)chars[c] > 255) {
					return false;
				}
			}
			return true;
		}
		catch (Throwable t) {
			if (Debug.trace && !introspectionWarned) {
				Debug.p("canDisplay Exception in char[] Introspection test, One warning only, continuing... ");
				introspectionWarned = true;
			}
		}

		return true;
	}

	/** test extended chars
	 */
	private boolean canDisplayString(Font font, String text) {
		try {
			Class fontClass = font.getClass();
			Class[] types = {text.getClass()};
			Method method = fontClass.getMethod("canDisplayUpTo", types);
			Object[] args = {text};
			int upto = ((Integer)method.invoke(font, args)).intValue();
			if (upto == -1) {
				return true;
			}
			if (upto == text.length()) {
				return true;
			}

			// Same rule as the char[] variant: only characters above 255 after the first
			// undisplayable position reject the font.
			for (int c = upto; c < text.length(); c++) {
				if ((int)text.charAt(c) > 255) {
					return false;
				}
			}
		}
		catch (Throwable t) {
			if (Debug.trace && !introspectionWarned) {
				Debug.p("canDisplay Exception in String introspection test, One warning only, continuing...  ");
				introspectionWarned = true;
			}
		}
		return true;
	}

	private void addFallbackFont(Font font)
	{
		final String newLabel = font.getFamily();

		// Fonts are unique by family. The first null slot takes a new family.
		for (int f = 0; f < fallbackFonts.length; f++) {
			if (fallbackFonts[f] == null) {
				fallbackFonts[f] = font;
				return;
			}

			if (newLabel.equals(fallbackFonts[f].getFamily())) {
				return;
			}
		}

		// all slots taken: start over with the new font
		fallbackRotations++;
		// When all five slots hold other families, every earlier fallback is dropped and only the
		// new font is kept.
		fallbackFonts = new Font[maxFallbackFonts];
		fallbackFonts[0] = font;
	}


	float getScreenResolution() {
		return screenResolution;
	}

	public String getDefaultFontFamily() {
		return defaultFontFamily;
	}

	/** Checks whether the provider supports the font family, and if not,
		returns a browser supported font family, generally the default.
	 */
	String getSupportedFontFamily(String family) {
		if (family.equals("")) {
			return defaultFontFamily;
		}

		String origFamiliesStr = family;
		// The family is a comma-separated list. One quote is stripped from each end, and the first
		// family a provider supports wins. For example, "'Foo', Serif" returns Serif if no
		// provider supports Foo.
		StringTokenizer st = new StringTokenizer(origFamiliesStr, ",");
		while (st.hasMoreTokens()) {
			String fam = st.nextToken().trim();
			if (fam.startsWith("\"") || fam.startsWith("'")) {
				fam = fam.substring(1, fam.length());
			}
			if (fam.endsWith("\"") || fam.endsWith("'")) {
				fam = fam.substring(0, fam.length() - 1);
			}
			fam = fam.trim();
			if (anyProviderSupports(fam)) {
				return fam;
			}
		}
		return defaultFontFamily;
	}



	/** Goes through the array of providers; returns true if
		any of them supports the family.
	 */
	private boolean anyProviderSupports(String family) {
		for ( int p = 0; p < providers.length; p++) {
			if (providers[p].isFamilySupported(family)) {
				return true;
			}
		}
		return false;
	}

	/**
		Gets FontMetrics, even if has to load font
		@param style The style of the Font, Font.Plain (0), Font.Bold (1), Italic(2)
	*/
	FontMetrics getFontMetrics(String family, int style, int ptSize) {
		FontMetrics met = null;
		String keyString = cacheKey(family, style, ptSize);
		met = (FontMetrics )metricsCache.get(keyString);

		// On a miss, loadFont caches the metrics. If no provider yields a font, nothing is cached
		// and null is returned.
		if (met == null) {
			lookupCount++;
			loadFont(family, style, ptSize);
			met = (FontMetrics )metricsCache.get(keyString);
			cacheMisses++;
		}
		else {
			lookupCount++;
		}
		return met;
	}

	private Font loadFont(String family, int style, int ptSize) {
		FontMetrics met = null;
		Font font = null;

		for ( int p = 0; p < providers.length; p++) {
			if (providers[p].isFamilySupported(family)) {
				font = providers[p].getFont(family, style, ptSize);

				if (font != null) {
					met = providers[p].getFontMetrics(font);
					if (traceFonts) {
						logFontMetrics(met);
					}

					cacheMetrics(family, style, ptSize, met);
					return font;
				}
			}
		}

		// Nothing is cached on this path.
		return defaultFont;
	}

	private void cacheMetrics(String family, int style, int ptSize, FontMetrics metrics) {
		String keyString = cacheKey(family, style, ptSize);
		metricsCache.put(keyString, metrics);

	}

	/**
	 * Only the metrics are dropped; fallbackFonts is kept.
	 */
	public void clear() {
		metricsCache.clear();
	}

	void setBaseFontFamily(String family) {
		defaultFontFamily = new String(family);
		updateDefaultFont();
	}

	void setBaseFontSize(int size) {
		defaultFontSize = size;
		updateDefaultFont();
	}

	void setMinFontSize(int minSize) {
		minFontSize = minSize;
		updateDefaultFont();
	}

	private void updateDefaultFont() {
		defaultFont = new Font(defaultFontFamily, Font.PLAIN, defaultFontSize);
	}


	/**
	    @param level 	A range from 0 to 7, indicating one of 8 sizing values from smallest (0) to largest (7).
		@param scaleFactor  Typically 256 (256/256, 100%), scaling factor for font.
		@return size 	in points, relative to defaultFontSize.
	*/
	int getFontSizeAbs(int level, int scaleFactor)
	{
		int size;
		if (level < 0) {
			level = 0;
		}
		else if (level > 7) {
			level = 7;
		}

		// For example, with defaultFontSize 10 and level 3: 10*442 = 4420, and 4420>>8 = 17.
		size = (defaultFontSize * sizeScales[level]) >> 8;

		// minFontSize is applied only when scaling. With factor 128, 17*128>>8 = 8.
		if (scaleFactor != 256) {
			size = size * scaleFactor;
			size = size >> 8;
			if (size < minFontSize) {
				size = minFontSize;
			}
		}

		return size;
	}


	/**
		Scales the size by about 1.2 (307/256) per step of relative,
		upwards for positive and downwards for negative steps.

	 	@param relative The number of steps to scale by.
	 	@param size The current font size in points.
	 	@return The size in points after applying relative formula, at least minFontSize.
	*/
	int getFontSizeRel (int relative, int size) {
		if (relative == 0) {
			return size;
		}
		else if (relative < 0) {
			// smaller
			while (relative < 0) {
				// For example, 12 becomes 3072/307 = 10. Each step truncates, so several steps
				// lose more than one exact division would.
				size = (size * 256) / 307;
				relative++;
			}
		}
		else if (relative > 0) {
			// larger
			while (relative > 0) {
				// For example, 12*307 = 3684, and 3684>>8 = 14.
				size = (size * 307) >> 8;
				relative--;
			}
		}

		if (size < minFontSize) {
			size = minFontSize;
		}

		return size;
	}

	/**
		Generates the metrics cache key.
	*/
	private String cacheKey(String family, int style, int ptSize) {
		// The family is lowercased so that lookups ignore case. For example, ("Serif", 1, 12)
		// gives "serif_1_12".
		StringBuffer buf = new StringBuffer(CharKit.toLowerCase(family));
		buf.append("_");
		buf.append(style);
		buf.append("_");
		buf.append(ptSize);
		return buf.toString();
	}

	
}
