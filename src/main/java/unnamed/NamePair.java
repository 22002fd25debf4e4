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

	public String key;

	public String value;

	NamePair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("db");
	}

	public static void staticSuperCleaningRoutine() {

	}
}
