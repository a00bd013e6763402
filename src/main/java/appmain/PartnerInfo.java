package appmain;

import java.net.URI;
import java.util.Properties;

/**
 * The partner this launcher runs for: the setting "partner", or the link's p, else the host of its
 * jar host jh. The id names the data and temp folders, so only a plain name is verified.
 */
public class PartnerInfo {
    static final String KEY = "partner";
    private final String id;

    public PartnerInfo(Properties properties) {
        id = properties.getProperty(KEY);
    }

    public PartnerInfo(String jarHost, String partner) {
        String host = null;
        if (jarHost != null) {
            try {
                host = new URI(jarHost).getHost();
            } catch (Exception e) {
                Log.log("Failed to read host from: " + jarHost, e);
            }
        }
        id = partner != null ? partner : host;
    }

    public String getId() {
        return id;
    }

    public void apply(Properties properties) {
        properties.setProperty(KEY, id);
    }

    /**
     * A plain name: letters, digits, '.', '_' and '-', not starting with a dot.
     */
    public boolean isVerified() {
        return id != null && id.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*");
    }
}
