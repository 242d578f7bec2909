/*
 * Translates the presentational attributes of one HTML element into fields of a CSSAttribs,
 * choosing the rules by the element's numeric tag id. apply dispatches on that id and combines
 * small helpers. Each helper reads one attribute, parses it and writes only the matching fields,
 * leaving them untouched when the attribute is absent or cannot be parsed. Lengths go through
 * parseLengthAttr, which scales positive values by scale/256 and returns percentages as negative
 * numbers, so the size helpers can separate the number from its percentage flag. Within a case,
 * later writes to the same field override earlier ones.
 */
package ice.pilots.html4;

import ice.util.alg.CharKit;

import java.awt.Color;

/** Turns the attributes of HTML tags into CSS style. */
final class HtmlToCss {
	/** Applies the attributes of one HTML element as CSS style properties. */
	static void apply(DElement tag, CSSAttribs attribs, CSSBox box, int scale) {
		switch (tag.tagId) {
		case 1: // a
			// The document's link colour is applied only when attribute 46 is present, and visited
			// anchors take the vlink colour instead. An unset or unparseable colour leaves
			// attribs.color as it was.
			if (tag.getAttribute(46) != null) {
				String style_name;
				if (((DAnchorElement) tag).getVisited()) {
					style_name = tag.doc.getVlinkColor();
				} else {
					style_name = tag.doc.getLinkColor();
				}
				if (style_name != null) {
					char[] refcolor = style_name.toCharArray();
					Color color = CSSUtil.parseColor(refcolor, 0, refcolor.length);
					if (color != null) {
						attribs.color = color;
					}
				}
			}
			break;
		case 2:
		case 3:
		case 10:
		case 12:
		case 18:
		case 19:
		case 24:
		case 29:
		case 43:
		case 50:
		case 66:
		case 67:
		case 69:
		case 73:
		case 75:
		case 77:
		case 78:
		case 91:
			// These tag ids take only the direction attribute.
			applyDirection(tag, attribs);
			break;
		case 5:
			applySizeAttribs(tag, attribs, scale);
			applyPadding(tag, attribs, scale);
			applyPaddingY(tag, attribs, scale);
			applyFloats(tag, attribs);
			break;
		case 13: {
			applyDirection(tag, attribs);
			applyBgColorAttr(tag, attribs);
			applyColorAttr(tag, attribs, 109);
			String bgimage = tag.getAttribute(11);
			// An image already present in attribs is kept; this attribute only fills an empty
			// slot.
			if (bgimage != null && attribs.background_image == null) {
				attribs.background_image = bgimage;
				attribs.background_image_url = bgimage;
			}
			// Negative results (percentages) and unset values are skipped. A marginX of exactly 0
			// also zeroes the horizontal margins, while a positive value only sets padding.
			int marginX = parseLengthAttr(tag, 58, scale);
			if (marginX >= 0) {
				attribs.padding_right = marginX;
				attribs.padding_left = marginX;
			}
			if (marginX == 0) {
				attribs.margin_right = 0;
				attribs.margin_left = 0;
			}
			int marginY = parseLengthAttr(tag, 57, scale);
			if (marginY >= 0) {
				attribs.padding_bottom = marginY;
				attribs.padding_top = marginY;
			}
			if (marginY == 0) {
				attribs.margin_bottom = 0;
				attribs.margin_top = 0;
			}
			// The per-side attributes are looked up by name and applied after marginX/marginY, so
			// they win. Example at scale 256: marginX 8 with leftmargin 0 gives padding_left 0 and
			// padding_right 8.
			Names names = tag.doc.getDom().getStormData().names;
			int topmargin = parseLengthAttr(tag, names.getAttrId(3, "topmargin"), scale);
			if (topmargin >= 0) {
				attribs.padding_top = topmargin;
			}
			int bottommargin = parseLengthAttr(tag, names.getAttrId(3, "bottommargin"), scale);
			if (bottommargin >= 0) {
				attribs.padding_bottom = bottommargin;
			}
			int leftmargin = parseLengthAttr(tag, names.getAttrId(3, "leftmargin"), scale);
			if (leftmargin >= 0) {
				attribs.padding_left = leftmargin;
			}
			int rightmargin = parseLengthAttr(tag, names.getAttrId(3, "rightmargin"), scale);
			if (rightmargin >= 0) {
				attribs.padding_right = rightmargin;
			}
			break;
		}
		case 14: {
			// clear=[left|right|both|all]
			String clear = tag.getAttribute(23);
			// Clear bits are OR-ed into do_floats, so float bits set earlier survive. Matching
			// ignores case, and an unknown value changes nothing.
			if (clear != null) {
				if (clear.equalsIgnoreCase("left")) {
					attribs.do_floats |= 4;
				} else if (clear.equalsIgnoreCase("right")) {
					attribs.do_floats |= 8;
				} else if (clear.equalsIgnoreCase("both") || clear.equalsIgnoreCase("all")) {
					attribs.do_floats |= 0xc;
				}
			}
			break;
		}
		case 16:
			applyTextAlign(tag, attribs);
			break;
		case 20:
		case 21:
			applyTextAlign(tag, attribs);
			applyVerticalAlign(tag, attribs, 113);
			applyBgColorAttr(tag, attribs);
			applySizeAttribs(tag, attribs, scale);
			break;
		case 26:
			applyDirection(tag, attribs);
			applyTextAlign(tag, attribs);
			applyBgColorAttr(tag, attribs);
			break;
		case 31: { // font
			applyColorAttr(tag, attribs, 27);
			String face = tag.getAttribute(40);
			if (face != null && face.length() != 0) {
				attribs.font_family = attribs.sdata.fontCache.getSupportedFontFamily(face);
			}
			String size = tag.getAttribute(100);
			if (size != null) {
				int length = size.length();
				int start = CharKit.trimStart(size, 0, length);
				int end = CharKit.trimEnd(size, start, length);
				// Blank or all-whitespace sizes are skipped. An unsigned value is absolute, with 0
				// raised to 1 and an unparseable value ignored. A leading sign makes the size
				// relative to 3: "+2" parses 2 from after the sign and gives 5, and "-1" gives 2.
				if (start != end) {
					char c = size.charAt(start);
					if (c != '+' && c != '-') {
						int atoi = CSSUtil.parseInt(size, start, end, -1);
						if (atoi >= 0) {
							if (atoi == 0) {
								atoi = 1;
							}
							attribs.font_size = attribs.sdata.fontCache.getFontSizeAbs(atoi, scale);
						}
					} else {
						// Integer.MIN_VALUE is the failure marker here because any other parsed
						// number, including negatives, is a usable offset.
						int atoi = CSSUtil.parseInt(size, start + 1, end, Integer.MIN_VALUE);
						if (atoi != Integer.MIN_VALUE) {
							if (c == '-') {
								atoi = -atoi;
							}
							atoi += 3;
							attribs.font_size = attribs.sdata.fontCache.getFontSizeAbs(atoi, scale);
						}
					}
				}
			}
			break;
		}
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
			applyTextAlign(tag, attribs);
			break;
		case 42:
			// Centred by default; an explicit align attribute then overrides this.
			attribs.text_align = 2;
			applyTextAlign(tag, attribs);
			applySizeAttribs(tag, attribs, scale);
			break;
		case 45:
		case 60: {
			String hidden = tag.getAttribute("hidden");
			if (hidden != null && hidden.equalsIgnoreCase("true")) {
				// Only a hidden value of "true", in any case, clears bit 1 of misc; other values
				// leave misc alone.
				attribs.misc &= ~1;
			}
			applySizeAttribs(tag, attribs, scale);
			applyPadding(tag, attribs, scale);
			applyPaddingY(tag, attribs, scale);
			applyFloats(tag, attribs);
			break;
		}
		case 46:
			applySizeAttribs(tag, attribs, scale);
			applyPadding(tag, attribs, scale);
			applyPaddingY(tag, attribs, scale);
			applyFloats(tag, attribs);
			// Two attributes can set vertical alignment. The one with id 113 runs last and wins
			// when both are present.
			applyVerticalAlign(tag, attribs, 6);
			applyVerticalAlign(tag, attribs, 113);
			break;
		case 47:
			applyDirection(tag, attribs);
			applyTextAlign(tag, attribs);
			applySizeAttribs(tag, attribs, scale);
			break;
		case 53:
			compute_listStyleType(tag, attribs);
			break;
		case 61: {
			String type = tag.getAttribute(111);
			if (type != null && type.length() > 0) {
				char c = type.charAt(0);
				byte ltype;
				// Only the first character counts, and it is case-sensitive. 'i', 'I', 'a' and 'A'
				// each map to their own style; anything else, digits included, gives 100.
				if (c == 'i') {
					ltype = 102;
				} else if (c == 'I') {
					ltype = 103;
				} else if (c == 'a') {
					ltype = 105;
				} else if (c == 'A') {
					ltype = 107;
				} else {
					ltype = 100;
				}
				attribs.listStyleType = ltype;
			}
			break;
		}
		case 64:
			applyDirection(tag, attribs);
			applyTextAlign(tag, attribs);
			break;
		case 79: {
			String bgimage = tag.getAttribute(11);
			if (bgimage != null) {
				attribs.background_image = bgimage;
				attribs.background_image_url = bgimage;
			}
			applyDirection(tag, attribs);
			applySizeAttribs(tag, attribs, scale);
			applyFloats(tag, attribs);
			applyBgColorAttr(tag, attribs);
			// cell spacing
			if (tag.getAttribute(15) != null) {
				int cellspacing = parseLengthAttr(tag, 15, scale);
				if (cellspacing >= 0) {
					attribs.border_spacing_x = cellspacing;
					attribs.border_spacing_y = cellspacing;
				}
			} else if (!tag.getSynthetic()) {
				attribs.border_spacing_x = 3;
				attribs.border_spacing_y = 3;
			}
			int border = 0;
			// An unparseable or negative border counts as 1 and an absent one as 0. All four sides
			// then get style 155 with this width, even when the width is 0.
			String sborder = tag.getAttribute(13);
			if (sborder != null) {
				border = CSSUtil.parseInt(sborder, -1);
				if (border < 0) {
					border = 1;
				}
			}
			// each of the four borders has a style, a width and a colour
			attribs.border_top_style = 155;
			attribs.border_bottom_style = 155;
			attribs.border_left_style = 155;
			attribs.border_right_style = 155;
			attribs.border_top_width = border;
			attribs.border_bottom_width = border;
			attribs.border_left_width = border;
			attribs.border_right_width = border;
			break;
		}
		case 80:
		case 83:
		case 85:
			applyTextAlign(tag, attribs);
			applyVerticalAlign(tag, attribs, 113);
			break;
		case 81:
		case 84: {
			String bgimage = tag.getAttribute(11);
			if (bgimage != null) {
				attribs.background_image = bgimage;
				attribs.background_image_url = bgimage;
			}
			if (tag.getAttribute(67) != null) {
				attribs.misc |= 8;
			}
			applyDirection(tag, attribs);
			applyTextAlign(tag, attribs);
			applyVerticalAlign(tag, attribs, 113);
			applySizeAttribs(tag, attribs, scale);
			applyBgColorAttr(tag, attribs);
			// the border and padding come from the table element instead
			DElement table_tag = (DElement) tag.getParentDNode().getParentDNode().getParentDNode();
			String sborder = table_tag.getAttribute(13);
			int border = 0;
			if (sborder != null) {
				border = CSSUtil.parseInt(sborder, -1);
				if (border < 0) {
					border = 1;
				}
			}
			// Any positive border on the ancestor gives the cell a fixed 1-unit border of style
			// 154, whatever the ancestor's width. The colour comes from the box two levels up;
			// without a background colour there, the border colours stay as they were.
			if (border > 0) {
				attribs.border_top_style = 154;
				attribs.border_bottom_style = 154;
				attribs.border_left_style = 154;
				attribs.border_right_style = 154;
				attribs.border_top_width = 1;
				attribs.border_bottom_width = 1;
				attribs.border_left_width = 1;
				attribs.border_right_width = 1;
				Color bcolor = box.getParentBox().getParentBox().css.background_color;
				if (bcolor != null) {
					attribs.border_top_color = bcolor;
					attribs.border_bottom_color = bcolor;
					attribs.border_left_color = bcolor;
					attribs.border_right_color = bcolor;
				}
			}
			// Padding is read from the ancestor, so a value of 0 gives zero padding, while an
			// absent or percentage value leaves padding alone.
			int padding = parseLengthAttr(table_tag, 14, scale);
			if (padding >= 0) {
				attribs.padding_top = padding;
				attribs.padding_bottom = padding;
				attribs.padding_left = padding;
				attribs.padding_right = padding;
			}
			break;
		}
		case 87:
			applyTextAlign(tag, attribs);
			applyVerticalAlign(tag, attribs, 113);
			applyBgColorAttr(tag, attribs);
			break;
		case 93:
			applySizeAttribs(tag, attribs, scale);
			applyBgColorAttr(tag, attribs);
			break;
		case 95:
			attribs.misc |= 4;
			break;
		default:
			break;
		}
	}

