package unnamed;

import java.util.Vector;

/**
 * A tagged record: a short type and fields keyed by short. The language tables, the resource
 * pack, the page image requests and the packets between the session and the server are all such
 * records. A later field replaces an earlier one with the same key.
 */
public final class ImageRequest {
    public short type;

    private final Vector fields = new Vector();

    public ImageRequest(short type) {
        this.type = type;
    }

    public void add(RequestParam field) {
        RequestParam old = find(field.key);
        if (old != null) {
            fields.removeElement(old);
        }
        fields.addElement(field);
    }

    public RequestParam find(short key) {
        for (int i = 0; i < fields.size(); i++) {
            RequestParam field = (RequestParam) fields.elementAt(i);
            if (field.key == key) {
                return field;
            }
        }
        return null;
    }

    public RequestParam elementAt(int index) {
        return (RequestParam) fields.elementAt(index);
    }

    /** Null when the key is absent or holds no text. */
    public String getString(short key) {
        RequestParam field = find(key);
        return field == null ? null : field.text;
    }

    /** Null when the key is absent. */
    public Integer getInteger(short key) {
        RequestParam field = find(key);
        return field == null ? null : new Integer(field.number);
    }

    /** 0 when the key is absent. */
    public int getInt(short key) {
        RequestParam field = find(key);
        return field == null ? 0 : field.number;
    }

    public byte[] getBytes(short key) {
        RequestParam field = find(key);
        return field == null ? null : field.bytes;
    }

    public int size() {
        return fields.size();
    }
}
