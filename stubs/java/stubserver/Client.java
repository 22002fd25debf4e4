// Stand-in for the messenger's server, used by the README's start command and the tests; not the real server.
package stubserver;

import java.io.*;
import java.net.Socket;

/** One client connection: reads packets on its own thread, hands them to the server. */
class Client extends Thread {
    final StubServer server;
    final Socket socket;
    final DataOutputStream out;
    StubServer.Account account;

    Client(StubServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        setDaemon(true);
    }

    public void run() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (!socket.isClosed()) {
                Packet p = Packet.read(in);
                synchronized (server) { server.handle(this, p); }
            }
        } catch (IOException e) {
            // connection ended or broken
        } finally {
            close();
            synchronized (server) { server.gone(this); }
        }
    }

    /** Writes one packet; a failed write drops this client. */
    void send(Packet p) {
        synchronized (out) {
            try {
                p.write(out);
            } catch (IOException e) {
                close();
            }
        }
    }

    void close() {
        try { socket.close(); } catch (IOException e) { /* already closed */ }
    }
}
