/*
 * Stand-in for the chat gateway's chat-room service (no real server exists): rooms created by the
 * first JOIN (optionally with a password), members with nicks and roles, room messages with
 * colours, subject, nick changes, invitations, contact requests, mute, kick, ban, moderators and
 * private messages to room members (alias.room@chat.<domain>).
 */
package gateway;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps chat rooms in a map keyed by lower-cased name, each room mapping its members to a role and
 * tracking muted users and banned phones, and handle dispatches a CHAT command by its second
 * token. LIST, SEARCH, REFRESH, JOIN, ALIAS, SUBREQ and MOD work without membership, while the
 * other operations need the sender to be in the named room, and moderation needs the moderator
 * role. JOIN creates a missing room, gives its first member the moderator role, and turns away
 * banned phones, wrong passwords and rooms holding CAPACITY members. Before the joiner is added it
 * needs a nick: the JOIN waits in the session's pendingJoin until alias() accepts one and replays
 * it. Messages, subjects, mutes and leaves are sent to each member that has a session, and private
 * messages find their target through an alias.room@chat address.
 */
final class Rooms {
    static final int CAPACITY = 50;
    static final String MOD = "moderator";
    static final String[][] COLOURS = {{"?blue ", "0x000099"}, {"?green ", "0x66CC00"}, {"?pink ", "0xFF99CC"},
        {"?gold ", "0x999900"}, {"?gray ", "0x999999"}, {"?maroon ", "0x990000"}, {"!", "0x993300"}};

    static final class Room {
        String name, pass, subject = "";
        final Map<Accounts.User, String> members = new LinkedHashMap<Accounts.User, String>();  // -> role
        final Set<Accounts.User> muted = new HashSet<Accounts.User>();
        final Set<String> banned = new HashSet<String>();   // phones

        String type() {
            return pass.length() > 0 ? "private" : "public";
        }
    }

    final Gateway gw;
    final Map<String, Room> rooms = new LinkedHashMap<String, Room>();

    Rooms(Gateway gw) {
        this.gw = gw;
    }

    Room create(String name, String pass) {
        Room r = new Room();
        r.name = name;
        r.pass = pass;
        rooms.put(name.toLowerCase(), r);
        return r;
    }

    private static String roomLine(Room r) {
        return "CHAT|ROOM|" + r.name + "|" + r.members.size() + "|" + CAPACITY + "|" + r.type() + "|";
    }

    private static String joinLine(Room r, Accounts.User m) {
        return "CHAT|JOIN|" + r.name + "|" + m.alias + "|" + r.members.get(m) + "|" + r.type() + "|";
    }

    private static void toAll(Room r, String body) {
        for (Accounts.User m : r.members.keySet()) {
            if (m.session != null) {
                m.session.send(body);
            }
        }
    }

    private static Accounts.User member(Room r, String alias) {
        for (Accounts.User m : r.members.keySet()) {
            if (m.alias.equalsIgnoreCase(alias)) {
                return m;
            }
        }
        return null;
    }

