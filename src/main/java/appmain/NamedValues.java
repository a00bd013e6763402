package appmain;

import java.util.List;

/**
 * A name with a list of values, a tag and a flag.
 */
class NamedValues implements Named {
  
  /**
   * Keeps the given list itself, so later changes to it show through getValues. tag and flag have
   * no accessors here.
   */
  NamedValues(String name, List values, String tag, boolean flag) {
    this.name = name;
    this.values = values;
    this.tag = tag;
    this.flag = flag;
  }

  final String name;
  public String getName() { return name; }

  final List values;
  public List getValues() { return values; }

  final String tag;

  final boolean flag;
}
