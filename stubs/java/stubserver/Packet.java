// Stand-in for the messenger's server, used by the README's start command and the tests; not the real server.
package stubserver;

import java.io.*;
import java.util.*;

/** One tagged record: short type, short field count, then per field short key, byte kind, value. */
public class Packet {
    public final int type;
    public final Map<Integer, Object> fields = new LinkedHashMap<Integer, Object>();

    public Packet(int type) { this.type = type; }

    public Packet put(int key, Object value) {
        fields.put(key, value);
        return this;
    }

    public String text(int key) {
        Object v = fields.get(key);
        return v instanceof String ? (String) v : "";
    }

    public int num(int key) {
        Object v = fields.get(key);
        return v instanceof Integer ? (Integer) v : 0;
    }

    public byte[] bytes(int key) {
        Object v = fields.get(key);
        return v instanceof byte[] ? (byte[]) v : new byte[0];
    }

    public static Packet read(DataInputStream in) throws IOException {
        Packet p = new Packet(in.readShort());
        for (int n = in.readShort(); n > 0; n--) {
            int key = in.readShort(), kind = in.readByte();
            if (kind == 0) p.put(key, in.readInt());
            else if (kind == 1) p.put(key, in.readUTF());
            else if (kind == 2) {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                p.put(key, b);
            } else throw new IOException("bad field kind " + kind);
        }
        return p;
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeShort(type);
        out.writeShort(fields.size());
        for (Map.Entry<Integer, Object> f : fields.entrySet()) {
            Object v = f.getValue();
            out.writeShort(f.getKey());
            if (v instanceof Integer) {
                out.writeByte(0);
                out.writeInt((Integer) v);
            } else if (v instanceof String) {
                out.writeByte(1);
                out.writeUTF((String) v);
            } else {
                out.writeByte(2);
                out.writeInt(((byte[]) v).length);
                out.write((byte[]) v);
            }
        }
        out.flush();
    }
}
