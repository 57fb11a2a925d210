/*
 * Mutable holder pairing a name string with a value string.
 */
package app.utils.connman;

class NameValuePair {
  public NameValuePair(String name, String value) {
    this.name = name;
    this.value = value;
  }
  
  public String name;
  public String value;
}
