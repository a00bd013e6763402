/*
 * Turns SVG attribute text into Java2D values for SvgNode: transform lists become one
 * AffineTransform, hex colors a Color, space-separated numbers a float array, and path d or
 * polygon points data a Path2D. Path text first passes through tokenizePath, which yields a flat
 * array of Double numbers and Character commands; parsePathData then walks that array, tracking
 * the current point, the subpath start and the last cubic control point. Unsupported elements,
 * transforms, colors and path commands raise runtime exceptions.
 */
package appmain;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;

public class SvgParser {

	/**
	 * Only g, path and polygon are accepted; any other child element throws, and the exception
	 * passes up through the parent's constructor.
	 */
	public static SvgNode createNode(SvgNode parent, Element element) {
		if (element.getTagName().equals("g") || element.getTagName().equals("path")
				|| element.getTagName().equals("polygon")) {
			return new SvgNode(parent, element);
		}
		throw new RuntimeException("Unsupported element type \"" + element.getTagName() + "\"");
	}

	static Float parseFloatOrNull(String s) {
		return s == null ? null : Float.parseFloat(s);
	}

	/**
	 * Values must be separated by single spaces, e.g. "4 2" gives {4, 2}; a null attribute gives
	 * null, which BasicStroke draws as a solid line.
	 */
	public static float[] parseFloatArray(String s) {
		if (s == null) {
			return null;
		}
		String[] ss = s.split(" ");
		float[] fs = new float[ss.length];
		for (int i = 0; i < ss.length; i++) {
			fs[i] = Float.parseFloat(ss[i]);
		}
		return fs;
	}

	/**
	 * A null or empty value yields the identity. Terms are concatenated left to right, so the
	 * rightmost acts on points first: "translate(10, 20) scale(2)" maps (1, 1) to (2, 2) and then
	 * to (12, 22).
	 */
	static AffineTransform parseTransform(String value) {
		if (value == null) {
			value = "";
		}
		// split into single "name(args)" terms
		List tokens = new LinkedList();
		while (!value.isEmpty()) {
			int p = value.indexOf(')');
			if (p == -1) {
				// an unclosed term is taken whole, so createTransform rejects it
				p = value.length() - 1;
			}
			tokens.add(value.substring(0, p + 1));
			// terms may be separated by white space, a comma, or both
			value = value.substring(p + 1).replaceFirst("^[\\s,]+", "");
		}
		AffineTransform result = new AffineTransform();
		for (Iterator i = tokens.iterator(); i.hasNext();) {
			String token = (String) i.next();
			result.concatenate(createTransform(token));
		}
		return result;
	}

	/**
	 * Arguments come from parseNumberList, so they must be space separated, as in "translate(10,
	 * 20)"; a comma with no space after it makes Double.valueOf throw. Each kind takes only the
	 * counts handled here, and matrix reads the first six values and fails with fewer; any other
	 * count, or a name such as skewX, ends in the exception below.
	 */
	private static AffineTransform createTransform(String desc) {
		AffineTransform result = new AffineTransform();
		String args = extractArguments(desc);
		List supportedValues = parseNumberList(args);
		if (desc.startsWith("translate")) {
			if (supportedValues.size() == 2) {
				return AffineTransform.getTranslateInstance(((Number) supportedValues.get(0)).doubleValue(),
						((Number) supportedValues.get(1)).doubleValue());
			} else if (supportedValues.size() == 1) {
				return AffineTransform.getTranslateInstance(((Number) supportedValues.get(0)).doubleValue(), 0);
			}
		} else if (desc.startsWith("matrix")) {
			return new AffineTransform(((Number) supportedValues.get(0)).doubleValue(),
					((Number) supportedValues.get(1)).doubleValue(), ((Number) supportedValues.get(2)).doubleValue(),
					((Number) supportedValues.get(3)).doubleValue(), ((Number) supportedValues.get(4)).doubleValue(),
					((Number) supportedValues.get(5)).doubleValue());
		} else if (desc.startsWith("scale")) {
			if (supportedValues.size() == 1) {
				// A single scale value scales both axes.
				return AffineTransform.getScaleInstance(((Number) supportedValues.get(0)).doubleValue(),
						((Number) supportedValues.get(0)).doubleValue());
			}
			return AffineTransform.getScaleInstance(((Number) supportedValues.get(0)).doubleValue(),
					((Number) supportedValues.get(1)).doubleValue());
		} else if (desc.startsWith("rotate")) {
			if (supportedValues.size() == 1) {
				// Angles are in degrees, so 90 becomes pi/2 radians; the three-value form rotates
				// about the point given by the last two values.
				return AffineTransform.getRotateInstance(((Number) supportedValues.get(0)).doubleValue() * Math.PI
						/ 180.0);
			} else if (supportedValues.size() == 3) {
				return AffineTransform.getRotateInstance(((Number) supportedValues.get(0)).doubleValue() * Math.PI
						/ 180.0, ((Number) supportedValues.get(1)).doubleValue(),
						((Number) supportedValues.get(2)).doubleValue());
			}
		}
		throw new IllegalArgumentException("Unsupported transform: " + desc);
	}

