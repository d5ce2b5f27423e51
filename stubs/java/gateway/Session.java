/*
 * Stand-in for one client connection of the chat gateway (no real server exists): reads the
 * client's frames (6 digits + "G|" + command, never compressed) and writes the frames the client
 * reads (6 digits + "N|" + body, always plain). One socket is one session.
 */
package gateway;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

final class Session implements Runnable {
    final Gateway gw;
    final Socket sock;
    Accounts.User user;             // logged-in account, null before XLOGIN / after LOGOUT
    final Set<String> ims = new HashSet<String>();  // other-IM networks logged in on this session
    String[] pendingJoin;           // room and password of a JOIN waiting for a nick

    Session(Gateway gw, Socket sock) {
        this.gw = gw;
        this.sock = sock;
    }

    public void run() {
        try {
            DataInputStream in = new DataInputStream(sock.getInputStream());
            byte[] head = new byte[6];
            while (true) {
                in.readFully(head);
                byte[] b = new byte[Integer.parseInt(new String(head, StandardCharsets.US_ASCII))];
                in.readFully(b);
                if (b.length >= 2 && b[0] == 'G' && b[1] == '|') {
                    b = Arrays.copyOfRange(b, 2, b.length);
                }
                gw.handle(this, new Cmd(b));
            }
        } catch (Exception e) {
            // end of stream, reset or a bad length: the session ends
        } finally {
            close();
            gw.closed(this);
        }
    }

    void send(String body) {
        send(body, null);
    }

    /** Sends one frame; a blob follows the text (then a closing "|"), as the client's readBytes expects. */
    synchronized void send(String body, byte[] blob) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write("N|".getBytes(StandardCharsets.US_ASCII));
            b.write(body.getBytes(Gateway.CS));
            if (blob != null) {
                b.write(blob);
                b.write('|');
            }
            OutputStream out = sock.getOutputStream();
            out.write(String.format("%06d", b.size()).getBytes(StandardCharsets.US_ASCII));
            b.writeTo(out);
            out.flush();
        } catch (IOException e) {
            // closed socket: the reader thread ends the session
        }
    }

    void close() {
        try {
            sock.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** One client command: its "|" tokens, the free text after a token, and binary blobs. */
    static final class Cmd {
        final byte[] raw;
        final String text;
        final String[] t;

        Cmd(byte[] raw) {
            this.raw = raw;
            text = new String(raw, Gateway.CS);
            t = text.split("\\|", -1);
        }

        String get(int i) {
            return i < t.length ? t[i] : "";
        }

        int num(int i) {
            return Integer.parseInt(get(i).trim());
        }

        /** The text after the i-th "|" without the final "|" (free text may hold "|"). */
        String rest(int i) {
            int p = -1;
            for (int k = 0; k < i && (p = text.indexOf('|', p + 1)) >= 0; k++) { }
            if (p < 0) {
                return "";
            }
            String r = text.substring(p + 1);
            return r.endsWith("|") ? r.substring(0, r.length() - 1) : r;
        }

        /** len raw bytes starting after the i-th "|" byte. */
        byte[] blob(int i, int len) {
            int p = -1;
            for (int k = 0; k < i; k++) {
                while (raw[++p] != '|') { }
            }
            return Arrays.copyOfRange(raw, p + 1, p + 1 + len);
        }
    }
}
