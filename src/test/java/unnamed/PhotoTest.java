/*
 * Runs in name order against one MIDlet, one logged-in session, one peer and one temporary copy of
 * the memory card, so each test starts where the previous one left things. photoHistoryList grows
 * from one entry (b_) to two (c_) to three (d_), and the list's row count and the indexes read
 * depend on that order. b_ ends on the main menu, which c_ leaves with one key down and fire.
 * Frames from the peer go out raw through peerSend so binary tails stay unencoded, and replies are
 * matched by prefix through Harness.Peer.expect.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Photos and avatars: budi (the MIDlet) sends sari (the peer) a picture from the memory card and a
 * camera snapshot, keeps them in its photo history and views one through the image service;
 * avatars go both ways.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhotoTest {
    static final String BUDI = "6281234567@chatserver.example", SARI = "6289876543@chatserver.example";
    static AppController app;
    static ScreenManager screens;
    static Harness.Peer sari;
    /**
     * Temporary copy of stubs/card, published as the card.root property before the MIDlet starts;
     * f_ adds a folder to it.
     */
    static Path card;

    @BeforeClass
    public static void start() throws Exception {
        // a copy of the memory card, so that a test can add a folder to it
        card = Files.createTempDirectory("card");
        // Files.walk gives each directory before its contents, so folders exist before their files
        // are copied; the walk's root relativizes to an empty path and resolves to card itself,
        // which REPLACE_EXISTING lets the copy overwrite.
        for (Path p : (Iterable<Path>) Files.walk(Paths.get("stubs/card"))::iterator) {
            Files.copy(p, card.resolve(Paths.get("stubs/card").relativize(p).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        System.setProperty("card.root", card.toString());
        Harness.start();
        app = AppController.getInstance();
        screens = ScreenManager.getInstance();
        sari = new Harness.Peer("6289876543", "rahasia");
        // Declines the startup login prompt so that Harness.login can run the enrolled login path
        // from the main menu.
        Harness.answer("Anda ingin login sekarang?", false);
        Harness.login("6281234567");
    }

    /** Walks the file browser down to the row labelled name and opens it. */
    static void open(final FileBrowser files, final String name) throws Exception {
        // The listing fills in after the folder opens; until it does, row returns -1 and the loop
        // below would not move.
        Harness.waitFor("file row " + name, () -> row(files, name) != -1);
        while (files.selectedIndex < row(files, name)) Harness.key('8');
        Harness.key('5');
    }

    /**
     * First entry whose label matches exactly, or -1; folders carry a trailing slash, as the
     * callers' "SDCard/" shows.
     */
    static int row(FileBrowser files, String name) {
        for (int i = 0; i < files.entries.size(); i++) {
            if (((FileItem) files.entries.elementAt(i)).label.equals(name)) return i;
        }
        return -1;
    }

    /** Roster -> Komunikasi -> Kirim foto on sari: the camera canvas. */
    static CameraScreen sharePhotoWithSari() throws Exception {
        final RosterCanvas roster = (RosterCanvas) screens.getScreen("RosterCanvas2");
        Harness.waitFor("the roster painted", () -> roster.selectedItem != null);
        // '6' steps the roster selection; at most five presses before the assert.
        for (int i = 0; i < 5 && !SARI.equals(roster.selectedItem.name); i++) Harness.key('6');
        assertEquals(SARI, roster.selectedItem.name);
        // Option menu, fire into Komunikasi, two rows down to Kirim foto, fire.
        Harness.key(-6);
        Harness.key('5');
        Harness.key('8');
        Harness.key('8');
        Harness.key('5');
        CameraScreen camera = CameraScreen.getInstance();
        assertTrue(camera.canvas.isShown());
        return camera;
    }

    @Test
    public void b_photoHistorySetting() throws Exception {
        // a photo received while the photo history is off is not kept
        byte[] png = Files.readAllBytes(Paths.get("stubs/card/SDCard/gambar.png"));
        // Sent while the photo history is off: the OK only acknowledges the transfer, and nothing
        // is added to photoHistoryList.
        peerSend("SENDFILE|XFER|" + BUDI + "|satu.png|" + png.length + "|", png);
        sari.expect("SENDFILE|OK|satu.png|");
        // *8: the history settings; tick "Simpan sisa foto", Simpan
        Harness.shortcut('8');
        final OptionsForm history = (OptionsForm) Harness.waitForScreen("HistoryCanvas");
        // Waits until the tick box has been painted, then checks it sits below the form's top
        // margin.
        Harness.waitFor("the tick box painted", () -> history.focusedy > 0);
        assertTrue(history.focusedy >= history.top + history.itemMargin);
        // Fire ticks the box, down moves to Simpan, fire saves.
        Harness.key('5');
        Harness.key('8');
        Harness.key('5');
        assertTrue(app.photoHistoryEnabled);
        // The setting is stored as a count followed by that many name/value pairs, here three.
        assertEquals("3|chatHistory|false|maxHistory|10|photoHistory|true|",
                RmsStore.getInstance().readString("mainSettings", "historySettingList", ""));
        Harness.key(-7);
        Harness.waitForScreen("MenuCanvas");
        peerSend("SENDFILE|XFER|" + BUDI + "|dua.png|" + png.length + "|", png);
        // Only the second photo, received after the setting was saved, is kept, so the list holds
        // one entry: index 0 the sender, index 2 the URL built from the sender's uid and the file
        // name.
        Harness.waitFor("the received photo", () -> app.photoHistoryList.size() == 1);
        String[] received = (String[]) app.photoHistoryList.elementAt(0);
        assertEquals(SARI, received[0]);
        assertEquals("http://portal.example/PhotoAlbum/Photo?uid=6289876543&file=dua.png", received[2]);
    }

    @Test
    public void c_pictureFromCard() throws Exception {
        // From the main menu where b_ left it: one entry down, then fire, opens the roster.
        Harness.key('8');
        Harness.key('5');
        Harness.waitForScreen("RosterCanvas2");
        CameraScreen camera = sharePhotoWithSari();
        // first photo: the photo-album alias is asked for and kept
        Harness.waitFor("the album alias", () -> "budi".equals(RmsStore.getInstance().readString("mainSettings", "blogAlias", "")));
        assertEquals("budi", app.session.userId);
        Harness.command(camera.canvas, "Pilih file");
        FileBrowser files = (FileBrowser) Harness.waitForScreen("FileListCanvas");
        open(files, "SDCard/");
        open(files, "DCIM/");
        open(files, "pantai.jpg");

        String rx = sari.expect("SENDFILE|RX|" + BUDI + "|");
        // The RX frame ends with "|", so the URL runs from after the "|" that precedes "http" up
        // to the last character.
        String url = rx.substring(rx.indexOf("|http") + 1, rx.length() - 1);
        assertTrue(url, url.startsWith("http://portal.example/PhotoAlbum/Photo?uid=budi&file="));
        Harness.dismiss("Foto terkirim");
        Harness.waitForScreen("RosterCanvas2");
        // Received plus sent: the sent photo is at index 1, holding the URL and, at index 3, the
        // recipient's display name.
        Harness.waitFor("the photo history", () -> app.photoHistoryList.size() == 2);
        String[] sent = (String[]) app.photoHistoryList.elementAt(1);
        assertEquals(url, sent[2]);
        assertEquals("Sari", sent[3]);
    }

    @Test
    public void d_cameraSnapshotThenViewedFromThePhotoHistory() throws Exception {
        CameraScreen camera = sharePhotoWithSari();
        Harness.command(camera.canvas, "Baru");
        Harness.command(camera.canvas, "Mulai");
        // state 2 marks a snapshot taken; Ok before then would have nothing to send.
        Harness.waitFor("the snapshot", () -> camera.state == 2);
        Harness.command(camera.canvas, "Ok");
        String rx = sari.expect("SENDFILE|RX|" + BUDI + "|");
        String url = rx.substring(rx.indexOf("|http") + 1, rx.length() - 1);
        Harness.dismiss("Foto terkirim");
        assertEquals(url, ((String[]) app.photoHistoryList.elementAt(2))[2]);

        // '*' then up: the photo history, Lihat on the snapshot, the photo from the image service
        Harness.shortcut(-1);
        final ListScreen list = (ListScreen) Harness.waitForScreen("PhotoHisList");
        // Three rows: the received photo and the two sent ones from c_ and this test.
        Harness.waitFor("the list painted", () -> list.itemCount == 3);
        // Two rows down to the snapshot, then the option menu and fire on Lihat.
        Harness.key('8');
        Harness.key('8');
        Harness.key(-6);
        Harness.key('5');
        Harness.answer("Anda ingin melihat?", true);
        FormScreen viewer = (FormScreen) Harness.waitForScreen("PhotoViewer");
        ImageItem shown = (ImageItem) viewer.getItem(0);
        assertEquals(96, shown.image.getWidth());
        assertEquals(72, shown.image.getHeight());
        // Tutup, then the history list's Tutup: back on the roster
        while (!"close".equals(viewer.getItem(viewer.selected).label)) Harness.key('8');
        Harness.key('5');
        Harness.waitForScreen("PhotoHisList");
        // The history list's option menu, two rows down to Tutup, fire.
        Harness.key(-6);
        Harness.key('8');
        Harness.key('8');
        Harness.key('5');
        Harness.waitForScreen("RosterCanvas2");
    }

    /** The peer's raw frame with a binary tail. */
    static void peerSend(String head, byte[] blob) throws Exception {
        // Header is the body's byte count as six zero-padded decimal digits (a 1234-byte body
        // gives "001234"), then "G|", head, the raw blob and a closing "|". Writing bytes straight
        // to the socket keeps the blob out of the UTF-8 string encoding that send applies.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("G|" + head).getBytes("UTF-8"));
        body.write(blob);
        body.write('|');
        sari.out.write(String.format("%06d", body.size()).getBytes());
        sari.out.write(body.toByteArray());
        sari.out.flush();
    }

    @Test
    public void e_avatars() throws Exception {
        // sari's avatar reaches budi's roster row and RMS
        byte[] png = Files.readAllBytes(Paths.get("stubs/card/SDCard/gambar.png"));
        peerSend("AVATAR|SET|" + png.length + "|", png);
        // The gateway returns AVATAR|SET with the same length to the sender.
        sari.expect("AVATAR|SET|" + png.length + "|");
        final RosterContact contact = RosterStore.getInstance().getItem(SARI);
        // Row icon size: twice the monospace font height minus 4, so a 16-pixel font gives 28.
        final int size = Theme.monospaceFont.getHeight() * 2 - 4;
        Harness.waitFor("sari's avatar in her row", () -> contact.offlineIcon != null && contact.offlineIcon.getWidth() == size);
        // AvatarRegistry maps the contact to a hash, and the FileSystem record "avatar/" plus that
        // hash holds the received bytes unchanged.
        String hash = new String(RmsStore.getInstance().readRecord("AvatarRegistry", SARI, true));
        assertArrayEquals(png, RmsStore.getInstance().readRecord("FileSystem", "avatar/" + hash, true));

        // budi's own avatar from the card: roster menu Atur kontak, Ganti avatar Anda, from a file
        Harness.key(-6);
        // '6' rather than fire enters the mnuManage submenu, where myAvatar is then fired.
        Harness.choose("mnuManage", '6');
        Harness.choose("myAvatar", '5');
        Harness.answer("avatar dari file?", true);
        FileBrowser files = (FileBrowser) Harness.waitForScreen("FileListCanvas");
        open(files, "SDCard/");
        open(files, "foto.jpg");
        final CameraScreen camera = CameraScreen.getInstance();
        Harness.waitFor("the picked avatar", () -> camera.state == 2 && camera.canvas.isShown());
        Harness.command(camera.canvas, "Ok");
        byte[] jpg = Files.readAllBytes(Paths.get("stubs/card/SDCard/foto.jpg"));
        // Field 4 of the RX frame is the byte count, equal to the file's length.
        assertEquals(String.valueOf(jpg.length), sari.expect("AVATAR|RX|" + BUDI + "|").split("\\|")[4]);
        Harness.waitFor("budi's avatar in the roster header", () -> app.myAvatar != null);
        // The header shows the avatar 32 pixels wide, while RMS keeps the file's original bytes
        // under avatar/myavatar.
        assertEquals(32, app.myAvatar.getWidth());
        assertArrayEquals(jpg, RmsStore.getInstance().readRecord("FileSystem", "avatar/myavatar", true));
    }

    @Test
    public void f_aLongFolderScrollsToItsLastRow() throws Exception {
        // a folder of twice the rows the list shows ("..", then the pictures)
        int f = Theme.monospaceFont.getHeight(), rows = (screens.screenHeight - 18 - 2 * f - 4) / (f + 4);
        File folder = card.resolve("SDCard/Banyak").toFile();
        folder.mkdir();
        // Creates 2·rows − 1 files, so with the ".." row the folder lists exactly twice the rows
        // that fit.
        for (int i = 1; i < 2 * rows; i++) new File(folder, "f" + (100 + i) + ".png").createNewFile();
        Harness.key(-6);
        Harness.choose("mnuManage", '6');
        Harness.choose("myAvatar", '5');
        Harness.answer("avatar dari file?", true);
        final FileBrowser files = (FileBrowser) Harness.waitForScreen("FileListCanvas");
        open(files, "SDCard/");
        open(files, "Banyak/");
        Harness.waitFor("the folder listed", () -> files.entries.size() == 2 * rows);
        // the last row that fits needs no scrolling
        while (files.selectedIndex < rows - 1) Harness.key('8');
        Harness.waitFor("the row highlighted", () -> ((FileItem) files.entries.elementAt(rows - 1)).isHighlighted);
        // Gives any scrolling time to happen before checking that none did.
        Thread.sleep(500);
        assertEquals(0, files.listScroll);
        // the last row of the folder is scrolled into the list
        while (files.selectedIndex < 2 * rows - 1) Harness.key('8');
        Harness.waitFor("the last row in the list", () -> {
            // Row top: list top, plus scroll offset, plus 2f + 4, plus one row pitch per index; it
            // must lie below top + f + 4 and end within the list's height.
            int y = files.top + files.listScroll + 2 * f + 4 + files.selectedIndex * (f + 4);
            return y >= files.top + f + 4 && y + f + 4 <= files.top + files.height;
        });
    }
}
