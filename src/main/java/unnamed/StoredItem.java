/*
 * Holds a keyed item whose timestamp comes from Clock.toTime, plus summary, size, a parts vector
 * and a tag vector.
 */
package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

public final class StoredItem {
  public String key;
  
  public long timestamp;
  
  public String summary;
  
  public int size;
  
  public Vector parts;
  
  /**
   * Tags start as an empty vector, whereas parts stays null until assigned.
   */
  public Vector tags = new Vector();
  
  static {
    CalraRel.classLoaded("m");
  }
  
  public StoredItem(String key, int time, byte kind) {
    this.key = key;
    this.timestamp = Clock.toTime(time);
  }
  
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("m");
  }
  
  public static void staticSuperCleaningRoutine() {}
}
