package unnamed;

/**
 * A row of the room directory: type 1 a room (text its name, detail its "(n/m)" occupancy), 2 a
 * line of description, 3 a command row whose text says what it does.
 */
public final class MessageItem {
    public int type;
    public String text;
    public String detail;
    public int height;

    public MessageItem(int type, String text, String detail) {
        this.type = type;
        this.text = text;
        this.detail = detail;
    }
}
