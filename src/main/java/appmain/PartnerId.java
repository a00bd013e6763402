package appmain;

/**
 * Sets a partner to use across the entire app.  Once set, the partner id must not change.
 */
public class PartnerId {
    private static String partnerId;

    public static String getPartnerId() {
        return PartnerId.partnerId;
    }

    public static void setPartnerId(String partnerId) {
        // Setting the same id again, or setting any id while none is set, is allowed; only a
        // change throws.
        if (getPartnerId() != null && !getPartnerId().equals(partnerId)) {
            throw new IllegalStateException("Can't use partner id.");
        }
        PartnerId.partnerId = partnerId;
    }
}
