/*
 * Holds one parsed form or page element as a set of public fields that other code reads directly.
 * A constructor creates either an elementType 1 element (label, sizeLimit, level) or an
 * elementType 0 element (text, sizeLimit, disabled, depth 0). setAttribute then fills more fields
 * from numeric attribute codes, and adjustDepth moves depth by one. tagCode always starts at -1,
 * and sizeLimit does too unless a constructor argument replaces it.
 */
package unnamed;

import calrarel.CalraRel;

public final class FormElement
{

    public FormElement()
    {
        tagCode = -1;
        sizeLimit = -1;
    }

    public FormElement(String s, int i, int j, int k)
    {
        tagCode = -1;
        sizeLimit = -1;
        elementType = 1;
        label = s;
        sizeLimit = j;
        // The cast keeps only the low 8 bits, so 300 is stored as 44 and 200 as -56.
        level = (byte)i;
        state = 0;
    }

    public FormElement(String s, int i, boolean flag, int j)
    {
        tagCode = -1;
        sizeLimit = -1;
        elementType = 0;
        text = s;
        enabled = false;
        sizeLimit = i;
        depth = 0;
    }

    /**
     * Stores a string by numeric attribute code, and codes not listed are ignored. Numeric fields
     * go through Integer.parseInt, which throws NumberFormatException on null or on text that is
     * not a decimal integer, and the field is then left unchanged. Byte fields keep only the low 8
     * bits of the parsed value.
     */
    public final void setAttribute(int i, String s)
    {
        switch(i)
        {
        default:
            return;

        case 1: // '\001'
            hint = s;
            return;

        case 4: // '\004'
            label = s;
            return;

        case 2: // '\002'
            title = s;
            return;

        case 53: // '5'
            tagCode = Integer.parseInt(s);
            return;

        case 54: // '6'
            sizeLimit = Integer.parseInt(s);
            return;

        case 55: // '7'
            text = s;
            return;

        case 59: // ';'
            caption = s;
            return;

        case 60: // '<'
            alignment = (byte)Integer.parseInt(s);
            return;

        case 58: // ':'
            flags = (byte)Integer.parseInt(s);
            return;

        case 57: // '9'
            description = s;
            return;

        case 69: // 'E'
            level = (byte)Integer.parseInt(s);
            return;

        case 70: // 'F'
            state = (byte)Integer.parseInt(s);
            return;

        case 75: // 'K'
            iconName = s;
            return;

        case 76: // 'L'
            style = (byte)Integer.parseInt(s);
            return;

        case 77: // 'M'
            subtitle = s;
            return;

        case 78: // 'N'
            kind = (byte)Integer.parseInt(s);
            return;

        case 79: // 'O'
            hrefTarget = s;
            return;

        case 80: // 'P'
            mode = (byte)Integer.parseInt(s);
            return;

        case 90: // 'Z'
            extra = s;
            return;
        }
    }

    /**
     * Any nonzero first argument decrements, and nothing clamps depth at zero.
     */
    public final void adjustDepth(int i, int j)
    {
        if(i == 0)
            depth++;
        else
            depth--;
    }

    public int elementType;
    public int tagCode;
    public String label;
    public String hint;
    public int sizeLimit;
    public String text;
    public byte flags;
    public byte level;
    public byte state;
    public String iconName;
    public String subtitle;
    public byte style;
    public byte kind;
    public String hrefTarget;
    public byte mode;
    public boolean enabled;
    public String description;
    public int depth;
    public String title;
    public String caption;
    public byte alignment;
    public String extra;

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("fh");
    }

    public static void staticSuperCleaningRoutine()
    {
    }

    static 
    {
        CalraRel.classLoaded("fh");
    }
}
