/*
 * Supplier that returns an object from get, taking no arguments.
 */
package appmain;

public interface ValueProvider {
    Object get();
}