	private static void applyDirection(DElement tag, CSSAttribs attribs) {
		// Only "rtl" and "ltr", in any case, change directionFlag; other values are ignored.
		String direction = tag.getAttribute(37);
		if (direction != null) {
			if (direction.equalsIgnoreCase("rtl")) {
				attribs.directionFlag = 1;
			} else if (direction.equalsIgnoreCase("ltr")) {
				attribs.directionFlag = 2;
			}
		}
	}

	private static void applyTextAlign(DElement tag, CSSAttribs attribs) {
		// Any present value other than right, center or middle maps to 1, including empty or
		// unknown text.
		String align = tag.getAttribute(6);
		if (align != null) {
			if (align.equalsIgnoreCase("right")) {
				attribs.text_align = 3;
			} else if (align.equalsIgnoreCase("center") || align.equalsIgnoreCase("middle")) {
				attribs.text_align = 2;
			} else {// left
				attribs.text_align = 1;
			}
		}
	}

	private static void applyVerticalAlign(DElement tag, CSSAttribs attribs, int valign_attr_id) {
		// The attribute id is a parameter so callers can read different alignment attributes.
		// Unknown values leave vertical_align_type unchanged.
		String valign = tag.getAttribute(valign_attr_id);
		if (valign != null) {
			if (valign.equalsIgnoreCase("top")) {
				attribs.vertical_align_type = 16;
			} else if (valign.equalsIgnoreCase("bottom")) {
				attribs.vertical_align_type = 17;
			} else if (valign.equalsIgnoreCase("middle")) {
				attribs.vertical_align_type = 144;
			} else if (valign.equalsIgnoreCase("baseline")) {
				attribs.vertical_align_type = 140;
			}
		}
	}

