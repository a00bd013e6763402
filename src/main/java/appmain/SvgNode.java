/*
 * Builds a drawable tree from SVG DOM elements. Each node turns its presentation attributes into
 * typed values (transforms, colors, floats, stroke constants, a Path2D shape) through SvgParser,
 * and an attribute or value it does not handle aborts construction with an exception. findProperty
 * looks a key up on the node and, by default, on its ancestors, so fill, stroke and stroke style
 * are inherited, while render reads transform, opacity and shape from the node alone. render draws
 * a node's fill, then its stroke, then its children on a derived Graphics2D, so transforms
 * accumulate down the tree.
 */
package appmain;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SvgNode {

	/**
	 * Keyed by the strings used below; an absent attribute is stored as a null value, which
	 * findProperty treats the same as a missing key.
	 */
	protected final Map properties = new HashMap();

	protected List children = new LinkedList();

	protected SvgNode parent;

	protected String tagName;

	/**
	 * Copies the property map entry by entry, sharing its value objects, but rebuilds every child
	 * through copy() and points each new child's parent at this node; parent itself stays null, so
	 * the copy starts a new root.
	 */
	SvgNode(SvgNode prototype) {
		properties.putAll(prototype.properties);
		for (Iterator i = prototype.children.iterator(); i.hasNext();) {
			SvgNode p = (SvgNode) i.next();
			SvgNode child = p.copy();
			child.parent = this;
			children.add(child);
		}
		tagName = prototype.tagName;
	}

	SvgNode(SvgNode parent, Element element) {
		this.parent = parent;
		tagName = element.getTagName();
		Map attributes = new HashMap();
		NamedNodeMap attrNodes = element.getAttributes();
		for (int i = 0; i < attrNodes.getLength(); i++) {
			Node node = attrNodes.item(i);
			attributes.put(node.getNodeName(), node.getNodeValue());
		}

		// Only nonzero and evenodd are known; without the attribute the key stays unset, so the
		// winding-rule lookup below falls back to an ancestor's rule or to nonzero.
		String fillRule = (String) attributes.remove("fill-rule");
		if ("nonzero".equals(fillRule)) {
			properties.put("winding-rule", Integer.valueOf(Path2D.WIND_NON_ZERO));
		} else if ("evenodd".equals(fillRule)) {
			properties.put("winding-rule", Integer.valueOf(Path2D.WIND_EVEN_ODD));
		} else if (fillRule != null) {
			throw new RuntimeException("Unsupported fill-rule: " + fillRule);
		}

		properties.put("transform", SvgParser.parseTransform((String) attributes.remove("transform")));
		// parseColor returns null for a missing value, an empty string or none, and a null entry
		// lets findProperty fall through to an ancestor's color.
		properties.put("fill-color", SvgParser.parseColor((String) attributes.remove("fill")));
		properties.put("stroke-color", SvgParser.parseColor((String) attributes.remove("stroke")));
		properties.put("stroke-width", SvgParser.parseFloatOrNull((String) attributes.remove("stroke-width")));
		properties.put("opacity", SvgParser.parseFloatOrNull((String) attributes.remove("opacity")));
		properties.put("stroke-dash-array", SvgParser.parseFloatArray((String) attributes.remove("stroke-dasharray")));
		properties.put("id", attributes.remove("id"));
		String cap = (String) attributes.remove("stroke-linecap");
		if ("butt".equals(cap)) {
			properties.put("stroke-cap", Integer.valueOf(BasicStroke.CAP_BUTT));
		} else if ("round".equals(cap)) {
			properties.put("stroke-cap", Integer.valueOf(BasicStroke.CAP_ROUND));
		} else if ("square".equals(cap)) {
			properties.put("stroke-cap", Integer.valueOf(BasicStroke.CAP_SQUARE));
		} else if (cap != null) {
			throw new RuntimeException("Unsupported stroke-linecap: " + cap);
		}
		String joinType = (String) attributes.remove("stroke-linejoin");
		if ("bevel".equals(joinType)) {
			properties.put("stroke-join", Integer.valueOf(BasicStroke.JOIN_BEVEL));
		} else if ("miter".equals(joinType)) {
			properties.put("stroke-join", Integer.valueOf(BasicStroke.JOIN_MITER));
		} else if ("round".equals(joinType)) {
			properties.put("stroke-join", Integer.valueOf(BasicStroke.JOIN_ROUND));
		} else if (joinType != null) {
			throw new RuntimeException("Unsupported stroke-linejoin: " + joinType);
		}
		// Children are only created at the end of their parent's constructor, so the parent's
		// properties are already complete here; a g with fill-rule evenodd makes a child path
		// without its own fill-rule use WIND_EVEN_ODD.
		int windingRule = ((Integer) findProperty("winding-rule", Integer.valueOf(Path2D.WIND_NON_ZERO))).intValue();
		String d = (String) attributes.remove("d");
		String points = (String) attributes.remove("points");
		if (d != null) {
			if (points != null) {
				throw new IllegalArgumentException("both \"d\" and \"points\" are defined");
			}
			properties.put("shape", SvgParser.parsePathData(d, windingRule));
		} else if (points != null) {
			properties.put("shape", SvgParser.parsePoints(points, windingRule));
		}
		// Every handled attribute is removed above, so supporting a new attribute needs a remove
		// here too or the element is rejected.
		if (!attributes.isEmpty()) {
			throw new RuntimeException(
					"Unparsed attributes for " + getClass().getSimpleName() + ": " + attributes.keySet());
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element) {
				Element child = (Element) children.item(i);
				this.children.add(SvgParser.createNode(this, child));
			}
		}
	}

	public Object findProperty(String name, Object defaultValue) {
		return findProperty(name, defaultValue, true);
	}

	public Object findProperty(String name, Object defaultValue, boolean includeAncestors) {
		for (SvgNode currentNode = this; currentNode != null;) {
			Object result = currentNode.properties.get(name);
			if (result != null) {
				return result;
			}
			currentNode = includeAncestors ? currentNode.parent : null;
		}
		return defaultValue;
	}

	public void render(Graphics2D g) {
		// Works on a copy so the transform, hints and alpha set below do not leak to the caller or
		// to siblings; children receive this copy, so a child's transform is applied on top of its
		// ancestors'.
		g = (Graphics2D) g.create();
		AffineTransform transform = (AffineTransform) findProperty("transform", null, false);
		if (transform != null) {
			g.transform(transform);
		}

		Number opacity = (Number) findProperty("opacity", Float.valueOf(1.0F), false);
		if (opacity != null) {
			Compositing.setAlpha(g, opacity.floatValue());
		}
		renderShape(g);
		for (Iterator i = children.iterator(); i.hasNext();) {
			SvgNode child = (SvgNode) i.next();
			child.render(g);
		}
		g.dispose();
	}

	protected void renderShape(Graphics2D g) {
		Shape shape = (Shape) findProperty("shape", null, false);
		if (shape == null) {
			return;
		}
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		Color fillColor = (Color) findProperty("fill-color", null);
		if (fillColor != null && fillColor.getAlpha() > 0) {
			g.setPaint(fillColor);
			g.fill(shape);
		}
		Color strokeColor = (Color) findProperty("stroke-color", null);
		if (strokeColor != null && strokeColor.getAlpha() > 0) {
			g.setPaint(strokeColor);
			g.setStroke(createStroke());
			g.draw(shape);
		}
	}

	/**
	 * All stroke settings are inherited; unset ones default to width 1, butt caps, miter joins and
	 * a null dash array.
	 */
	private BasicStroke createStroke() {
		float width = ((Float) findProperty("stroke-width", Float.valueOf(1.0F))).floatValue();
		int cap = ((Integer) findProperty("stroke-cap", Integer.valueOf(BasicStroke.CAP_BUTT))).intValue();
		int join = ((Integer) findProperty("stroke-join", Integer.valueOf(BasicStroke.JOIN_MITER))).intValue();
		float[] dashes = (float[]) findProperty("stroke-dash-array", null);

		float miterLimit = 10.0F;
		float dash_phase = 0.0F;
		return new BasicStroke(width, cap, join, miterLimit, dashes, dash_phase);
	}

	public SvgNode copy() {
		return new SvgNode(this);
	}

	@Override
	public Object clone() {
		return copy();
	}
}
