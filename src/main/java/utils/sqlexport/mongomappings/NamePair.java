/*
 * Holds a pair of names, one for a key and one for a value.
 */
package utils.sqlexport.mongomappings;

class NamePair {
   String keyName;
   String valueName;

   public NamePair(String keyName, String valueName) {
      this.keyName = keyName;
      this.valueName = valueName;
   }
}
