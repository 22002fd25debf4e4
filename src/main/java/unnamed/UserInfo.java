/*
 * Holds one record of strings and small numbers that setField fills one value at a time, keyed by
 * numeric field codes. The two argument-taking constructors set up two kinds of record: mode 1
 * with a title and category, and mode 0 with a text and a counter that adjustCounter steps up or
 * down.
 */
package unnamed;

import calrarel.CalraRel;

public final class UserInfo {
    public String label;
    public String name;
    public String title;
    public String text;
    public String url;
    public String description;
    public String email;
    public String phone;
    public String address;
    public String note;
    public byte type;
    public byte flags;
    public byte level;
    public byte status;
    public byte priority;
    public byte category;
    public byte sortOrder;
    public int mode;
    public boolean enabled;
    public int counter;
    /**
     * rowId and parentId stay -1 until set.
     */
    public int rowId = -1;
    public int parentId = -1;
    
    static {
        CalraRel.classLoaded("dt");
    }
    
    /**
     * The category is cast to byte, so only its low 8 bits are kept.
     */
    public UserInfo(final String title, final int category, final int parentId, final int reserved) {
        this.mode = 1;
        this.title = title;
        this.parentId = parentId;
        this.category = (byte)category;
        this.sortOrder = 0;
    }
    
    /**
     * Mode 0 record whose counter starts at 0.
     */
    public UserInfo(final String text, final int parentId, final boolean enabled, final int reserved) {
        this.mode = 0;
        this.text = text;
        this.enabled = false;
        this.parentId = parentId;
        this.counter = 0;
    }
    
    public UserInfo() {
    }
    
    /**
     * Stores s in the field mapped to key and ignores unknown keys. Numeric fields use
     * Integer.parseInt, which throws NumberFormatException for text that is not a decimal integer,
     * and byte fields keep only the low 8 bits, so "300" is stored as 44.
     */
    public final void setField(final int key, final String s) {
        switch (key) {
            case 53: {
                this.rowId = Integer.parseInt(s);
                break;
            }
            case 54: {
                this.parentId = Integer.parseInt(s);
                break;
            }
            case 1: {
                this.label = s;
                break;
            }
            case 57: {
                this.description = s;
                break;
            }
            case 79: {
                this.address = s;
                break;
            }
            case 77: {
                this.phone = s;
                break;
            }
            case 75: {
                this.email = s;
                break;
            }
            case 4: {
                this.title = s;
                break;
            }
            case 58: {
                this.type = (byte)Integer.parseInt(s);
                break;
            }
            case 59: {
                this.url = s;
                break;
            }
            case 60: {
                this.flags = (byte)Integer.parseInt(s);
                break;
            }
            case 2: {
                this.name = s;
                break;
            }
            case 76: {
                this.level = (byte)Integer.parseInt(s);
                break;
            }
            case 80: {
                this.priority = (byte)Integer.parseInt(s);
                break;
            }
            case 69: {
                this.category = (byte)Integer.parseInt(s);
                break;
            }
            case 78: {
                this.status = (byte)Integer.parseInt(s);
                break;
            }
            case 70: {
                this.sortOrder = (byte)Integer.parseInt(s);
                break;
            }
            case 55: {
                this.text = s;
                break;
            }
            case 90: {
                this.note = s;
                break;
            }
        }
    }
    
    /**
     * Direction 0 counts up and any other value counts down, with no bound.
     */
    public final void adjustCounter(final int direction, final int reserved) {
        if (direction == 0) {
            ++this.counter;
        }
        else {
            --this.counter;
        }
    }
    
    /**
     * Repeats the static initializer's call.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("dt");
    }
    
    public static void staticSuperCleaningRoutine() {
    }
}
