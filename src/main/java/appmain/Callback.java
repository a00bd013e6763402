/*
 * A single action taking no arguments and returning no result.
 */
package appmain;

public interface Callback {
  void call();
}
