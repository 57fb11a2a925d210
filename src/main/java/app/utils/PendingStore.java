/*
 * A static map shared by all callers. takeValue removes a value as it returns it, so each value is
 * taken at most once, and an absent key gives null.
 */
package app.utils;

import java.util.HashMap;
import java.util.Map;

public class PendingStore {
  
  public static String queryKey = "qb";
  
  public static String dcsKey = "dcs";

  public static String dragDispenserKey = "dragDispenser";
  
  final static Map pendingValues = new HashMap();
  
  public static Object takeValue(String key) {
    return pendingValues.remove(key);
  }
  
  public static boolean hasKey(String key) {
    return pendingValues.containsKey(key);
  }
  
}
