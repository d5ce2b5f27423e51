/*
 * Stand-in for the chat gateway's account service (no real server exists): users keyed by phone
 * number with password, e-mail, chat nick, photo-album alias, contacts in groups, presence,
 * friend requests, offline messages, avatar; enrollment with a PIN "SMS" printed on the console;
 * the other-IM networks as a plain stand-in. Kept in memory, optionally in a data file.
 */
package gateway;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

final class Accounts {
    static final String DEF = "YehBA*";
    static final String[][] NETS = {{"yahoo", "YAHOO"}, {"google", "GTALK"}, {"msn", "MSN"}, {"icq", "ICQ"}, {"aim", "AIM"}};

    static final class Contact {
        String jid;
        String nick;
        List<String> groups = new ArrayList<String>();
        boolean trust;      // I have given this contact my number
    }

    static final class User {
        String phone, pass, email = "", alias = "", blog = "", status = "", entrance = "";
        String presence = "AVAILABLE";
        boolean invisible;
        byte[] avatar;
        Session session;
        final Map<String, Contact> contacts = new LinkedHashMap<String, Contact>();
        final Map<String, String> requests = new LinkedHashMap<String, String>();  // requester jid -> name
        final List<String> queue = new ArrayList<String>();                        // frames for next login
        final List<String[]> im = new ArrayList<String[]>();                       // network, jid, name, presence

        String jid() {
            return phone.toLowerCase() + "@" + Gateway.DOMAIN;
        }

        String name() {
            return alias.length() > 0 ? alias : phone;
        }
    }

    final Gateway gw;
    final File data;
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, byte[]> photos = new ConcurrentHashMap<String, byte[]>();   // "uid/file" -> bytes
    private final Map<String, String> pins = new HashMap<String, String>();
    private final Random random = new Random();
    private boolean dirty;

    Accounts(Gateway gw, File data) {
        this.gw = gw;
        this.data = data;
    }

    // ---- data file ----