	private static void applyFloats(DElement tag, CSSAttribs attribs) {
		// Reads the same attribute as applyTextAlign but ORs bits in, so float and misc bits set
		// earlier survive. Unknown values do nothing.
		String align = tag.getAttribute(6);
		if (align != null) {
			if (align.equalsIgnoreCase("right")) {
				attribs.do_floats |= 2;
			} else if (align.equalsIgnoreCase("left")) {
				attribs.do_floats |= 1;
			} else if (align.equalsIgnoreCase("center")) {
				attribs.misc |= 0x40;
			}
		}
	}

	private static void compute_listStyleType(DElement tag, CSSAttribs attribs) {
		// Any present value starts at 99. The length and first-character tests choose which single
		// full comparison to run. Example: "Circle" has length 6, starts with 'C', matches
		// ignoring case and gives 98; "a" has length 1 but is not 'A', so it stays 99.
		String type = tag.getAttribute(111);
		if (type != null) {
			byte ltype = 99;
			int len = type.length();
			if (len == 1) {
				// single-character case (A)
				if (type.charAt(0) == 'A') {
					ltype = 107;
				}
			} else if (len == 4) {
				// four-character case: (disc, none)
				char c = type.charAt(0);
				if (c == 'D' || c == 'd') {
					if (CharKit.equalsIgnoreAsciiCase("disc", type)) {
						ltype = 97;
					}
				} else if (c == 'N' || c == 'n') {
					if (CharKit.equalsIgnoreAsciiCase("none", type)) {
						ltype = 8;
					}
				}
			} else if (len == 6) {
				char c = type.charAt(0);
				if (c == 'C' || c == 'c') {
					if (CharKit.equalsIgnoreAsciiCase("circle", type)) {
						ltype = 98;
					}
				}
			}
			attribs.listStyleType = ltype;
		}
	}

