/*
 * Callback that takes a value string together with a string of attributes.
 */
package appmain;

public interface StringPairConsumer {
    void accept(String value, String attributes);
}
