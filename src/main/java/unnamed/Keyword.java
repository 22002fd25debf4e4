/*
 * Pairs a keyword's text with an enabled flag; both load hooks make the same CalraRel.classLoaded
 * call.
 */
package unnamed;

import calrarel.CalraRel;

final class Keyword {
	public String text;

	public boolean enabled = false;

	static {
		CalraRel.classLoaded("by");
	}

	Keyword(String text, boolean enabled) {
		this.text = text;
		this.enabled = enabled;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("by");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
