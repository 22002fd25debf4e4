/*
 * Holds a kind code and two points. The constructor sets only the kind and the first point, so x2
 * and y2 stay 0 until assigned.
 */
package unnamed;

import calrarel.CalraRel;

public final class bj
{
  public int x1;
  public int y1;
  public int x2;
  public int y2;
  public int kind = -1;

  static
  {
    CalraRel.classLoaded("bj");
  }

  bj(int kind, int x1, int y1)
  {
    this.kind = kind;
    this.x1 = x1;
    this.y1 = y1;
  }

  public static void staticSuperCleaningRoutine() {}

  public static void staticClinitSuperClone()
  {
    CalraRel.classLoaded("bj");
  }
}
