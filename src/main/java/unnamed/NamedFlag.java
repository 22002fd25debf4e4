/*
 * Pairs a public name with a public on/off flag, both set by the constructor.
 */
package unnamed;

import calrarel.CalraRel;

final class NamedFlag {
  public String name;
  
  public boolean enabled = false;
  
  static {
    CalraRel.classLoaded("k");
  }
  
  NamedFlag(String name, boolean enabled) {
    this.name = name;
    this.enabled = enabled;
  }
  
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("k");
  }
  
  public static void staticSuperCleaningRoutine() {}
}
