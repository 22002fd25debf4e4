/*
 * Carries the fields of one of two record shapes, told apart by kind. The constructor taking code,
 * body, priority and subtitle sets kind to 2, and the one taking mode, title, target, extra, count
 * and timeout sets kind to 1. The empty constructor leaves kind and count at 0.
 */
package unnamed;

import calrarel.CalraRel;

public final class MessageRecord2 {
	static {
		CalraRel.classLoaded("dd");
	}

	public int count = 0;

	public byte kind;

	public byte code;

	public String subtitle;

	public String extra;

	public byte priority;

	public byte mode;

	public String body;

	public String target;

	public short timeout;

	public String title;

	public MessageRecord2() {

	}

	public MessageRecord2(byte kind, byte code, String body, byte priority,
			String subtitle) {
		this.kind = 2;
		this.code = code;
		this.body = body;
		this.priority = priority;
		this.subtitle = subtitle;
	}

	public MessageRecord2(byte kind, byte mode, String title, String target,
			String extra, int count, short timeout) {
		this.kind = 1;
		this.mode = mode;
		this.title = title;
		this.target = target;
		this.extra = extra;
		this.count = count;
		this.timeout = timeout;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("dd");
	}

	public static void staticSuperCleaningRoutine() {

	}
}
