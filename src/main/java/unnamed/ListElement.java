/*
 * Holds the text, style and index attributes of one list entry, filled either through a
 * constructor or through setProperty, which maps numeric property ids to fields and parses the
 * numeric ones from strings. Every constructor starts startIndex and endIndex at -1 before any
 * value is applied, and adjustCount moves count up or down by one.
 */
package unnamed;

import calrarel.CalraRel;

public final class ListElement {
	public String alternateText;
	public String tag;
	public String value;
	public String title;
	public String type;
	public String url;
	public String text;
	public byte style;
	public byte weight;
	public byte align;
	public byte color;
	public String label;
	public String hint;
	public byte format;
	public byte level;
	public int count;
	public int kind;
	public int startIndex;
	public int endIndex;
	public boolean checked;
	public byte flags;
	public String note;

	static {
		CalraRel.classLoaded("gv");
	}

	public ListElement() {
		this.startIndex = -1;
		this.endIndex = -1;
	}

	/**
	 * Builds a kind 1 entry from a label, a level and an endIndex. Level is narrowed to a byte, so
	 * values outside -128..127 wrap; for example, 200 becomes -56.
	 */
	public ListElement(String label, int level, int endIndex, int unusedArg) {
		this.startIndex = -1;
		this.endIndex = -1;
		this.kind = 1;
		this.label = label;
		this.endIndex = endIndex;
		this.level = (byte) level;
		this.flags = 0;
	}

	/**
	 * Builds a kind 0 entry that holds alternate text and an endIndex, with count starting at 0.
	 */
	public ListElement(String alternateText, int endIndex, boolean checked, int unusedArg) {
		this.startIndex = -1;
		this.endIndex = -1;
		this.kind = 0;
		this.alternateText = alternateText;
		this.checked = false;
		this.endIndex = endIndex;
		this.count = 0;
	}

	/**
	 * Stores one property by numeric id, and ids not listed are ignored. Numeric ids go through
	 * Integer.parseInt, so non-numeric text throws NumberFormatException and leaves the field
	 * unchanged. Byte fields keep only the low 8 bits; for example, "300" stores 44.
	 */
	public final void setProperty(int propertyId, String propertyValue) {
		switch (propertyId) {
		case 1:
			this.title = propertyValue;
			return;
		case 2:
			this.text = propertyValue;
			return;
		case 4:
			this.label = propertyValue;
			return;
		case 53:
			this.startIndex = Integer.parseInt(propertyValue);
			return;
		case 54:
			this.endIndex = Integer.parseInt(propertyValue);
			return;
		case 55:
			this.alternateText = propertyValue;
			return;
		case 57:
			this.hint = propertyValue;
			return;
		case 58:
			this.format = (byte) Integer.parseInt(propertyValue);
			return;
		case 59:
			this.url = propertyValue;
			return;
		case 60:
			this.align = (byte) Integer.parseInt(propertyValue);
			return;
		case 69:
			this.level = (byte) Integer.parseInt(propertyValue);
			return;
		case 70:
			this.flags = (byte) Integer.parseInt(propertyValue);
			return;
		case 75:
			this.value = propertyValue;
			return;
		case 76:
			this.weight = (byte) Integer.parseInt(propertyValue);
			return;
		case 77:
			this.type = propertyValue;
			return;
		case 78:
			this.color = (byte) Integer.parseInt(propertyValue);
			return;
		case 79:
			this.tag = propertyValue;
			return;
		case 80:
			this.style = (byte) Integer.parseInt(propertyValue);
			return;
		case 90:
			this.note = propertyValue;
		default:
		}
	}

	/**
	 * Direction 0 increments count and any other value decrements it. Count has no bounds, so it
	 * can go negative.
	 */
	public final void adjustCount(int direction, int unusedArg) {
		if (direction == 0) {
			++this.count;
		} else {
			--this.count;
		}

	}

	public static void staticSuperCleaningRoutine() {
	}

	/**
	 * Repeats the class-load notification made by the static initializer.
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("gv");
	}
}
