/*
 * Pairs an index with a MenuEntry and a selected flag; the flag's accessors are synchronized, so
 * reads and writes from different threads go through the object's lock.
 */
package unnamed;

import calrarel.CalraRel;

public final class g {
	public int index;
	public MenuEntry item;
	private boolean selected = false;

	public g(int i, MenuEntry me) {
		this.index = i;
		this.item = me;
	}

	public final synchronized boolean getSelected() {
		return this.selected;
	}

	public final synchronized void setSelected(boolean selected) {
		this.selected = selected;
	}

	static {
		CalraRel.classLoaded("g");
	}

		//CalraRel
	public static void staticClinitSuperClone() { CalraRel.classLoaded("g"); };
	public static void staticSuperCleaningRoutine() { }
}
