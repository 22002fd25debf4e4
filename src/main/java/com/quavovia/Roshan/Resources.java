package com.quavovia.Roshan;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;

import unnamed.ImageRequest;
import unnamed.RequestParam;

/**
 * The session: the saved user details, and the one connection to the server. Packets are
 * ImageRequest records written as: short type, short field count, then per field its short key,
 * a kind byte (0 int, 1 text, 2 bytes) and the value. The server's address is the app property
 * Roshan-Server; pages and pictures come over HTTP from Roshan-Web. Incoming packets and fetched
 * pages and images are handed to the canvas from the session's own threads.
 */
public final class Resources implements Runnable {
    /** Saved user details: [0] user name, [1] password. */
    public static String[] entries;

    private final MainCanvas canvas;
    private final String server;
    private final String web;
    private StreamConnection connection;
    private DataOutputStream out;
    private DataInputStream in;
    /** Queued HTTP work: {url, body or null, index, kind}; kind 0 page, 1 page image, 2 picture. */
    private final Vector fetches = new Vector();
    private Thread fetcher;

    static {
        CalraRel.classLoaded("com.quavovia.Roshan.Resources");
        entries = new String[2];
    }

    public Resources(MainCanvas canvas, String server, String web) {
        this.canvas = canvas;
        this.server = server;
        this.web = web;
    }

    public static void load() {
        RecordStore store = null;
        try {
            store = CalraRel.openRecordStore("user", false, "com.quavovia.Roshan.Resources");
            for (int i = 0; i < entries.length && i < store.getNumRecords(); i++) {
                entries[i] = new String(store.getRecord(i + 1), "UTF-8");
            }
        } catch (Exception e) {
        } finally {
            MainCanvas.closeStore(store);
        }
    }

    /** Saves the details, or forgets them when the name is null. */
    public static void save(String name, String password) {
        entries = new String[] {name, password};
        try {
            CalraRel.deleteRecordStore("user", "com.quavovia.Roshan.Resources");
        } catch (Exception e) {
        }
        if (name == null) {
            return;
        }
        RecordStore store = null;
        try {
            store = CalraRel.openRecordStore("user", true, "com.quavovia.Roshan.Resources");
            for (int i = 0; i < entries.length; i++) {
                byte[] data = entries[i].getBytes("UTF-8");
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            MainCanvas.closeStore(store);
        }
    }

    /** Connects and signs in on the session's reader thread; the answer comes as a packet. */
    public void signIn(String name, String password) {
        close();
        ImageRequest packet = new ImageRequest((short) 1);
        packet.add(new RequestParam((short) 4, name));
        packet.add(new RequestParam((short) 6, password));
        final ImageRequest first = packet;
        new Thread(this) {
            public void run() {
                try {
                    connection = (StreamConnection) Connector.open(server);
                    out = new DataOutputStream(connection.openOutputStream());
                    in = new DataInputStream(connection.openInputStream());
                    send(first);
                } catch (Exception e) {
                    canvas.onConnectionLost(e.toString());
                    return;
                }
                super.run();
            }
        }.start();
    }

    /** Reads packets until the connection ends. */
    public void run() {
        DataInputStream input = in;
        try {
            while (true) {
                ImageRequest packet = new ImageRequest(input.readShort());
                for (int n = input.readShort(); n > 0; n--) {
                    short key = input.readShort();
                    byte kind = input.readByte();
                    if (kind == 0) {
                        packet.add(new RequestParam(key, input.readInt()));
                    } else if (kind == 1) {
                        packet.add(new RequestParam(key, input.readUTF()));
                    } else {
                        byte[] data = new byte[input.readInt()];
                        input.readFully(data);
                        packet.add(new RequestParam(key, data));
                    }
                }
                canvas.onPacket(packet);
            }
        } catch (Exception e) {
            if (input == in) {
                canvas.onConnectionLost(null);
            }
        }
    }

    public synchronized boolean send(ImageRequest packet) {
        try {
            out.writeShort(packet.type);
            out.writeShort(packet.size());
            for (int i = 0; i < packet.size(); i++) {
                RequestParam field = packet.elementAt(i);
                out.writeShort(field.key);
                if (field.bytes != null) {
                    out.writeByte(2);
                    out.writeInt(field.bytes.length);
                    out.write(field.bytes);
                } else if (field.text != null) {
                    out.writeByte(1);
                    out.writeUTF(field.text);
                } else {
                    out.writeByte(0);
                    out.writeInt(field.number);
                }
            }
            out.flush();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void close() {
        DataInputStream input = in;
        in = null;
        try {
            if (input != null) {
                input.close();
            }
        } catch (Exception e) {
        }
        try {
            if (out != null) {
                out.close();
            }
        } catch (Exception e) {
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
        }
        connection = null;
    }

    /** Fetches a page (POSTing body when it is not null); the canvas gets its text. */
    public void fetchPage(String url, String body) {
        queue(new Object[] {url, body, null, new Integer(0)});
    }

    /**
     * Fetches an image: a page's image (page true; index -1 is the background), handed back to
     * the page, or the picture with this name, cached by the canvas.
     */
    public void requestImage(String url, int index, boolean page) {
        if (page) {
            queue(new Object[] {GraphicsUtil.resolveUrl(url, unnamed.PageView.baseUrl), null, new Integer(index), new Integer(1)});
        } else {
            queue(new Object[] {web + "pic/" + url, null, url, new Integer(2)});
        }
    }

    private void queue(Object[] fetch) {
        synchronized (fetches) {
            fetches.addElement(fetch);
            if (fetcher == null) {
                fetcher = new Thread() {
                    public void run() {
                        fetchAll();
                    }
                };
                fetcher.start();
            }
        }
    }

    private void fetchAll() {
        while (true) {
            Object[] fetch;
            synchronized (fetches) {
                if (fetches.isEmpty()) {
                    fetcher = null;
                    return;
                }
                fetch = (Object[]) fetches.elementAt(0);
                fetches.removeElementAt(0);
            }
            byte[] data = get((String) fetch[0], (String) fetch[1]);
            int kind = ((Integer) fetch[3]).intValue();
            if (kind == 0) {
                canvas.onPage((String) fetch[0], data);
            } else if (kind == 1) {
                canvas.onPageImage(data, ((Integer) fetch[2]).intValue());
            } else {
                canvas.onPicture((String) fetch[2], data);
            }
        }
    }

    /** The body of a GET, or of a POST when body is set; null on any failure. */
    private static byte[] get(String url, String body) {
        HttpConnection http = null;
        try {
            http = (HttpConnection) Connector.open(url);
            if (body != null) {
                http.setRequestMethod(HttpConnection.POST);
                http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = http.openOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            if (http.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            return MainCanvas.readAll(http.openInputStream());
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (http != null) {
                    http.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("com.quavovia.Roshan.Resources");
        entries = new String[2];
    }

    public static void staticSuperCleaningRoutine() {
        entries = null;
    }
}
