package appmain;

import java.util.List;

/**
 * Something with a name and a list of values.
 *
 */
public interface Named {
  /**
   * The name under which getValues holds this item's values.
   */
  String getName();
  /**
   * The values of this data field.
   */
  List getValues();
}
