package appmain;

import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Extension of BufferedImage to allow actual metadata to be associated
 * even though that isn't supported in the metadata structure used during
 * writing.
 */
public class PropertyImage extends BufferedImage {
    /**
     * This map stays null until the first setProperty call, and its entries take precedence over
     * the superclass properties.
     */
    Map properties = null;

    public PropertyImage(int width, int height, int imageType) {
        super(width, height, imageType);
    }

    public synchronized Object getProperty(String key, ImageObserver observer) {
        if (properties != null) {
            Object v = properties.get(key);
            // A null stored value falls through to the superclass lookup.
            if (v != null)
                return v;
        }
        return super.getProperty(key, observer);
    }

    public synchronized Object getProperty(String key) {
        if (properties != null) {
            Object v = properties.get(key);
            if (v != null)
                return v;
        }
        return super.getProperty(key);
    }

    public synchronized String[] getPropertyNames() {
        // LinkedHashSet lists the superclass names first and drops any duplicate names.
        Collection names = new LinkedHashSet();
        // A BufferedImage made without a properties table has no names of its own (null).
        String[] superNames = super.getPropertyNames();
        if (superNames != null)
            names.addAll(Arrays.asList(superNames));
        if (properties != null) {
            names.addAll(properties.keySet());
        }

        return (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * This is synchronized like the getters, so the lazy map creation and the reads see one
     * consistent map.
     */
    public synchronized void setProperty(String name, Object value) {
        if (properties == null)
            properties = new HashMap();
        properties.put(name, value);
    }
}
