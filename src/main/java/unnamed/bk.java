/*
 * Pairs a numeric code with a label; flags and extra are not set by the constructor and start at
 * 0.
 */
package unnamed;

import calrarel.CalraRel;

public final class bk
{
  public int code;
  public String label;
  public int flags;
  public int extra;

  static
  {
    CalraRel.classLoaded("bk");
  }

  public bk(int code, String label)
  {
    this.code = code;
    this.label = label;
  }

  public static void staticSuperCleaningRoutine() {}

  public static void staticClinitSuperClone()
  {
    CalraRel.classLoaded("bk");
  }
}