	/**
	 * Only #rgb and #rrggbb are read; each short digit is doubled, so #f80 becomes ff8800, and the
	 * parsed int carries no alpha bits, so the Color is opaque. Named colors and other forms
	 * throw.
	 */
	static Color parseColor(String paint) {
		if (paint == null || paint.isEmpty() || "none".equalsIgnoreCase(paint)) {
			return null;
		}
		if (paint.startsWith("#")) {
			String hex = paint.substring(1);
			if (hex.length() == 3) {
				hex = hex.substring(0, 1) + hex.substring(0, 1) + hex.substring(1, 2) + hex.substring(1, 2)
						+ hex.substring(2, 3) + hex.substring(2, 3);
				return new Color(Integer.parseInt(hex, 16));
			} else if (hex.length() == 6) {
				return new Color(Integer.parseInt(hex, 16));
			}
		}
		throw new RuntimeException("Unsupported paint: " + paint);
	}

	/**
	 * Splits on single spaces, skips the empty pieces that runs of spaces leave, and strips one
	 * trailing comma, so "1,  2" gives [1.0, 2.0].
	 */
	static List parseNumberList(String elementString) {
		List result = new LinkedList();
		String[] args = elementString.split(" ");
		for (int j = 0; j < args.length; j++) {
			if (!args[j].isEmpty()) {
				if (args[j].endsWith(",")) {
					args[j] = args[j].substring(0, args[j].length() - 1);
				}
				result.add(Double.valueOf(args[j]));
			}
		}
		return result;
	}

	/**
	 * Returns the text between the first ( and the last ), e.g. "scale(2)" gives "2".
	 */
	static String extractArguments(String elementString) {
		int start = elementString.indexOf('(');
		int end = elementString.lastIndexOf(')');
		if (start == -1) {
			throw new IllegalArgumentException("missing opening parentheses: " + elementString);
		}
		if (end == -1) {
			throw new IllegalArgumentException("missing closing parentheses: " + elementString);
		}
		return elementString.substring(start + 1, end);
	}

	/**
	 * Numbers are read in pairs, the i++ in the body plus the loop's own stepping two terms per
	 * pass; the first pair moves, the rest draw lines, and the path is closed, so "0,0 10,0 10,10"
	 * gives a closed triangle. An odd count of numbers throws ArrayIndexOutOfBoundsException.
	 */
	static Shape parsePoints(String d, int windingRule) {
		if (d == null || d.isEmpty()) {
			return null;
		}
		Path2D path = new Path2D.Float(windingRule);
		Object[] terms = tokenizePath(d);
		for (int i = 0; i < terms.length; i++) {
			boolean moveTo = i == 0;
			float x = ((Number) terms[i++]).floatValue();
			float y = ((Number) terms[i]).floatValue();
			if (moveTo) {
				path.moveTo(x, y);
				continue;
			}
			path.lineTo(x, y);
		}
		path.closePath();
		return path;
	}