    void load() throws IOException {
        if (data == null || !data.exists()) {
            return;
        }
        for (String line : Files.readAllLines(data.toPath(), Gateway.CS)) {
            String[] f = Arrays.copyOf(line.split("\\|", -1), 8);
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i] == null ? "" : f[i];
            }
            User u = users.get(f[1].toLowerCase());
            if (f[0].equals("USER")) {
                u = new User();
                u.phone = f[1];
                u.pass = f[2];
                u.email = f[3];
                u.alias = f[4];
                u.blog = f[5];
                u.status = f[6];
                u.entrance = f[7];
                users.put(u.phone.toLowerCase(), u);
            } else if (f[0].equals("ROOM")) {
                gw.rooms.create(f[1], f[2]).subject = f[3];
            } else if (u == null) {
                continue;
            } else if (f[0].equals("CONTACT")) {
                Contact c = contact(u, f[2], f[3]);
                c.groups.addAll(Arrays.asList(f[4].split(",")));
                c.groups.remove("");
                c.trust = f[5].equals("1");
            } else if (f[0].equals("REQUEST")) {
                u.requests.put(f[2], f[3]);
            } else if (f[0].equals("QUEUED")) {
                u.queue.add(line.substring(line.indexOf('|', 7) + 1));
            } else if (f[0].equals("AVATAR")) {
                u.avatar = Base64.getDecoder().decode(f[2]);
            } else if (f[0].equals("IMCONTACT")) {
                u.im.add(new String[] {f[2], f[3], f[4], f[5]});
            }
        }
    }

    void save() {
        if (!dirty || data == null) {
            return;
        }
        dirty = false;
        StringBuilder b = new StringBuilder("# Gateway data file (see stubs/GATEWAY.md); rewritten by the gateway\n");
        for (User u : users.values()) {
            b.append(line("USER", u.phone, u.pass, u.email, u.alias, u.blog, u.status, u.entrance));
        }
        for (User u : users.values()) {
            for (Contact c : u.contacts.values()) {
                b.append(line("CONTACT", u.phone, c.jid, c.nick, String.join(",", c.groups), c.trust ? "1" : "0"));
            }
            for (Map.Entry<String, String> r : u.requests.entrySet()) {
                b.append(line("REQUEST", u.phone, r.getKey(), r.getValue()));
            }
            for (String q : u.queue) {
                b.append(line("QUEUED", u.phone, q.replace('\n', ' ')));
            }
            for (String[] i : u.im) {
                b.append(line("IMCONTACT", u.phone, i[0], i[1], i[2], i[3]));
            }
            if (u.avatar != null) {
                b.append(line("AVATAR", u.phone, Base64.getEncoder().encodeToString(u.avatar)));
            }
        }
        for (Rooms.Room r : gw.rooms.rooms.values()) {
            b.append(line("ROOM", r.name, r.pass, r.subject));
        }
        try {
            Files.write(data.toPath(), b.toString().getBytes(Gateway.CS));
        } catch (IOException e) {
            System.out.println("Gateway: cannot write " + data + ": " + e);
        }
    }

    private static String line(String... f) {
        return String.join("|", f).replace('\n', ' ') + "\n";
    }

    void changed() {
        dirty = true;
    }

    // ---- lookups ----

    static String norm(String jid) {
        jid = jid.trim().toLowerCase();
        return jid.indexOf('@') < 0 ? jid + "@" + Gateway.DOMAIN : jid;
    }

    User byJid(String jid) {
        jid = norm(jid);
        String suffix = "@" + Gateway.DOMAIN;
        return jid.endsWith(suffix) ? users.get(jid.substring(0, jid.length() - suffix.length())) : null;
    }

    private static Contact contact(User u, String jid, String nick) {
        jid = norm(jid);
        Contact c = u.contacts.get(jid);
        if (c == null) {
            c = new Contact();
            c.jid = jid;
            u.contacts.put(jid, c);
        }
        c.nick = nick;
        return c;
    }

    /** How viewer sees o: the real presence only if o is online, visible and holds viewer. */
    private static String presence(User o, User viewer) {
        if (o == null || o.session == null || o.invisible || !o.contacts.containsKey(viewer.jid())) {
            return "OFFLINE";
        }
        return o.status.length() > 0 ? o.presence + "(" + o.status + ")" : o.presence;
    }

    /** presenceCode: bit 0 = viewer gave c its number, bit 1 = c gave viewer its number. */
    private int code(User viewer, Contact c) {
        User o = byJid(c.jid);
        Contact back = o == null ? null : o.contacts.get(viewer.jid());
        return (c.trust ? 1 : 0) | (back != null && back.trust ? 2 : 0);
    }

    private String entry(User viewer, Contact c) {
        User o = byJid(c.jid);
        String hash = o != null && o.avatar != null ? hash(o.avatar) : "";
        return c.jid + "|" + c.nick + "|" + presence(o, viewer) + "|" + hash + "|" + code(viewer, c) + "|";
    }

    static String hash(byte[] b) {
        return Integer.toHexString(Arrays.hashCode(b));
    }

    private Map<String, List<Contact>> groups(User u) {
        Map<String, List<Contact>> g = new LinkedHashMap<String, List<Contact>>();
        for (Contact c : u.contacts.values()) {
            for (String name : c.groups.isEmpty() ? Arrays.asList(DEF) : c.groups) {
                if (!g.containsKey(name)) {
                    g.put(name, new ArrayList<Contact>());
                }
                g.get(name).add(c);
            }
        }
        return g;
    }

    // ---- pushes ----

    /** PRESENCE|jid|presence|code| about contact c to its holder v (if online). */
    private void pushOne(User v, Contact c) {
        if (v != null && v.session != null && c != null) {
            v.session.send("PRESENCE|" + c.jid + "|" + presence(byJid(c.jid), v) + "|" + code(v, c) + "|");
        }
    }

    /** PRESENCE of u to everybody online who holds u. */
    void pushPresence(User u) {
        for (User v : users.values()) {
            pushOne(v, v.contacts.get(u.jid()));
        }
    }

    /** ROSTERGROUP for every group of v that holds contact c (the group is replaced as a whole). */
    private void pushGroups(User v, Contact c) {
        if (v.session == null) {
            return;
        }
        Map<String, List<Contact>> g = groups(v);
        for (String name : c.groups.isEmpty() ? Arrays.asList(DEF) : c.groups) {
            StringBuilder b = new StringBuilder("ROSTERGROUP|" + name + "|" + g.get(name).size() + "|");
            for (Contact k : g.get(name)) {
                b.append(entry(v, k));
            }
            v.session.send(b.toString());
        }
    }

    /** Sends now or queues for the next login. */
    void deliver(User o, String body) {
        if (o.session != null) {
            o.session.send(body);
        } else {
            o.queue.add(body);
            changed();
        }
    }

    /** a and b become each other's contacts (chat-room SUBREQ accepted). */
    void befriend(User a, User b) {
        if (a == null || b == null || a == b) {
            return;
        }
        Contact ca = a.contacts.containsKey(b.jid()) ? a.contacts.get(b.jid()) : contact(a, b.jid(), b.name());
        Contact cb = b.contacts.containsKey(a.jid()) ? b.contacts.get(a.jid()) : contact(b, a.jid(), a.name());
        changed();
        pushGroups(a, ca);
        pushGroups(b, cb);
    }

    // ---- commands ----

    void handle(Session s, Session.Cmd c) {
        String a = c.get(0);
        String b = c.get(1);
        if (a.equals("XLOGIN")) {
            if (b.equals("YB")) {
                login(s, c.get(2), c.get(3));
            } else {
                imLogin(s, b, c.get(2), c.get(3));
            }
        } else if (a.equals("YMV") && b.equals("REGISTER")) {
            String phone = c.get(2).trim();
            if (users.containsKey(phone.toLowerCase())) {
                s.send("YMV|REGISTER|FAIL|Nomor " + phone + " sudah terdaftar|");
            } else {
                String pin = String.valueOf(1000 + random.nextInt(9000));
                pins.put(phone, pin);
                // Gateway.sms only prints the phone number and text on the gateway's console, and
                // no SMS leaves this process. The PIN that YMV VERIFY expects, and the password
                // that RETPASS or PWRET sends, can therefore be read only from that output.
                Gateway.sms(phone, "PIN Anda " + pin);
                s.send("YMV|REGISTER|OK|PIN dikirim lewat SMS ke " + phone + "|");
            }
        } else if (a.equals("YMV") && b.equals("VERIFY")) {
            String phone = c.get(2).trim();
            if (c.get(3).trim().equals(pins.get(phone))) {
                pins.remove(phone);
                s.send("YMV|VERIFY|OK|" + phone + "|");
            } else {
                s.send("YMV|VERIFY|FAIL|" + (pins.containsKey(phone) ? "PIN salah" : "Belum ada PIN untuk nomor ini") + "|");
            }
        } else if (a.equals("D3S") && b.equals("ENROLL")) {
            enroll(s, c.get(2).trim(), c.get(3), c.get(8));
        } else if (a.equals("D3S") && (b.equals("RETPASS") || b.equals("PWRET"))) {
            User u = users.get(c.get(2).trim().toLowerCase());
            if (u == null) {
                s.send("D3S|" + b + "|FAIL|Nomor tidak terdaftar|");
            } else {
                Gateway.sms(u.phone, "Password Anda " + u.pass);
                s.send("D3S|" + b + "|OK|Password dikirim lewat SMS ke " + u.phone + "|");
            }
        } else if (s.user == null) {
            Gateway.notice(s, "Anda belum login");
        } else if (a.equals("BLOG") && b.equals("GETALIAS")) {
            s.send("BLOG|ALIAS|" + blog(s.user) + "|");
        } else {
            account(s, s.user, c);
        }
    }

    private void account(Session s, User u, Session.Cmd c) {
        String a = c.get(0);
        String b = c.get(1);
        User o = byJid(b);
        Contact k = u.contacts.get(norm(b));
        if (a.equals("LOGOUT")) {
            if (b.length() == 0) {
                s.send("LOGOUT|OK|");
                logout(s);
            } else {
                s.ims.remove(b);
                s.send("LOGOUT|" + b + "|");
                s.send("ROSTERGROUP|" + b + "|0|");
            }
        } else if (a.equals("PRESENCE")) {
            String p = c.rest(1).replace('|', '/');
            int i = p.indexOf('(');
            u.presence = i < 0 ? p : p.substring(0, i);
            u.status = i < 0 ? "" : p.substring(i + 1, p.endsWith(")") ? p.length() - 1 : p.length());
            u.invisible = false;
            changed();
            pushPresence(u);
        } else if (a.equals("D3S") && b.equals("PRESENCE")) {
            u.invisible = true;
            pushPresence(u);
        } else if (a.equals("D3S") && b.equals("CONTACT")) {
            k = u.contacts.get(norm(c.get(3)));
            if (k != null) {
                k.trust = c.get(4).equals("1");
                changed();
                pushOne(u, k);
                o = byJid(k.jid);
                if (o != null) {
                    pushOne(o, o.contacts.get(u.jid()));
                }
            }
        } else if (a.equals("D3S") && b.equals("QUERY")) {
            u.entrance = c.rest(3);
            changed();
            Gateway.notice(s, "Pesan masuk room disimpan");
        } else if (a.equals("ADDFRIEND")) {
            addFriend(s, u, norm(b), c.get(2));
        } else if (a.equals("ALLOWFRIEND")) {
            u.requests.remove(norm(b));
            k = contact(u, b, c.get(2));
            changed();
            pushOne(u, k);
            if (o != null) {
                pushOne(o, o.contacts.get(u.jid()));
            }
        } else if (a.equals("DENYFRIEND")) {
            u.requests.remove(norm(b));
            changed();
            if (o != null && o.session != null) {
                Gateway.notice(o.session, u.name() + " menolak permintaan pertemanan Anda");
            }
        } else if (a.equals("EDITFRIEND") && k != null) {
            k.nick = c.get(2);
            changed();
        } else if (a.equals("DELETEFRIEND") && k != null) {
            u.contacts.remove(k.jid);
            changed();
            if (o != null) {
                pushOne(o, o.contacts.get(u.jid()));
            }
        } else if (a.equals("ROSTERGROUP") && b.equals("UPDCONTACT")) {
            k = u.contacts.get(norm(c.get(2)));
            if (k != null) {
                k.groups.clear();
                for (int i = 0; i < c.num(3); i++) {
                    k.groups.add(c.get(4 + i));
                }
                changed();
            }
        } else if (a.equals("AVATAR") && b.equals("SET")) {
            // The chat service keeps an avatar of at most 40x40: a larger upload is scaled down to fit.
            u.avatar = Http.fit(c.blob(3, c.num(2)), 40, 40);
            changed();
            s.send("AVATAR|SET|" + u.avatar.length + "|", u.avatar);
            for (User v : users.values()) {
                if (v.session != null && v.contacts.containsKey(u.jid())) {
                    v.session.send("AVATAR|RX|" + u.jid() + "|" + hash(u.avatar) + "|" + u.avatar.length + "|", u.avatar);
                }
            }
        } else if (a.equals("SENDMSG")) {
            message(u, c.get(2), c.rest(3));
        } else if (a.equals("BROADCAST")) {
            // BROADCAST|CHAT|text|n|jid1|...|jidn|  (the text may hold "|": find n from the end)
            int last = c.t.length - 1;
            for (int m = last - 1; m > 2; m--) {
                if (c.get(m).equals(String.valueOf(last - m - 1))) {
                    for (int i = m + 1; i < last; i++) {
                        message(u, c.get(i), String.join("|", Arrays.copyOfRange(c.t, 2, m)));
                    }
                    break;
                }
            }
        } else if (a.equals("SENDFILE") && b.equals("XFER")) {
            String file = c.get(3);
            byte[] photo = c.blob(5, c.num(4));
            photos.put(blog(u) + "/" + file, photo);
            s.send("SENDFILE|OK|" + file + "|");
            String to = norm(c.get(2));
            o = to.endsWith("@chat." + Gateway.DOMAIN) ? gw.rooms.pvUser(to) : byJid(to);
            if (o != null) {
                deliver(o, "SENDFILE|RX|" + u.jid() + "|" + new Date() + "|http://portal.example/PhotoAlbum/Photo?uid=" + u.blog + "&file=" + file + "|");
            }
        }
    }

    private String blog(User u) {
        if (u.blog.length() == 0) {
            u.blog = u.phone;
            changed();
        }
        return u.blog;
    }

    private void message(User u, String to, String text) {
        to = norm(to);
        if (to.endsWith("@chat." + Gateway.DOMAIN)) {
            gw.rooms.pv(u, to, text);
            return;
        }
        User o = byJid(to);
        if (o != null) {
            deliver(o, "SENDMSG|CHAT|" + u.jid() + "|" + text + "|");
        } else if (to.endsWith("@" + Gateway.DOMAIN) && u.session != null) {
            Gateway.notice(u.session, to + " tidak terdaftar");
        }
    }

    private void addFriend(Session s, User u, String jid, String nick) {
        User o = byJid(jid);
        if (jid.endsWith("@" + Gateway.DOMAIN) && (o == null || o == u)) {
            s.send("ADDFRIEND|FAIL|" + jid + "|Nomor tidak terdaftar|");
            return;
        }
        Contact k = contact(u, jid, nick);
        changed();
        s.send("ADDFRIEND|OK|" + jid + "|");
        if (o != null && !o.contacts.containsKey(u.jid())) {
            o.requests.put(u.jid(), u.name());
            if (o.session != null) {
                o.session.send("ADDFRIEND|REQ|" + u.jid() + "|" + u.name() + "|");
            }
        }
        pushOne(u, k);
    }

    private void enroll(Session s, String phone, String pass, String email) {
        if (users.containsKey(phone.toLowerCase())) {
            s.send("D3S|ENROLL|FAIL|Nomor " + phone + " sudah terdaftar|");
        } else if (phone.length() < 4 || !phone.matches("[0-9+]+")) {
            s.send("D3S|ENROLL|FAIL|Nomor tidak valid|");
        } else if (pass.length() == 0) {
            s.send("D3S|ENROLL|FAIL|Password kosong|");
        } else {
            User u = new User();
            u.phone = phone;
            u.pass = pass;
            u.email = email;
            users.put(phone.toLowerCase(), u);
            changed();
            s.send("D3S|ENROLL|OK|" + u.jid() + "|");
        }
    }

    private void login(Session s, String phone, String pass) {
        User u = users.get(phone.trim().toLowerCase());
        if (u == null || !u.pass.equals(pass)) {
            s.send("XLOGIN|YB|FAIL|Nomor atau password salah|");
            return;
        }
        if (s.user != null && s.user != u) {
            logout(s);
        }
        if (u.session != null && u.session != s) {
            Session old = u.session;
            logout(old);
            old.close();
        }
        s.user = u;
        u.session = s;
        u.presence = "AVAILABLE";
        u.invisible = false;
        s.send("XLOGIN|YB|OK|");
        if (u.alias.length() > 0) {
            s.send("CHAT|CURALIAS|" + u.alias + "|");
        }
        Map<String, List<Contact>> g = groups(u);
        StringBuilder b = new StringBuilder("ROSTER|" + g.size() + "|");
        for (Map.Entry<String, List<Contact>> e : g.entrySet()) {
            b.append(e.getKey()).append('|').append(e.getValue().size()).append('|');
            for (Contact k : e.getValue()) {
                b.append(entry(u, k));
            }
        }
        s.send(b.toString());
        for (Contact k : u.contacts.values()) {
            User o = byJid(k.jid);
            if (o != null && o.avatar != null) {
                s.send("AVATAR|RX|" + k.jid + "|" + hash(o.avatar) + "|" + o.avatar.length + "|", o.avatar);
            }
        }
        if (u.avatar != null) {
            s.send("AVATAR|SET|" + u.avatar.length + "|", u.avatar);
        }
        for (String q : u.queue) {
            s.send(q);
        }
        u.queue.clear();
        for (Map.Entry<String, String> r : u.requests.entrySet()) {
            s.send("ADDFRIEND|REQ|" + r.getKey() + "|" + r.getValue() + "|");
        }
        changed();
        pushPresence(u);
    }

    /** Ends the account session of s (LOGOUT or closed socket): leaves rooms, contacts see OFFLINE. */
    void logout(Session s) {
        User u = s.user;
        if (u == null) {
            return;
        }
        gw.rooms.leaveAll(u);
        s.user = null;
        s.ims.clear();
        s.pendingJoin = null;
        if (u.session == s) {
            u.session = null;
            pushPresence(u);
        }
    }

    /** Other networks: a stand-in that accepts any account of a known network. */
    private void imLogin(Session s, String proto, String name, String pass) {
        String im = proto.toUpperCase();
        for (String[] n : NETS) {
            if (n[0].equalsIgnoreCase(proto)) {
                im = n[1];
            }
        }
        if (!Arrays.asList("YAHOO", "GTALK", "MSN", "ICQ", "AIM").contains(im)) {
            s.send("XLOGIN|" + im + "|FAIL|Jaringan tidak dikenal|");
        } else if (s.user == null) {
            s.send("XLOGIN|" + im + "|FAIL|Anda belum login|");
        } else if (name.length() == 0 || pass.length() == 0) {
            s.send("XLOGIN|" + im + "|FAIL|Nama user atau password kosong|");
        } else {
            s.ims.add(im);
            s.send("XLOGIN|" + im + "|OK|");
            StringBuilder b = new StringBuilder();
            int n = 0;
            for (String[] i : s.user.im) {
                if (i[0].equalsIgnoreCase(im)) {
                    b.append(i[1]).append('|').append(i[2]).append('|').append(i[3]).append("||3|");
                    n++;
                }
            }
            if (n > 0) {
                s.send("ROSTERGROUP|" + im + "|" + n + "|" + b);
            }
        }
    }
}
