package unnamed;

import calrarel.CalraRel;

public final class ga {
	public int id;
	public String text;
	public int kind;
	public int length;

	/**
	 * kind and length are not set here and start at 0.
	 */
	public ga(int id, String text) {
		this.id = id;
		this.text = text;
	}

	static {
		CalraRel.classLoaded("ga");
	}

		//CalraRel
	public static void staticClinitSuperClone() { CalraRel.classLoaded("ga"); };
	public static void staticSuperCleaningRoutine() { }
}
