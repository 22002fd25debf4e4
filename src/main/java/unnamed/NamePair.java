/*
 * Holds a label string paired with a value string, both set by the constructor and left public for
 * direct reading.
 */
package unnamed;

import calrarel.CalraRel;

final class NamePair {
	static {
		CalraRel.classLoaded("db");
	}

	public String label;

	public String value;

	NamePair(String label, String value) {
		this.label = label;
		this.value = value;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("db");
	}

	public static void staticSuperCleaningRoutine() {

	}
}
