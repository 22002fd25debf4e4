package unnamed;

import calrarel.CalraRel;

public final class TextPiece {
	public int kind;
	public String text;
	public int x;
	public int y;

	/**
	 * x and y are not set here and start at 0.
	 */
	public TextPiece(int kind, String text) {
		this.kind = kind;
		this.text = text;
	}

	static {
		CalraRel.classLoaded("ga");
	}

		//CalraRel
	public static void staticClinitSuperClone() { CalraRel.classLoaded("ga"); };
	public static void staticSuperCleaningRoutine() { }
}
