/*
 * Holds a slot number with a position and a size; the constructor sets slot and position, while
 * sizeX and sizeY stay 0 until callers assign them.
 */
package unnamed;

import calrarel.CalraRel;

public final class DivBox {
	public int slot;
	public int sizeX;
	public int sizeY;
	public int posX;
	public int posY;

	DivBox(int slot, int posX, int posY) {
		this.slot = -1;
		this.slot = slot;
		this.posX = posX;
		this.posY = posY;
	}

	static {
		CalraRel.classLoaded("fz");
	}

		//CalraRel
	public static void staticClinitSuperClone() { CalraRel.classLoaded("fz"); };
	public static void staticSuperCleaningRoutine() { }
}