	private static void applySizeAttribs(DElement tag, CSSAttribs attribs, int scale) {
		int int_val;
		// Width and height are handled independently. A length clears that dimension's percentage
		// bit; a percentage stores the positive number and sets the bit. Example: -50 gives width
		// 50 with 0x100000 set, and an absent height leaves height and its bit untouched.
		int_val = parseLengthAttr(tag, 119, scale);
		if (int_val >= 0) {
			attribs.width = int_val;
			attribs.percentage_flag &= ~0x100000;
		} else {
			if (int_val != Integer.MIN_VALUE) {
				attribs.width = -int_val;
				attribs.percentage_flag |= 0x100000;
			}
		}
		int_val = parseLengthAttr(tag, 45, scale);
		if (int_val >= 0) {
			attribs.height = int_val;
			attribs.percentage_flag &= ~8;
		} else {
			if (int_val != Integer.MIN_VALUE) {
				attribs.height = -int_val;
				attribs.percentage_flag |= 8;
			}
		}
	}

	private static void applyPadding(DElement tag, CSSAttribs attribs, int scale) {
		// Only strictly positive values are applied, so a value of 0 or a percentage does not
		// reset existing padding.
		int hspace = parseLengthAttr(tag, 48, scale);
		if (hspace > 0) {
			attribs.padding_right = hspace;
			attribs.padding_left = hspace;
		}
	}