    void handle(Session s, Session.Cmd c) {
        Accounts.User u = s.user;
        if (u == null) {
            Gateway.notice(s, "Anda belum login");
            return;
        }
        String op = c.get(1);
        Room r = rooms.get(c.get(2).toLowerCase());
        if (op.equals("LIST")) {
            for (Room k : rooms.values()) {
                s.send(roomLine(k));
            }
        } else if (op.equals("SEARCH")) {
            int n = 0;
            for (Room k : rooms.values()) {
                if (k.name.toLowerCase().contains(c.rest(2).toLowerCase())) {
                    s.send(roomLine(k));
                    n++;
                }
            }
            s.send("CHAT|SEARCH|" + (n > 0 ? n : -1) + "|");
        } else if (op.equals("REFRESH") && r != null) {
            s.send(roomLine(r));
        } else if (op.equals("JOIN")) {
            join(s, c.get(2), c.get(3));
        } else if (op.equals("ALIAS")) {
            alias(s, c.rest(2).trim());
        } else if (op.equals("SUBREQ")) {
            Accounts.User o = gw.accounts.byJid(c.get(3));
            if (c.get(2).equals("YES")) {
                gw.accounts.befriend(u, o);
            } else if (o != null && o.session != null) {
                Gateway.notice(o.session, u.name() + " menolak permintaan Anda");
            }
        } else if (op.equals("MOD")) {
            moderate(s, rooms.get(c.get(3).toLowerCase()), c.get(2), c.get(4));
        } else if (r == null || !r.members.containsKey(u)) {
            Gateway.notice(s, "Anda tidak berada di room " + c.get(2));
        } else if (op.equals("SENDMSG")) {
            String text = c.rest(3);
            String colour = "0x000000";
            for (String[] k : COLOURS) {
                if (text.startsWith(k[0])) {
                    text = text.substring(k[0].length());
                    colour = k[1];
                }
            }
            if (r.muted.contains(u)) {
                Gateway.notice(s, "Anda sedang di-mute");
            } else {
                toAll(r, "CHAT|RETMSG|" + r.name + "|" + u.alias + "|" + text + "|" + colour + "|");
            }
        } else if (op.equals("LEAVE")) {
            leave(r, u);
        } else if (op.equals("SUBJ")) {
            r.subject = c.rest(3);
            gw.accounts.changed();
            toAll(r, "CHAT|SUBJ|" + r.name + "|" + r.subject + "|");
        } else if (op.equals("INVITE")) {
            for (int i = 0; i < c.num(3); i++) {
                Accounts.User o = gw.accounts.byJid(c.get(4 + i));
                if (o != null && o.session != null) {
                    o.session.send("CHAT|INVITE|" + r.name + "|" + u.alias + "|");
                }
            }
        } else if (op.equals("ADDCON")) {
            Accounts.User o = member(r, c.get(3));
            if (o != null && o != u) {
                o.session.send("CHAT|SUBREQ|" + u.jid() + "|" + u.alias + "|");
            }
        } else {
            moderate(s, r, op, c.get(3));
        }
    }

    private void join(Session s, String name, String pass) {
        Accounts.User u = s.user;
        if (u.alias.length() == 0) {
            s.pendingJoin = new String[] {name, pass};
            s.send("CHAT|QUERY|" + name + "|Nick|");
            return;
        }
        Room r = rooms.get(name.toLowerCase());
        if (name.trim().length() == 0) {
            Gateway.notice(s, "Nama room kosong");
            return;
        } else if (r == null) {
            r = create(name, pass);
            gw.accounts.changed();
        }
        boolean again = r.members.containsKey(u);
        if (!again && r.banned.contains(u.phone)) {
            s.send("CHAT|FULL|");
            Gateway.notice(s, "Anda di-ban dari room " + r.name);
            return;
        } else if (!again && r.pass.length() > 0 && !r.pass.equals(pass)) {
            s.send("CHAT|PASS|" + r.name + "|");
            return;
        } else if (!again && r.members.size() >= CAPACITY) {
            s.send("CHAT|FULL|");
            Gateway.notice(s, "Room " + r.name + " penuh");
            return;
        }
        if (!again) {
            r.members.put(u, r.members.isEmpty() ? MOD : "member");
        }
        s.send("CHAT|CURALIAS|" + u.alias + "|");
        s.send(joinLine(r, u));
        for (Accounts.User m : r.members.keySet()) {
            if (m != u) {
                s.send(joinLine(r, m));
                if (!again) {
                    m.session.send(joinLine(r, u));
                }
            }
            if (r.muted.contains(m)) {
                s.send("CHAT|MUTE|" + r.name + "|" + m.alias + "|");
            }
        }
        if (r.subject.length() > 0) {
            s.send("CHAT|SUBJ|" + r.name + "|" + r.subject + "|");
        }
        if (!again && u.entrance.length() > 0) {
            toAll(r, "CHAT|RETMSG|" + r.name + "|" + u.alias + "|" + u.entrance + "|0x000000|");
        }
    }

