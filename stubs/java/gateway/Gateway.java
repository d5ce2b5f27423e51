/*
 * Stand-in for the chat gateway the client talks to (www.chatserver.example port 110) and for its
 * HTTP image services (media.example, imageserver.example, portal.example, port 80). None of these
 * servers exist; this small server is written from the client's side of the protocol only.
 * Reply formats and the data file format: stubs/GATEWAY.md.
 *
 * Start: java -cp target/classes gateway.Gateway [--port 110] [--http 80] [--data <file>] [--root stubs]
 * Console: "push <phone> <pack>" sends theme/smiley pack stubs/packs/<pack> to an online user.
 * In a test: new Gateway(port, httpPort, dataFileOrNull, null).start() ... stop().
 */
package gateway;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Gateway {
    static final String DOMAIN = "chatserver.example";
    static final Charset CS = StandardCharsets.UTF_8;

    final File root;
    final Accounts accounts;
    final Rooms rooms = new Rooms(this);
    final Content content;
    private final int port;
    private final int httpPort;
    private final List<Session> sessions = new ArrayList<Session>();
    private ServerSocket server;
    private Http http;

    /** Ports may be 0 (any free port, see getPort); data may be null (memory only); root null = "stubs". */
    public Gateway(int port, int httpPort, File data, File root) throws IOException {
        this.port = port;
        this.httpPort = httpPort;
        this.root = root != null ? root : new File("stubs");
        accounts = new Accounts(this, data);
        content = new Content(this);
        accounts.load();
    }

    public void start() throws IOException {
        server = new ServerSocket(port);
        http = new Http(this, httpPort);
        Thread t = new Thread(new Runnable() {
            public void run() {
                accept();
            }
        }, "gateway-accept");
        t.start();
        System.out.println("Gateway: chat port " + getPort() + ", http port " + getHttpPort() + ", domain " + DOMAIN);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public int getHttpPort() {
        return http.port();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // closed
        }
        http.stop();
        List<Session> all;
        synchronized (this) {
            all = new ArrayList<Session>(sessions);
        }
        for (Session s : all) {
            s.close();
        }
        synchronized (this) {
            accounts.save();
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket so = server.accept();
                Session s = new Session(this, so);
                synchronized (this) {
                    sessions.add(s);
                }
                Thread t = new Thread(s, "gateway-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // server socket closed
            }
        }
    }

    synchronized void closed(Session s) {
        sessions.remove(s);
        accounts.logout(s);
        accounts.save();
    }

    synchronized void handle(Session s, Session.Cmd c) {
        try {
            String a = c.get(0);
            if (a.equals("CHECKCON")) {
                s.send("CHECKCON|OK|" + DOMAIN + "|");
            } else if (a.equals("CHAT")) {
                rooms.handle(s, c);
            } else if (a.equals("WIDGET")) {
                content.handle(s, c);
            } else if (!a.equals("IMALIVE")) {
                accounts.handle(s, c);
            }
        } catch (RuntimeException e) {
            System.out.println("Gateway: bad command " + c.get(0) + "|" + c.get(1) + ": " + e);
        }
        accounts.save();
    }

    static void notice(Session s, String text) {
        s.send("NOTICE|INFO|" + text + "|");
    }

    /** Prints the SMS the real service would send. */
    static void sms(String phone, String text) {
        System.out.println("SMS ke " + phone + ": " + text);
    }

    synchronized String push(String phone, String pack) {
        return content.push(accounts.users.get(phone.toLowerCase()), pack);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = 110;
        int httpPort = 80;
        File data = null;
        File root = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--http")) {
                httpPort = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--data")) {
                data = new File(args[i + 1]);
            } else if (args[i].equals("--root")) {
                root = new File(args[i + 1]);
            }
        }
        Gateway gw = new Gateway(port, httpPort, data, root);
        gw.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            if (w.length == 3 && w[0].equals("push")) {
                System.out.println(gw.push(w[1], w[2]));
            } else if (w[0].length() > 0) {
                System.out.println("perintah: push <phone> <pack>");
            }
        }
    }
}