	private static void applyPaddingY(DElement tag, CSSAttribs attribs, int scale) {
		// Follows the same positive-only rule as applyPadding, for the vertical pair.
		int vspace = parseLengthAttr(tag, 118, scale);
		if (vspace > 0) {
			attribs.padding_bottom = vspace;
			attribs.padding_top = vspace;
		}
	}

	private static void applyBgColorAttr(DElement tag, CSSAttribs attribs) {
		// A colour that cannot be parsed leaves background_color as it was.
		String bgcolor = tag.getAttribute(12);
		if (bgcolor != null) {
			char[] refcolor = bgcolor.toCharArray();
			Color color = CSSUtil.parseColor(refcolor, 0, refcolor.length);
			if (color != null) {
				attribs.background_color = color;
			}
		}
	}

	private static void applyColorAttr(DElement tag, CSSAttribs attribs, int attr_id) {
		// The attribute id is a parameter so callers choose which attribute supplies the
		// foreground colour. An unparseable value keeps the current colour.
		String refcolor_str = tag.getAttribute(attr_id);
		if (refcolor_str != null) {
			char[] refcolor = refcolor_str.toCharArray();
			Color color = CSSUtil.parseColor(refcolor, 0, refcolor.length);
			if (color != null) {
				attribs.color = color;
			}
		}
	}

	/** A negative value is a percentage; Integer.MIN_VALUE when unset or not a length. */
	private static int parseLengthAttr(DElement tag, int attr_id, int scale) {
		// Positive lengths are scaled by scale/256 and clamped to at least 1. For example, 10 at
		// scale 512 gives (10*512)>>8 = 20, and 1 at scale 100 gives 0, which is raised to 1. Zero
		// and negative (percentage) values pass through unscaled.
		String val_str = tag.getAttribute(attr_id);
		if (val_str != null) {
			int value = CSSUtil.parseLength(val_str);
			if (value != Integer.MIN_VALUE) {
				if (value > 0) {
					value = (value * scale) >> 8;
					if (value < 1) {
						value = 1;
					}
				}
				return value;
			}
		}
		return Integer.MIN_VALUE;
	}
}
