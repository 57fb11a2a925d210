/*
 * Holds one unit's map, number and open and tab-selected flags, and converts them to and from a
 * map under the keys unitMap, unitNumber, isUnitOpen and isTabSelected.
 */
package t3.eldanex.gui.intellishell.dialog;

import java.util.HashMap;
import java.util.Map;

// Map-serializable state of a unit
class UnitState {
  Map unitMap;
  int unitNumber;
  boolean unitOpen;
  boolean tabSelected;

  public UnitState(Map map, int unitNumber, boolean unitOpen, boolean tabSelected) {
    this.unitMap = map;
    this.unitNumber = unitNumber;
    this.unitOpen = unitOpen;
    this.tabSelected = tabSelected;
  }

  public Map toMap() {
    Map map = new HashMap();
    map.put("unitMap", unitMap);
    map.put("unitNumber", unitNumber);
    map.put("isUnitOpen", unitOpen);
    map.put("isTabSelected", tabSelected);
    return map;
  }

  /**
   * Expects all four keys: a missing number or flag fails on unboxing with NullPointerException,
   * and a value of the wrong type throws ClassCastException.
   */
  public static UnitState fromMap(Map map) {
    Map innerMap = (Map) map.get("unitMap");
    int number = (Integer) map.get("unitNumber");
    boolean open = (Boolean) map.get("isUnitOpen");
    boolean selected = (Boolean) map.get("isTabSelected");

    return new UnitState(innerMap, number, open, selected);
  }
}
