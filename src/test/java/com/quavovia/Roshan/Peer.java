/*
 * A second signed-in client on a socket to localhost port 5070: a reader thread appends each
 * incoming Packet to received and wakes waiters, send writes whole packets, and await removes and
 * returns the oldest packet of a type. The constructor sends a type-1 sign-in and blocks until a
 * type-2 answer, so a constructed Peer is already signed in.
 */
package com.quavovia.Roshan;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Vector;

import stubserver.Packet;

/** A second user: a plain client of the server stand-in, as another phone would be. */
final class Peer {
    private final Socket socket;
    private final DataOutputStream out;
    /**
     * Shared by the reader thread and await, and touched only while synchronized on itself.
     */
    private final Vector received = new Vector();

    Peer(String name, String password) throws Exception {
        socket = new Socket("localhost", 5070);
        out = new DataOutputStream(socket.getOutputStream());
        final DataInputStream in = new DataInputStream(socket.getInputStream());
        // The loop ends without a trace when a read throws, as after close; later awaits then time
        // out.
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        Packet p = Packet.read(in);
                        synchronized (received) {
                            received.addElement(p);
                            received.notifyAll();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }.start();
        send(new Packet(1).put(4, name).put(6, password));
        // Throws AssertionError if no type-2 packet comes within 10 s.
        await(2);
    }

    void send(Packet p) throws Exception {
        // Holding the lock keeps two senders' packets from interleaving on the stream.
        synchronized (out) {
            p.write(out);
            out.flush();
        }
    }

    /** The first packet of this type received and not yet taken, waiting up to 10 s. */
    Packet await(int type) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        synchronized (received) {
            while (true) {
                // Scans in arrival order; packets of other types stay for later calls.
                for (int i = 0; i < received.size(); i++) {
                    Packet p = (Packet) received.elementAt(i);
                    if (p.type == type) {
                        received.removeElementAt(i);
                        return p;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AssertionError("no packet " + type);
                }
                // Any new packet wakes this early, so the loop rescans and recomputes the time
                // left, which is always above zero here.
                received.wait(left);
            }
        }
    }

    /**
     * Closing the socket also ends the reader thread.
     */
    void close() throws Exception {
        socket.close();
    }
}
