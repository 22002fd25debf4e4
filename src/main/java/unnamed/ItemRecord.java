/*
 * Plain mutable record: most public fields are filled either by one of the two constructors or one
 * at a time through setAttribute with a numeric attribute id. adjustDepth moves depth up or down
 * by one.
 */
package unnamed;

import calrarel.CalraRel;

public final class ItemRecord
{
	public String title;
	public String detail;
	public String value;
	public byte type;
	public byte mode;
	public int depth;
	public String name;
	/**
	 * sequence and index start at -1, so "never set" can be told apart from a real 0.
	 */
	public int sequence = -1;
	public String content;
	public int index = -1;
	public String summary;
	public byte priority;
	public String caption;
	public String url;
	public byte status;
	public byte kind;
	public String label;
	public int style;
	public String text;
	public boolean enabled;
	public byte flags;
	public byte level;

	static {
		CalraRel.classLoaded("r");
	}

	/**
	 * Builds a style-1 record. The priority argument is narrowed into the byte type, so 300
	 * becomes 44, and the type argument is stored in index.
	 */
	public ItemRecord (String title, int priority, int type, int voice) {
		this.style = 1;
		this.title = title;
		this.index = type;
		this.type = (byte) priority;
		this.mode = 0;
	}

	/**
	 * Builds a style-0 record: text goes to content and sequence to index, with enabled false and
	 * depth 0.
	 */
	public ItemRecord (String text, int sequence, boolean mode, int depth_dif) {
		this.style = 0;
		this.content = text;
		this.enabled = false;
		this.index = sequence;
		this.depth = 0;
	}

	public ItemRecord() {
		
	}

	/**
	 * Unknown ids fall through and change nothing. Numeric ids go through Integer.parseInt, which
	 * throws NumberFormatException on text such as "" and leaves the field unchanged. Byte fields
	 * keep only the low eight bits, so "200" stores -56.
	 */
	public final void setAttribute (int id, String value) {
		switch (id) {

			case 4: {
				this.title = value;
				break;
			}

			case 90: {
				this.text = value;
				break;
			}

			case 77:{
				this.caption = value;
				break;
			}
			case 2: {
				this.label = value;
				break;
			}

			case 79: {
				this.url = value;
				break;
			}

			case 75: {
				this.summary = value;
				break;
			}

			case 55: {
				this.content = value;
				break;
			}

			case 1: {
				this.detail = value;
				break;
			}

			case 59: {
				this.name = value;
				break;
			}

			case 70: {
				this.mode = (byte) Integer.parseInt (value);
				break;
			}

			case 57: {
				this.value = value;
				break;
			}

			case 58: {
				this.priority = (byte) Integer.parseInt (value);
				break;
			}

			case 60: {
				this.status = (byte) Integer.parseInt (value);
				break;
			}

			case 80: {
				this.level = (byte) Integer.parseInt (value);
				break;
			}

			case 69: {
				this.type = (byte) Integer.parseInt (value);
				break;
			}

			case 53: {
				this.sequence = Integer.parseInt(value);
				break;
			}

			case 54: {
				this.index = Integer.parseInt(value);
				break;
			}

			case 76:{
				this.kind = (byte)Integer.parseInt (value);
				break;
			}
			case 78: {
				this.flags = (byte) Integer.parseInt(value);
				break;
			}
		}
	}

	/**
	 * adj 0 adds one to depth and any other value subtracts one. There is no floor, so depth can
	 * go below 0.
	 */
	public final void adjustDepth (int adj,int depth_dif) {
		if (adj == 0) {
			this.depth++;
		} else {
			this.depth--;
		}
	}
	/**
	 * Repeats the static initializer's call so the class can be set up again; the cleanup routine
	 * here does nothing.
	 */
	public static void staticClinitSuperClone(){CalraRel.classLoaded("r");
		}public static void staticSuperCleaningRoutine(){
	}
}
