package unnamed;

import com.quavovia.Roshan.MainCanvas;

/**
 * A conversation of the tab strip: with one contact over one network (type 1 the app's own, 4, 5,
 * 6 or 8 a gateway), or with a group or room (count above 1, label its name). Its messages are
 * kept and drawn by a MessageView.
 */
public final class ActionHandler {
    /** The contact; null for a group or room. */
    public ListElement item;
    /** The group or room name. */
    public String label;
    public final MessageView view;
    private int type;
    private final int count;
    private int mode;

    public ActionHandler(ListElement item, int type, String label, int count, MainCanvas canvas) {
        this.item = item;
        this.type = type;
        this.label = label;
        this.count = count;
        this.view = new MessageView(canvas);
    }

    public int getItemId() {
        return item == null ? -1 : item.startIndex;
    }

    /** The contact's presence, or the mode set for a group. */
    public int getMode() {
        return item != null ? item.level : mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getCount() {
        return count;
    }

    public int getType() {
        return type;
    }

    /** The tab's title: the contact's name, else the group's. */
    public String getText() {
        return item != null && item.label != null ? item.label : label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The contact's address on the conversation's network. */
    public String getKey() {
        return field(type);
    }

    /** Replies go over this network from now on. */
    public void clearField(int type) {
        this.type = type;
    }

    public boolean matchesField(int type, String handle) {
        String value = field(type);
        return value != null && value.equals(handle);
    }

    private String field(int type) {
        if (item == null) {
            return null;
        }
        switch (type) {
        case 1:
            return item.hint;
        case 4:
            return item.url;
        case 5:
            return item.type;
        case 6:
            return item.value;
        case 8:
            return item.tag;
        default:
            return null;
        }
    }

    /** Adds a message: rtype 3 is a status line. extra and language are not shown. */
    public void update(int rtype, String label, String body, String extra, short language) {
        view.addMessage(0, (byte) rtype, label, body);
    }
}
