/*
 * Test that accepts or rejects a single string value by returning a boolean.
 */
package appmain;

public interface StringPredicate {
    boolean matches(String value);
}