	static Shape parsePathData(String d, int windingRule) {
		if (d == null || d.isEmpty()) {
			return null;
		}
		Path2D path = new Path2D.Float(windingRule);
		float xp = 0;
		float yp = 0;
		float start_xp = 0;
		float start_yp = 0;
		Point2D prev_control_point = null;
		Object[] terms = tokenizePath(d);
		// Each outer pass must start at a command letter; the inner loop consumes that command's
		// number groups and leaves i just before the next letter, so the outer i++ lands on it.
		for (int i = 0; i < terms.length; i++) {
			if (!(terms[i] instanceof Character)) {
				throw new RuntimeException("path term " + i);
			}
			char command = ((Character) terms[i]).charValue();
			boolean absolute = Character.isUpperCase(command);
			command = Character.toLowerCase(command);
			if (command == 'z') {
				path.closePath();
				xp = start_xp;
				yp = start_yp;
				prev_control_point = null;
				continue;
			}
			// a command applies to every following group of numbers until the next command
			for (int j = i + 1;;) {
				// Relative offsets are taken from the current point at the start of each group, so
				// repeated relative groups chain: after M10 10, "l5 0 5 5" draws to (15,10) and
				// then to (20,15).
				float offx = absolute ? 0 : xp;
				float offy = absolute ? 0 : yp;
				if (command == 'm') {
					// Only the first pair after m moves; later pairs are implicit line segments,
					// and the move also sets the point that z returns to.
					boolean moveTo = j == i + 1;
					float x = offx + ((Number) terms[j++]).floatValue();
					float y = offy + ((Number) terms[j++]).floatValue();
					if (moveTo) {
						path.moveTo(x, y);
						start_xp = x;
						start_yp = y;
					} else {
						path.lineTo(x, y);
					}
					xp = x;
					yp = y;
					prev_control_point = null;
				} else if (command == 'l') {
					float x = offx + ((Number) terms[j++]).floatValue();
					float y = offy + ((Number) terms[j++]).floatValue();
					path.lineTo(x, y);
					xp = x;
					yp = y;
					prev_control_point = null;
				} else if (command == 'q') {
					float x1 = offx + ((Number) terms[j++]).floatValue();
					float y1 = offy + ((Number) terms[j++]).floatValue();
					float x = offx + ((Number) terms[j++]).floatValue();
					float y = offy + ((Number) terms[j++]).floatValue();
					path.quadTo(x1, y1, x, y);
					xp = x;
					yp = y;
					prev_control_point = null;
				} else if (command == 'c') {
					float x1 = offx + ((Number) terms[j++]).floatValue();
					float y1 = offy + ((Number) terms[j++]).floatValue();
					float x2 = offx + ((Number) terms[j++]).floatValue();
					float y2 = offy + ((Number) terms[j++]).floatValue();
					float x = offx + ((Number) terms[j++]).floatValue();
					float y = offy + ((Number) terms[j++]).floatValue();
					path.curveTo(x1, y1, x2, y2, x, y);
					xp = x;
					yp = y;
					prev_control_point = new Point2D.Double(x2, y2);
				} else if (command == 's') {
					// The first control point mirrors the previous cubic's second one through the
					// current point, so control (8,-2) and current point (10,0) give (12,2);
					// without a directly preceding c or s it equals the current point.
					if (prev_control_point == null) {
						prev_control_point = new Point2D.Double(xp, yp);
					}
					float x1 = (float) (xp + (xp - prev_control_point.getX()));
					float y1 = (float) (yp + (yp - prev_control_point.getY()));
					float x2 = offx + ((Number) terms[j++]).floatValue();
					float y2 = offy + ((Number) terms[j++]).floatValue();
					float x = offx + ((Number) terms[j++]).floatValue();
					float y = offy + ((Number) terms[j++]).floatValue();
					path.curveTo(x1, y1, x2, y2, x, y);
					xp = x;
					yp = y;
					prev_control_point = new Point2D.Double(x2, y2);
				} else if (command == 'h') {
					float x = offx + ((Number) terms[j++]).floatValue();
					path.lineTo(x, yp);
					xp = x;
					prev_control_point = null;
				} else if (command == 'v') {
					float y = offy + ((Number) terms[j++]).floatValue();
					path.lineTo(xp, y);
					yp = y;
					prev_control_point = null;
				} else {
					throw new RuntimeException("Unsupported path command: " + terms[i]);
				}
				if (j == terms.length) {
					i = j - 1;
					break;
				}
				if (terms[j] instanceof Character) {
					i = j - 1;
					break;
				}
			}
		}
		return path;
	}

	/**
	 * Emits Double numbers and Character commands in order; whitespace and commas only end a
	 * number. e and E always extend a number as an exponent, so they are never commands, and
	 * characters not tested below, such as +, are dropped without ending a number.
	 */
	private static Object[] tokenizePath(String d) {
		List terms = new LinkedList();
		StringBuilder number = new StringBuilder();
		boolean hasDecimals = false;
		boolean hasExponent = false;
		for (int i = 0; i < d.length(); i++) {
			char c = d.charAt(i);
			boolean addToTerms = false;
			Character symbol = null;
			if (c == 'e' || c == 'E') {
				number.append(c);
				hasExponent = true;
			} else if (Character.isLetter(c)) {
				addToTerms = true;
				symbol = Character.valueOf(c);
			} else if (Character.isWhitespace(c) || c == ',') {
				addToTerms = true;
			} else if (Character.isDigit(c)) {
				number.append(c);
			} else if (c == '-') {
				// a minus starts a new number unless it belongs to an exponent
				if (number.length() > 0 && !hasExponent) {
					// So "1-2" gives 1 and -2, while in "1e-2" the minus is kept and the term is
					// 0.01.
					terms.add(Double.valueOf(number.toString()));
					number.delete(0, number.length());
					hasDecimals = false;
				}
				number.append(c);
			} else if (c == '.') {
				// a second decimal point starts a new number
				if (hasDecimals) {
					// So "0.5.5" gives 0.5 and 0.5.
					terms.add(Double.valueOf(number.toString()));
					number.delete(0, number.length());
					hasExponent = false;
					hasDecimals = false;
				}
				hasDecimals = true;
				number.append(c);
			}
			// A pending number is flushed before a letter is added, so "10L" gives 10 and then L.
			if (addToTerms && number.length() > 0) {
				terms.add(Double.valueOf(number.toString()));
				number.delete(0, number.length());
				hasDecimals = false;
				hasExponent = false;
			}
			if (symbol != null) {
				terms.add(symbol);
			}
		}
		if (number.length() > 0) {
			terms.add(Double.valueOf(number.toString()));
		}
		return terms.toArray();
	}
}
