/*
 * Maps one value to another, such as a file name key or a screen configuration.
 */
package appmain;

public interface KeyMapper {
   Object map(Object obj);
}
