/*
 * Name and value pair of strings with getters only; the one-argument constructor takes its name
 * from DefaultKeys.DEFAULT.
 */
package t3.eldanex.gui.aggregation;

public class NamedValue {
  private String name, value;

  NamedValue(String name, String value) {
    this.name = name;
    this.value = value;
  }

  NamedValue(String value) {
    this(DefaultKeys.DEFAULT.toString(), value);
  }

  public String getName() {
    return name;
  }

  static String defaultName() {
    return "default";
  }

  public String getValue() {
    return value;
  }
}
