/*
 * Holds one item whose fields are set either by one of two constructors or one at a time by
 * setAttribute from numeric attribute codes. setAttribute copies string attributes directly and
 * parses numeric ones, and adjustCount keeps a running count.
 */
package unnamed;

import calrarel.CalraRel;

// item whose fields are filled in from numbered attributes
public final class ListItem {
    public String key;
    public String value;
    public String altText;
    public String ref;
    public int type;
    public byte mode, level, state;
    public String title, label, hint;
    public String actionUrl, iconName, extra;
    public int index = -1, parentIndex = -1;
    public boolean enabled;
    public byte kind, style, align, flags;

    static {
        CalraRel.classLoaded("cf");
    }

    /**
     * Builds a type 1 item with a title, a parent index and a level, with state cleared; level
     * keeps only the low 8 bits of base.
     */
    public ListItem(String k, int base, int m, int flag) {
        type = 1;
        title = k;
        this.parentIndex = m;
        this.level = (byte) base;
        state = 0;
    }

    /**
     * Builds a type 0 item with a label and a parent index, disabled and with a count of zero.
     */
    public ListItem(String inc, int m, boolean flag, int unused) {
        type = 0;
        label = inc;
        enabled = false;
        this.parentIndex = m;
        count = 0;
    }

    public ListItem() {
    }

    /**
     * Codes not listed are ignored. Numeric codes go through Integer.parseInt, so non-numeric text
     * throws NumberFormatException. Most numeric codes are narrowed to byte, so "300" becomes 44,
     * while index and parentIndex keep the full int.
     */
    public final void setAttribute(int k, String value) {
        switch (k) {
            case 4:
                title = value;
                return;
            case 1:
                key = value;
                return;
            case 55:
                label = value;
                return;
            case 2:
                hint = value;
                return;
            case 57:
                ref = value;
                return;
            case 59:
                this.value = value;
                return;
            case 58:
                kind = (byte) Integer.parseInt(value);
                return;
            case 60:
                flags = (byte) Integer.parseInt(value);
                return;
            case 76:
                style = (byte) Integer.parseInt(value);
                return;
            case 78:
                align = (byte) Integer.parseInt(value);
                return;
            case 75:
                altText = value;
                return;
            case 77:
                iconName = value;
                return;
            case 80:
                mode = (byte) Integer.parseInt(value);
                return;
            case 79:
                this.extra = value;
                return;
            case 90:
                this.actionUrl = value;
                return;
            case 69:
                level = (byte) Integer.parseInt(value);
                return;
            case 70:
                state = (byte) Integer.parseInt(value);
                return;
            case 53:
                index = Integer.parseInt(value);
                return;
            case 54:
                this.parentIndex = Integer.parseInt(value);
                return;
        }
    }

    /**
     * Increments count when i is 0 and decrements it for any other value; count has no bound, so
     * it can go negative.
     */
    public final void adjustCount(int i, int wat) {
        if (i == 0) {
            count++;
        } else {
            count--;
        }
    }

    /**
     * Running total kept by adjustCount, starting at 0.
     */
    public int count;

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("cf");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
