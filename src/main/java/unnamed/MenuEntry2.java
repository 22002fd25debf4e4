package unnamed;

/**
 * A row of a ScrollableMenu. subtext, rightLabel or a checkmark is drawn at the right; rightText
 * is measured but not drawn, so it carries the row's data (a page menu's link). State 2 is
 * disabled.
 */
public final class MenuEntry2 {
    public int icon;
    public String text;
    public byte state;
    public String subtext;
    public int id;
    public String rightLabel;
    public String rightText;
    public boolean hasCheckmark;
    public boolean hasDivider;

    public MenuEntry2(int icon, String text, byte state, String subtext, int id, String rightLabel, String rightText,
            boolean hasCheckmark) {
        this(icon, text, state, subtext, id, rightLabel, hasCheckmark);
        this.rightText = rightText;
    }

    /** A header row: a divider is drawn under it when the last flag is set. */
    public MenuEntry2(int icon, String text, byte state, String subtext, int id, String rightLabel, boolean hasCheckmark,
            boolean hasDivider) {
        this(icon, text, state, subtext, id, rightLabel, hasCheckmark);
        this.hasDivider = hasDivider;
    }

    public MenuEntry2(int icon, String text, byte state, String subtext, int id, String rightLabel, boolean hasCheckmark) {
        this.icon = icon;
        this.text = text;
        this.state = state;
        this.subtext = subtext;
        this.id = id;
        this.rightLabel = rightLabel;
        this.hasCheckmark = hasCheckmark;
    }

    /** A link row: its text and target; a visited link shows the checkmark. */
    public MenuEntry2(String text, String rightText, boolean visited) {
        this(-1, text, (byte) 1, null, -1, null, visited);
        this.rightText = rightText;
    }
}
