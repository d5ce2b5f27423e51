/*
 * Stand-in for the chat gateway's add-on ("widget") and theme/smiley-pack download service (no
 * real server exists). Widgets are folders stubs/widgets/<id>/ (widget.xml, icon, page XML), packs
 * are folders stubs/packs/<pack>/ (a ybprops-format XML and its images). Files go to the client as
 * FILE|<path>|<I or S>|<len>|<bytes>| between a start and an end message.
 */
package gateway;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class Content {
    /** End stage of a widget download, as the client's MessageHandler compares it. */
    static final String WIDGET_DONE = "END";

    final Gateway gw;

    Content(Gateway gw) {
        this.gw = gw;
    }

    private File dir(String kind, String id) {
        return id.length() == 0 || id.contains("..") || id.contains("/") ? null : new File(new File(gw.root, kind), id);
    }

    void handle(Session s, Session.Cmd c) {
        String op = c.get(1);
        if (op.equals("LISTDEFAULT") || op.equals("LIST")) {
            StringBuilder b = new StringBuilder();
            int n = 0;
            for (File f : sorted(new File(gw.root, "widgets"))) {
                if (new File(f, "widget.xml").isFile()) {
                    b.append(f.getName()).append('|');
                    n++;
                }
            }
            s.send("WIDGET|LISTDEFAULT|" + n + "|" + b);
        } else if (op.equals("GET")) {
            String id = c.get(2);
            File d = dir("widgets", id);
            if (d == null || !new File(d, "widget.xml").isFile()) {
                s.send("WIDGET|DOWNLOAD|FAIL|" + id + "|Tambahan " + id + " tidak ditemukan|");
                return;
            }
            s.send("WIDGET|DOWNLOAD|START|" + id + "|");
            sendFiles(s, d, "widgets/" + id + "/");
            s.send("WIDGET|DOWNLOAD|" + WIDGET_DONE + "|" + id + "|");
        } else if (op.equals("SUBMIT")) {
            // A result page built from the submitted values: one line per key and value.
            String id = c.get(2);
            StringBuilder x = new StringBuilder("<ysp id=\"" + xml(id) + "\"><view><page id=\"hasil\"><template>keys</template>"
                + "<background>#FFFFFF</background><content><span posx=\"4\" posy=\"4\" color=\"000080\">Data diterima:</span>");
            for (int i = 0; i < c.num(3); i++) {
                x.append("<span posx=\"4\" posy=\"").append(24 + 18 * i).append("\" color=\"000000\">")
                    .append(xml(c.get(4 + 2 * i))).append(": ").append(xml(c.get(5 + 2 * i))).append("</span>");
            }
            byte[] b = x.append("</content></page></view></ysp>").toString().getBytes(Gateway.CS);
            s.send("WIDGET|RESPONSE|" + id + "|" + b.length + "|", b);
        }
    }

    /** Theme/smiley pack pushed by the operator (console "push <phone> <pack>"). */
    String push(Accounts.User u, String pack) {
        File d = dir("packs", pack);
        if (d == null || !d.isDirectory()) {
            return "paket " + pack + " tidak ada di " + new File(gw.root, "packs");
        } else if (u == null || u.session == null) {
            return "pengguna tidak online";
        }
        u.session.send("DOWNLOAD|CONTENT|START|");
        sendFiles(u.session, d, "packs/" + pack + "/");
        u.session.send("DOWNLOAD|CONTENT|END|");
        return "paket " + pack + " terkirim ke " + u.phone;
    }

    private static void sendFiles(Session s, File dir, String prefix) {
        for (File f : sorted(dir)) {
            try {
                byte[] b = Files.readAllBytes(f.toPath());
                String type = f.getName().matches("(?i).*\\.(png|gif|jpe?g)") ? "I" : "S";
                s.send("FILE|" + prefix + f.getName() + "|" + type + "|" + b.length + "|", b);
            } catch (IOException e) {
                System.out.println("Gateway: cannot read " + f + ": " + e);
            }
        }
    }

    private static List<File> sorted(File dir) {
        File[] files = dir.listFiles();
        List<File> list = new ArrayList<File>(Arrays.asList(files == null ? new File[0] : files));
        Collections.sort(list);
        return list;
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
