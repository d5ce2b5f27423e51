package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Photos and avatars (issue 18) with the camera and memory card halves of issue 8: budi (the
 * MIDlet) sends sari (the peer) a picture from the card and a camera snapshot, keeps them in its
 * photo history and views one through the image service; avatars go both ways.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhotoTest {
    static final String BUDI = "6281234567@chatserver.example", SARI = "6289876543@chatserver.example";
    static AppController app;
    static ScreenManager screens;
    static Harness.Peer sari;

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
        app = AppController.getInstance();
        screens = ScreenManager.getInstance();
        sari = new Harness.Peer("6289876543", "rahasia");
    }

    /** Walks the file browser down to the row labelled name and opens it. */
    static void open(final FileBrowser files, final String name) throws Exception {
        Harness.waitFor("file row " + name, () -> row(files, name) != -1);
        while (files.selectedIndex < row(files, name)) Harness.key('8');
        Harness.key('5');
    }

    static int row(FileBrowser files, String name) {
        for (int i = 0; i < files.entries.size(); i++) {
            if (((FileItem) files.entries.elementAt(i)).label2.equals(name)) return i;
        }
        return -1;
    }

    static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) out.write(b);
            return out.toByteArray();
        }
    }

    static BufferedImage decode(byte[] bytes) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(bytes));
    }

    /** Roster -> Komunikasi -> Kirim foto on sari: the camera canvas. */
    static CameraScreen sharePhotoWithSari() throws Exception {
        final RosterCanvas roster = (RosterCanvas) screens.getScreen("RosterCanvas2");
        Harness.waitFor("the roster painted", () -> roster.selectedItem != null);
        for (int i = 0; i < 5 && !SARI.equals(roster.selectedItem.name); i++) Harness.key('6');
        assertEquals(SARI, roster.selectedItem.name);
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
    public void a_login() throws Exception {
        Harness.answer("Anda ingin login sekarang?", false);
        Harness.login("6281234567");
    }

    @Test
    public void b_photoHistorySetting() throws Exception {
        // a photo received while the photo history is off is not kept
        byte[] png = Files.readAllBytes(Paths.get("stubs/card/SDCard/gambar.png"));
        peerSend("SENDFILE|XFER|" + BUDI + "|satu.png|" + png.length + "|", png);
        sari.expect("SENDFILE|OK|satu.png|");
        // *8: the history settings; tick "Simpan sisa foto", Simpan
        Harness.shortcut('8');
        Harness.waitForScreen("HistoryCanvas");
        Harness.key('5');
        Harness.key('8');
        Harness.key('5');
        assertTrue(app.photoHistoryEnabled);
        assertEquals("3|chatHistory|false|maxHistory|10|photoHistory|true|",
                RmsStore.getInstance().readString("mainSettings", "historySettingList", ""));
        Harness.key(-7);
        Harness.waitForScreen("MenuCanvas");
        peerSend("SENDFILE|XFER|" + BUDI + "|dua.png|" + png.length + "|", png);
        Harness.waitFor("the received photo", () -> app.photoHistoryList.size() == 1);
        String[] received = (String[]) app.photoHistoryList.elementAt(0);
        assertEquals(SARI, received[0]);
        assertEquals("http://portal.example/PhotoAlbum/Photo?uid=6289876543&file=dua.png", received[2]);
    }

    @Test
    public void c_pictureFromCard() throws Exception {
        Harness.key('8');
        Harness.key('5');
        Harness.waitForScreen("RosterCanvas2");
        CameraScreen camera = sharePhotoWithSari();
        // first photo: the photo-album alias is asked for and kept
        Harness.waitFor("the album alias", () -> app.session.userId.equals("budi"));
        assertEquals("budi", RmsStore.getInstance().readString("mainSettings", "blogAlias", ""));
        Harness.command(camera.canvas, "Pilih file");
        FileBrowser files = (FileBrowser) Harness.waitForScreen("FileListCanvas");
        open(files, "SDCard/");
        open(files, "DCIM/");
        open(files, "pantai.jpg");

        String rx = sari.expect("SENDFILE|RX|" + BUDI + "|");
        String url = rx.substring(rx.indexOf("|http") + 1, rx.length() - 1);
        assertTrue(url, url.startsWith("http://portal.example/PhotoAlbum/Photo?uid=budi&file="));
        byte[] picture = Files.readAllBytes(Paths.get("stubs/card/SDCard/DCIM/pantai.jpg"));
        assertArrayEquals(picture, get(url));
        Harness.dismiss("Foto terkirim");
        Harness.waitForScreen("RosterCanvas2");
        Harness.waitFor("the photo history", () -> app.photoHistoryList.size() == 2);
        String[] sent = (String[]) app.photoHistoryList.elementAt(1);
        assertEquals(url, sent[2]);
        assertEquals("Sari", sent[3]);

        // the photo history (nothing in the program opens it), Lihat, the photo from the image service
        app.showPhotoHistory();
        final ListScreen list = (ListScreen) Harness.waitForScreen("PhotoHisList");
        Harness.waitFor("the list painted", () -> list.itemCount == 2);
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
        Harness.key(-6);
        Harness.key('8');
        Harness.key('8');
        Harness.key('5');
        Harness.waitForScreen("RosterCanvas2");
    }

    @Test
    public void d_cameraSnapshot() throws Exception {
        CameraScreen camera = sharePhotoWithSari();
        Harness.command(camera.canvas, "Baru");
        Harness.command(camera.canvas, "Mulai");
        Harness.waitFor("the snapshot", () -> camera.state == 2);
        byte[] snapshot = camera.photoData;
        assertEquals((byte) 0xFF, snapshot[0]);
        assertEquals((byte) 0xD8, snapshot[1]);
        BufferedImage picture = decode(snapshot);
        assertEquals(160, picture.getWidth());
        assertEquals(120, picture.getHeight());
        Harness.command(camera.canvas, "Ok");
        String rx = sari.expect("SENDFILE|RX|" + BUDI + "|");
        assertArrayEquals(snapshot, get(rx.substring(rx.indexOf("|http") + 1, rx.length() - 1)));
        Harness.dismiss("Foto terkirim");
        assertEquals(3, app.photoHistoryList.size());
    }

    /** The peer's raw frame with a binary tail. */
    static void peerSend(String head, byte[] blob) throws Exception {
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
        sari.expect("AVATAR|SET|" + png.length + "|");
        final Contact2 contact = RosterStore.getInstance().getItem(SARI);
        final int size = Theme.monospaceFont.getHeight() * 2 - 4;
        Harness.waitFor("sari's avatar in her row", () -> contact.offlineIcon != null && contact.offlineIcon.getWidth() == size);
        String hash = new String(RmsStore.getInstance().readRecord("AvatarRegistry", SARI, true));
        assertArrayEquals(png, RmsStore.getInstance().readRecord("FileSystem", "avatar/" + hash, true));

        // budi's own avatar from the card: dialog 23 has no producer in the program, so the test raises it
        app.showDialog(1, "Avatar dari file?", "", 23);
        Harness.answer("Avatar dari file?", true);
        FileBrowser files = (FileBrowser) Harness.waitForScreen("FileListCanvas");
        open(files, "SDCard/");
        open(files, "foto.jpg");
        final CameraScreen camera = CameraScreen.getInstance();
        Harness.waitFor("the picked avatar", () -> camera.state == 2 && camera.canvas.isShown());
        Harness.command(camera.canvas, "Ok");
        byte[] jpg = Files.readAllBytes(Paths.get("stubs/card/SDCard/foto.jpg"));
        assertEquals(String.valueOf(jpg.length), sari.expect("AVATAR|RX|" + BUDI + "|").split("\\|")[4]);
        Harness.waitFor("budi's avatar in the roster header", () -> app.myAvatar != null);
        assertEquals(32, app.myAvatar.getWidth());
        assertArrayEquals(jpg, RmsStore.getInstance().readRecord("FileSystem", "avatar/myavatar", true));
    }
}