    private void alias(Session s, String alias) {
        Accounts.User u = s.user;
        for (Accounts.User o : gw.accounts.users.values()) {
            if (o != u && o.alias.equalsIgnoreCase(alias)) {
                alias = "";
            }
        }
        if (alias.length() == 0 || alias.contains(" ")) {
            s.send("CHAT|QUERY|x|Nick sudah dipakai atau tidak sah, pilih nick lain|");
            return;
        }
        String old = u.alias;
        u.alias = alias;
        gw.accounts.changed();
        s.send("CHAT|ALIAS|DONE|");
        s.send("CHAT|CURALIAS|" + alias + "|");
        for (Room r : rooms.values()) {
            if (r.members.containsKey(u)) {
                toAll(r, "CHAT|LEAVE|" + r.name + "|" + old + "|");
                toAll(r, joinLine(r, u));
            }
        }
        if (s.pendingJoin != null) {
            String[] p = s.pendingJoin;
            s.pendingJoin = null;
            join(s, p[0], p[1]);
        }
    }

    private void moderate(Session s, Room r, String op, String alias) {
        Accounts.User t = r == null ? null : member(r, alias);
        if (r == null || !MOD.equals(r.members.get(s.user))) {
            Gateway.notice(s, "Anda bukan moderator room ini");
        } else if (t == null) {
            Gateway.notice(s, alias + " tidak ada di room " + r.name);
        } else if (op.equals("MUTE") || op.equals("UNMUTE")) {
            if (op.equals("MUTE")) {
                r.muted.add(t);
            } else {
                r.muted.remove(t);
            }
            toAll(r, "CHAT|" + op + "|" + r.name + "|" + t.alias + "|");
        } else if (op.equals("KICK") || op.equals("BAN")) {
            if (op.equals("BAN")) {
                r.banned.add(t.phone);
            }
            leave(r, t);
        } else if (op.equals("GRANTMOD") || op.equals("UNMOD")) {
            r.members.put(t, op.equals("GRANTMOD") ? MOD : "member");
            toAll(r, joinLine(r, t));
        }
    }

    private static void leave(Room r, Accounts.User u) {
        if (r.members.containsKey(u)) {
            toAll(r, "CHAT|LEAVE|" + r.name + "|" + u.alias + "|");
            r.members.remove(u);
            r.muted.remove(u);
        }
    }

    void leaveAll(Accounts.User u) {
        for (Room r : rooms.values()) {
            leave(r, u);
        }
    }

    /** Member of a room addressed as alias.room@chat.<domain> (lower case). */
    private Object[] pvTarget(String jid) {
        String local = jid.substring(0, jid.indexOf("@chat."));
        for (Room r : rooms.values()) {
            String suffix = "." + r.name.toLowerCase();
            Accounts.User m = local.endsWith(suffix) ? member(r, local.substring(0, local.length() - suffix.length())) : null;
            if (m != null) {
                return new Object[] {r, m};
            }
        }
        return null;
    }

    Accounts.User pvUser(String jid) {
        Object[] t = pvTarget(jid);
        return t == null ? null : (Accounts.User) t[1];
    }

    /** Private message to a room member; the sender appears as its own alias.room address. */
    void pv(Accounts.User from, String to, String text) {
        Object[] t = pvTarget(to);
        if (t == null) {
            if (from.session != null) {
                Gateway.notice(from.session, "Penerima sudah tidak berada di room");
            }
            return;
        }
        Room r = (Room) t[0];
        String me = (from.alias + "." + r.name + "@chat." + Gateway.DOMAIN).toLowerCase();
        ((Accounts.User) t[1]).session.send("SENDMSG|CHAT|" + me + "|" + text + "|");
    }
}
