/*
 * Exercises the roster screen and its per-contact menu against a live peer, checking both the
 * frames the peer receives and the state held in RosterStore and AppController. Tests depend on
 * order: a adds the peer, b deletes him, c brings him back through his own request, d to h change
 * trust, nick, groups and ignore state, i tries an unknown number, and z starts a child JVM whose
 * login prints the roster the server kept. The helpers roster, select and manage reach a contact's
 * menu only through keys and menu ids.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The roster and its contact menu. The MIDlet is sari (6289876543); the peer is
 * 6285551234, who is not yet her contact.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RosterTest {
    /**
     * ME is also imported by PresenceTest. Each id is a bare number with the gateway's domain
     * appended, the form RosterStore.getItem takes as its key.
     */
    static final String ME = "6289876543@chatserver.example", ANDI = "6285551234@chatserver.example",
            BUDI = "6281234567@chatserver.example";
    static Harness.Peer peer;

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
        Harness.answer("login sekarang", false);
        // before login the roster holds no contact: Atur kontak still opens and asks for the own avatar
        roster();
        // Key -6 opens the roster menu, and each choose call fires an item by its id. The two -7
        // presses back out of the file list before logging in.
        Harness.key(-6);
        Harness.choose("mnuManage", '6');
        Harness.choose("myAvatar", '5');
        Harness.answer("avatar dari file?", true);
        Harness.waitForScreen("FileListCanvas");
        Harness.key(-7);
        Harness.key(-7);
        Harness.login("6289876543");
        peer = new Harness.Peer("6285551234", "rahasia");
    }

    // ---- steps through the program's own keys, forms and commands ----

    static RosterCanvas roster() throws Exception {
        // The first call opens the roster from the main menu item Kontak. Once RosterCanvas2
        // exists, showRoster brings it forward instead.
        if (!ScreenManager.getInstance().hasScreen("RosterCanvas2")) {
            Harness.mainMenu("Kontak");
        } else {
            AppController.getInstance().showRoster();
        }
        return (RosterCanvas) Harness.waitForScreen("RosterCanvas2");
    }

    /** Goes to the tab of that group and waits for the contact to be the selected row. */
    static RosterCanvas select(String group, final String jid) throws Exception {
        final RosterCanvas r = roster();
        while (r.tabOffset > 0) Harness.key('4');
        for (int i = 0; i < 6 && !RosterStore.getInstance().getGroup(r.tabOffset).title.equals(group); i++) Harness.key('6');
        assertEquals(group, RosterStore.getInstance().getGroup(r.tabOffset).title);
        // The row is reached by waiting, not by keys, so this returns only once the contact is the
        // row the tab has selected.
        Harness.waitFor("row " + jid, () -> r.selectedItem != null && r.selectedItem.name.equals(jid));
        return r;
    }

    /** Roster menu Atur kontak (entered with the right key), then the item with that id. */
    static void manage(String group, String jid, String id) throws Exception {
        select(group, jid);
        Harness.key(-6);
        Harness.choose("mnuManage", '6');
        Harness.choose(id, '5');
    }

    static RosterContact andi() {
        return RosterStore.getInstance().getItem(ANDI);
    }

    // ---- the job ----

    @Test
    public void a_addContactTheOtherAllows() throws Exception {
        // Sent before the request, this status is the one the wait below expects on his new entry
        // as rawId 'rapat' with priority 3.
        peer.send("PRESENCE|AWAY(rapat)|");
        roster();
        Harness.menu("mnuAddContact");
        FormScreen f = (FormScreen) Harness.waitForScreen("AddContact");
        Harness.type(f, 0, "6285551234");
        Harness.type(f, 1, "Andi");
        Harness.press(f, 2);
        // Pressing item 2 sends ADDFRIEND|REQ with the own id and nick. The peer's ALLOWFRIEND
        // reply makes the MIDlet announce AVAILABLE to him.
        peer.expect("ADDFRIEND|REQ|" + ME + "|sari|");
        peer.send("ALLOWFRIEND|" + ME + "|sari|");
        assertTrue(peer.expect("PRESENCE|" + ME + "|").startsWith("PRESENCE|" + ME + "|AVAILABLE|"));
        Harness.waitFor("andi's presence", () -> andi() != null && andi().priority == 3 && "rapat".equals(andi().rawId));
        assertEquals("Andi", andi().getDisplayName());
    }

    @Test
    public void b_deleteContact() throws Exception {
        manage("YehBA*", ANDI, "contactDel");
        Harness.answer("Hapus", true);
        // Deleting tells the peer OFFLINE and removes his entry. He was the only member of YehBA*,
        // so that group is removed as well.
        assertEquals("PRESENCE|" + ME + "|OFFLINE|0|", peer.expect("PRESENCE|" + ME + "|"));
        assertNull(andi());
        // the tab he was the last of is gone; the roster still takes keys and opens its menu
        assertEquals(-1, RosterStore.getInstance().indexOfGroup("YehBA*"));
        RosterCanvas r = (RosterCanvas) Harness.waitForScreen("RosterCanvas2");
        Harness.key(-6);
        // inSubmenu turning true on -6 and false on -7 shows that key handling still works after
        // the current tab was removed.
        assertTrue(r.inSubmenu);
        Harness.key(-7);
        assertFalse(r.inSubmenu);
    }

    @Test
    public void c_requestFromTheOtherDeniedThenAllowed() throws Exception {
        // The first request is refused by answering no, which sends the peer a NOTICE containing
        // 'menolak' and adds nobody. The second is accepted and puts him back in YehBA*.
        peer.send("ADDFRIEND|6289876543|Sari|");
        Harness.answer("ingin menambahkan Anda", false);
        assertTrue(peer.expect("NOTICE|INFO|").contains("menolak"));
        assertNull(andi());
        peer.send("ADDFRIEND|6289876543|Sari|");
        Harness.answer("ingin menambahkan Anda", true);
        peer.expect("PRESENCE|" + ME + "|AVAILABLE|0|");
        Harness.waitFor("andi back", () -> andi() != null && andi().priority == 3);
        assertArrayEquals(new String[] {"YehBA*"}, RosterStore.getInstance().getGroupNames(ANDI));
        // Empties the peer's received frames before d compares PRESENCE frames.
        peer.frames.clear();
    }

    @Test
    public void d_giveAndHideNumber() throws Exception {
        // contactTrust toggles trust. Giving the number sends PRESENCE ending in 2 and sets group
        // to '1', and taking it back sends 0 and sets '0'. While trust is given, item 1 reads
        // Sembunyikan no.HP.
        manage("YehBA*", ANDI, "contactTrust");
        assertEquals("PRESENCE|" + ME + "|AVAILABLE|2|", peer.expect("PRESENCE|" + ME + "|"));
        Harness.waitFor("trust bit", () -> "1".equals(andi().group));
        select("YehBA*", ANDI);
        Harness.key(-6);
        Harness.choose("mnuManage", '6');
        assertEquals("Sembunyikan no.HP", Harness.screen().currentMenu.getItem(1).name);
        Harness.choose("contactTrust", '5');
        assertEquals("PRESENCE|" + ME + "|AVAILABLE|0|", peer.expect("PRESENCE|" + ME + "|"));
        Harness.waitFor("trust bit off", () -> "0".equals(andi().group));
        // entered with the left soft key or with fire, the item follows the trust too
        Harness.key(-6);
        // The same item is reached three ways: mnuManage entered with '6', with key -6, and
        // through Harness.menu by ids. Each one must flip the trust state again.
        Harness.choose("mnuManage", -6);
        Harness.choose("contactTrust", '5');
        assertEquals("PRESENCE|" + ME + "|AVAILABLE|2|", peer.expect("PRESENCE|" + ME + "|"));
        Harness.waitFor("trust bit", () -> "1".equals(andi().group));
        Harness.menu("mnuManage", "contactTrust");
        assertEquals("PRESENCE|" + ME + "|AVAILABLE|0|", peer.expect("PRESENCE|" + ME + "|"));
        Harness.waitFor("trust bit off", () -> "0".equals(andi().group));
    }

    /** Info kontak: the User Id and Status Message fields, then Tutup. */
    static String info() throws Exception {
        manage("YehBA*", ANDI, "contactInfo");
        FormScreen f = (FormScreen) Harness.waitForScreen("ContactInfo");
        String shown = f.getItemText(1) + " " + f.getItemText(3);
        Harness.press(f, 4);
        // back from the form, the roster fills the screen again
        MenuScreen r = Harness.waitForScreen("RosterCanvas2");
        // After the form closes, the roster must again have the ScreenManager's full screen width
        // and height.
        assertEquals(ScreenManager.getInstance().screenWidth + "x" + ScreenManager.getInstance().screenHeight, r.width + "x" + r.height);
        return shown;
    }

    @Test
    public void e_infoShowsTheNumberOnlyWhenGiven() throws Exception {
        // Without the peer's trust the id reads '- tersembunyi -'. Once his D3S|CONTACT|TRUSTED
        // frame sets group to '2', Info kontak shows his full id.
        assertEquals("- tersembunyi - rapat", info());
        peer.send("D3S|CONTACT|TRUSTED|" + ME + "|1|");
        Harness.waitFor("andi gave his number", () -> "2".equals(andi().group));
        assertEquals(ANDI + " rapat", info());
    }

    @Test
    public void f_editNick() throws Exception {
        manage("YehBA*", ANDI, "contactEdit");
        FormScreen f = (FormScreen) Harness.waitForScreen("EditContact");
        Harness.type(f, 1, "Andika");
        Harness.press(f, 2);
        assertEquals("Andika", andi().getDisplayName());
    }

    @Test
    public void g_moveToANewGroup() throws Exception {
        // Kantor is added from the check list's menu. The wait makes sure it is listed before the
        // last row is ticked and set, which leaves Kantor as andi's only group.
        manage("YehBA*", ANDI, "manageGroup");
        final ListScreen l = (ListScreen) Harness.waitForScreen("CheckList");
        assertEquals("Pengatur grup", l.subtitle);
        Harness.menu("addGroup");
        l.addTextBox.setString("Kantor");
        Harness.command(l.addTextBox, "Ok");
        Harness.waitFor("the new group listed", () -> l.itemCount == RosterStore.getInstance().getGroupCount());
        while (l.selectedIndex < l.itemCount - 1) Harness.key('8');
        Harness.key('5');
        Harness.menu("set");
        assertArrayEquals(new String[] {"Kantor"}, RosterStore.getInstance().getGroupNames(ANDI));
        select("Kantor", ANDI);

        // budi (offline) ticked into Kantor is its row 1; moved out of it while selected, the
        // selection goes to the row the tab still has, and Info kontak shows andi
        select("Teman", BUDI);
        // budi sits in Teman, and toggling the last group on his entry ticks Kantor. The Kantor
        // tab then has andi at row 0 and budi at row 1.
        toggleLastGroup();
        final RosterCanvas r = select("Kantor", ANDI);
        Harness.key('8');
        Harness.waitFor("budi selected", () -> r.selectedItem.name.equals(BUDI));
        // Unticking Kantor while budi is selected removes his row, and the selection must fall
        // back to row 0, andi. Info kontak below checks that the menu acts on him.
        toggleLastGroup();
        Harness.waitFor("andi selected", () -> r.selectedIndex == 0 && r.selectedItem.name.equals(ANDI));
        Harness.key(-6);
        Harness.choose("mnuManage", '6');
        Harness.choose("contactInfo", '5');
        FormScreen f = (FormScreen) Harness.waitForScreen("ContactInfo");
        assertEquals(ANDI, f.getItemText(1));
        Harness.press(f, 4);
    }

    /** Atur grup on the selected contact: the last group (Kantor) ticked or unticked, then Pilih. */
    static void toggleLastGroup() throws Exception {
        Harness.key(-6);
        Harness.choose("mnuManage", '6');
        Harness.choose("manageGroup", '5');
        final ListScreen l = (ListScreen) Harness.waitForScreen("CheckList");
        // Waiting for the count to match RosterStore's group count keeps the walk to the last row
        // from stopping on a list that is still filling.
        Harness.waitFor("the groups listed", () -> l.itemCount == RosterStore.getInstance().getGroupCount());
        while (l.selectedIndex < l.itemCount - 1) Harness.key('8');
        Harness.key('5');
        Harness.menu("set");
    }

    @Test
    public void h_ignoreAndTakeBack() throws Exception {
        // Ignoring hides andi and leaves IgnoreList as his only group. Removing him from the
        // ignore list empties AppController.ignoreList and puts him back in YehBA*, not Kantor.
        manage("Kantor", ANDI, "contactIgnore");
        assertTrue(andi().hidden);
        assertArrayEquals(new String[] {"IgnoreList"}, RosterStore.getInstance().getGroupNames(ANDI));
        roster();
        Harness.menu("ignorelist");
        final ListScreen l = (ListScreen) Harness.screen();
        assertEquals("Daftar yang terabaikan", l.subtitle);
        Harness.waitFor("the list painted", () -> l.itemCount == 1);
        assertEquals(ANDI, ((Contact) l.items.elementAt(0)).tooltip);
        Harness.key('5');
        Harness.menu("remove");
        assertFalse(andi().hidden);
        assertEquals(0, AppController.getInstance().ignoreList.size());
        select("YehBA*", ANDI);
    }

    @Test
    public void i_unknownNumberIsRefusedAndNotKept() throws Exception {
        roster();
        Harness.menu("mnuAddContact");
        FormScreen f = (FormScreen) Harness.screen();
        Harness.type(f, 0, "6280000000");
        Harness.type(f, 1, "Siapa");
        Harness.press(f, 2);
        // The server answers the unknown number with the notice 'Nomor tidak terdaftar', and no
        // roster entry is kept under its id.
        Harness.waitFor("refusal", () -> "Nomor tidak terdaftar".equals(Harness.notice()));
        assertNull(RosterStore.getInstance().getItem("6280000000@chatserver.example"));
    }

    /** The nick and group given in f and g come back with the roster of the next start's login. */
    @Test
    public void z_theNextLoginHoldsNickAndGroup() throws Exception {
        // A fresh home gives the child JVM an empty RMS, so Kantor and the nick Andika can only
        // come from the roster its login receives. Each ROSTER line is group, id and display name.
        String roster = StartupTest.startIn(java.nio.file.Files.createTempDirectory("home").toFile(), "ROSTER ", "6289876543");
        assertTrue(roster, roster.contains("Kantor " + ANDI + " Andika"));
    }
}
