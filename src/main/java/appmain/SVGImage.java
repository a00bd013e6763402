package appmain;

import java.awt.Dimension;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An SVG document's size, from its svg element, once its nodes are built through SvgParser.
 */
public class SVGImage {
    private final Dimension size;

    public SVGImage(InputStream in) {
        Element svg;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            svg = factory.newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to parse SVG.", e);
        }
        if (!"svg".equals(svg.getTagName())) {
            throw new IllegalArgumentException("Not an svg element: " + svg.getTagName());
        }
        size = readSize(svg);
        NodeList children = svg.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) {
                // built to fail as SvgNode does on what it does not support
                SvgParser.createNode(null, (Element) children.item(i));
            }
        }
    }

    /**
     * The width and height attributes (a "px" unit is allowed), else the viewBox's.
     */
    private static Dimension readSize(Element svg) {
        String width = svg.getAttribute("width").replace("px", "");
        String height = svg.getAttribute("height").replace("px", "");
        if (width.isEmpty() || height.isEmpty()) {
            String[] box = svg.getAttribute("viewBox").trim().split("[\\s,]+");
            if (box.length != 4) {
                throw new IllegalArgumentException("SVG has no size.");
            }
            width = box[2];
            height = box[3];
        }
        return new Dimension(Math.round(Float.parseFloat(width)), Math.round(Float.parseFloat(height)));
    }

    public Dimension getSize() {
        return size;
    }
}
