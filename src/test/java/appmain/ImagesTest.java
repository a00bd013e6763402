/*
 * Tests the image helpers: drop shadows, wrapping and redrawing sources into ImageHolder, copying
 * and cloning by image type, property images, reading sizes and pixels, and the SVG subset. The
 * render helper parses SVG text and draws each top-level element through SvgParser onto a
 * transparent image, so pixel checks test fill, stroke, opacity and transforms. The last two tests
 * check that unsupported markup is rejected. They also check how transforms compose and how
 * relative path commands move the current point.
 */
package appmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Images, drop shadows and SVG.
 */
public class ImagesTest {
    /**
     * Fills the whole image red. The type parameter lets tests cover int ARGB, int RGB and 3-byte
     * BGR images.
     */
    static BufferedImage square(int type, int size) {
        BufferedImage image = new BufferedImage(size, size, type);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, size, size);
        g.dispose();
        return image;
    }

    static int alpha(BufferedImage image, int x, int y) {
        // The unsigned shift keeps only the top byte, which is the alpha value from 0 to 255.
        return image.getRGB(x, y) >>> 24;
    }

    @Test
    public void aShadowSurroundsAnOpaqueSquareAndLeavesItsInsideClear() {
        // With a value of 10, a 20-pixel square gives a 30 × 30 shadow. The centre at (15,15)
        // stays clear, alpha rises toward the square (x 4 is darker than x 1), and the shadow's
        // colour bits are black (0).
        BufferedImage shadow = ImageUtils.applyShadow(square(BufferedImage.TYPE_INT_ARGB, 20), 10).getImage();
        assertEquals(30, shadow.getWidth());
        assertEquals(30, shadow.getHeight());
        assertEquals(0, alpha(shadow, 15, 15));
        assertTrue(alpha(shadow, 4, 15) > alpha(shadow, 1, 15));
        assertTrue(alpha(shadow, 1, 15) > 0);
        assertEquals(0, shadow.getRGB(4, 15) & 0xFFFFFF);
        assertTrue(alpha(shadow, 26, 15) > 0);
    }

    @Test
    public void renderToImageWrapsABufferedImageAndRedrawsOtherSources() {
        BufferedImage image = square(BufferedImage.TYPE_INT_ARGB, 4);
        ImageHolder wrapped = ImageUtils.renderToImage(new ImageSource(image), true);
        // The wrapped holder shares the image's pixels. A change made after wrapping shows at
        // index 4 + 1, which is row 1 × width 4 plus column 1.
        image.setRGB(1, 1, 0xFF00FF00);
        assertEquals(0xFF00FF00, wrapped.pixels[4 + 1]);

        ImageHolder redrawn = ImageUtils.renderToImage(new ImageSourceApi() {
            public void draw(Graphics2D g) {
                g.setColor(Color.BLUE);
                g.fillRect(0, 0, 10, 4);
            }
            public int getWidth() {
                return 10;
            }
            public int getHeight() {
                return 4;
            }
            public float getScale() {
                return 0.5f;
            }
        }, true);
        // A source of 10 × 4 logical units at scale 0.5 is drawn into 5 × 2 pixels.
        assertEquals(5, redrawn.width);
        assertEquals(2, redrawn.height);
        assertEquals(0.5f, redrawn.scale, 0);
        assertEquals(0xFF0000FF, redrawn.pixels[0]);

        ImageHolder fromBytes = ImageHolder.fromImage(square(BufferedImage.TYPE_3BYTE_BGR, 3));
        // Index 8 is the last pixel of the 3 × 3 image (row 2 × 3 + column 2). It reads as opaque
        // ARGB red although the source has no alpha.
        assertEquals(0xFFFF0000, fromBytes.pixels[8]);
    }

    @Test
    public void cloneImageCopiesOrRedrawsByImageType() {
        BufferedImage argb = square(BufferedImage.TYPE_INT_ARGB, 3);
        BufferedImage argbCopy = ImageUtils.copyImage(argb);
        argb.setRGB(0, 0, 0);
        // The copy stays red after the source changes, so copyImage did not share pixels.
        assertEquals(0xFFFF0000, argbCopy.getRGB(0, 0));

        BufferedImage rgb = square(BufferedImage.TYPE_INT_RGB, 3);
        BufferedImage rgbClone = ImageUtils.copyImage(rgb);
        rgb.setRGB(0, 0, 0xFF00FF00);
        assertEquals(0xFFFF0000, rgbClone.getRGB(0, 0));

        // copyImage turns a 3-byte BGR image into int ARGB, while cloneImage with true keeps the
        // source type.
        assertEquals(BufferedImage.TYPE_INT_ARGB, ImageUtils.copyImage(square(BufferedImage.TYPE_3BYTE_BGR, 3)).getType());
        assertEquals(BufferedImage.TYPE_3BYTE_BGR, ImageUtils.cloneImage(square(BufferedImage.TYPE_3BYTE_BGR, 3), true).getType());
    }

    @Test
    public void aPropertyImageListsThePropertiesSetOnIt() {
        PropertyImage image = new PropertyImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        // A new image has an empty array of property names, not null.
        assertEquals(0, image.getPropertyNames().length);
        image.setProperty("dpi", 144);
        image.setProperty("author", "me");
        assertEquals(Set.of("dpi", "author"), Set.of(image.getPropertyNames()));
    }

    @Test
    public void imagesAndTheirSizesAreReadIncludingSvg() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(square(BufferedImage.TYPE_INT_ARGB, 7), "png", png);
        assertEquals(new Dimension(7, 7), ImageUtils.readDimension("png", new ByteArrayInputStream(png.toByteArray())));
        assertEquals(0xFFFF0000, ImageUtils.readImage("png", new ByteArrayInputStream(png.toByteArray())).getRGB(3, 3));

        // Needs an /icon.svg resource of 24 × 16 on the test classpath.
        assertEquals(new Dimension(24, 16), ImageUtils.loadDimension("svg", "/icon.svg"));
        try {
            // A resource that cannot be found raises ImageLoadException.
            ImageUtils.loadImage("png", "/missing.png");
            fail();
        } catch (ImageLoadException expected) {
        }
    }

    /**
     * Each node is built with a null parent, and the attributes of the root svg element are not
     * read, so only the children's own attributes and transforms apply.
     */
    static BufferedImage render(String svg, int width, int height) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(svg.getBytes("UTF-8"))).getDocumentElement();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) {
                SvgParser.createNode(null, (Element) children.item(i)).render(g);
            }
        }
        g.dispose();
        return image;
    }

    @Test
    public void pathsAndPolygonsRenderWithFillStrokeAndComposedOpacity() throws Exception {
        BufferedImage image = render("<svg><g opacity='0.5' transform='translate(10 0)'>"
            + "<path d='M0 0 h8 v8 h-8 z' fill='#f00' opacity='0.5'/></g>"
            + "<polygon points='0,0 8,0 8,8 0,8' fill='#00f' stroke='#0f0' stroke-width='2'/></svg>", 20, 10);
        // The path covers 0–8 and is moved 10 to the right, so it spans 10–18 and contains (14,4).
        // The two opacities compose to 0.5 × 0.5 = 0.25, which gives alpha 255 × 0.25 ≈ 64, within
        // 1.
        assertEquals(0xFF0000, image.getRGB(14, 4) & 0xFFFFFF);
        assertEquals(64, alpha(image, 14, 4), 1);
        // (4,4) is inside the polygon's blue fill. A 2-wide stroke on the edge at x 8 covers 7–9,
        // so (8,4) is green. (9,9) lies beyond the stroke's outer edge and stays clear.
        assertEquals(0xFF0000FF, image.getRGB(4, 4));
        assertEquals(0xFF00FF00, image.getRGB(8, 4));
        assertEquals(0, alpha(image, 9, 9));
    }

    @Test
    public void unsupportedElementsAndAttributesAreRejected() {
        // Each document has a width and height, so reading the size succeeds and the failure comes
        // from building the nodes. A circle element, a class attribute and an unknown
        // stroke-linecap must each fail with a message that starts with "Unsupported" or
        // "Unparsed".
        for (String svg : new String[] {"<svg width='1' height='1'><circle r='1'/></svg>",
                "<svg width='1' height='1'><path d='M0 0' class='x'/></svg>",
                "<svg width='1' height='1'><path d='M0 0' stroke-linecap='wide'/></svg>"}) {
            try (InputStream in = new ByteArrayInputStream(svg.getBytes())) {
                new SVGImage(in);
                fail(svg);
            } catch (Exception expected) {
                assertTrue(expected.getMessage(), expected.getMessage().startsWith("Unsupported") || expected.getMessage().startsWith("Unparsed"));
            }
        }
    }

    /**
     * The timeout fails the test if the parser does not return, for example on the unclosed
     * transform.
     */
    @Test(timeout = 10000)
    public void transformsApplyRightToLeftAndLowercaseCommandsAreRelative() {
        // The rightmost transform applies first: (1,0) scaled by 2 is (2,0), and translated by 10
        // it becomes (12,0). scale(2) with one value scales both axes, so (1,1) becomes (2,2) and
        // then (12,2).
        assertEquals(new Point2D.Double(12, 0), SvgParser.parseTransform("translate(10 0) scale(2 2)").transform(new Point2D.Double(1, 0), null));
        assertEquals(new Point2D.Double(12, 2), SvgParser.parseTransform("translate(10 0) scale(2)").transform(new Point2D.Double(1, 1), null));
        try {
            SvgParser.parseTransform("scale(2");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // The second l pair repeats the relative line, so the points are (1,1), (2,1) and (3,1).
        // v3 moves to (3,4) and H1 to (1,4), which gives bounds x 1–3 and y 1–4.
        assertEquals(new Rectangle2D.Float(1, 1, 2, 3), SvgParser.parsePathData("M1 1 l 1 0 1 0 v3 H1 z", 1).getBounds2D());
        // The relative m2 2 moves from (10,10) to (12,12). In Path2D a move replaces the move
        // before it, so (10,10) adds no point, and the lines to (14,12) and (14,14) give bounds
        // 12–14.
        assertEquals(new Rectangle2D.Float(12, 12, 2, 2), SvgParser.parsePathData("m10 10 m2 2 l2 0 0 2", 1).getBounds2D());
    }
}
