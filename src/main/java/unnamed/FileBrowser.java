/*
 * Shows a scrollable file picker that starts at the storage roots, opens folders and lists only
 * entries whose names look like images or end in a slash. Listing and reading run on background
 * threads that refill the shared entries vector, while paintIfDirty walks that same vector under
 * its lock and draws the header, current path, entries and a scrollbar. pathHistory works as a
 * stack of opened directories, and goUp pops it. Opening a file reads it whole, closes this screen
 * and passes the bytes with currentDir to AppController.handleUploadedBytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Graphics;

/**
 * Browser file sederhana berbasis Vector yang mendukung:
 * - Daftar drive, folder, dan file gambar.
 * - Highlight item yang dipilih beserta scrollbar.
 */
public final class FileBrowser extends MenuScreen {
    /** Item file maupun folder yang tampil. */
    public Vector entries;
    /** Riwayat path direktori yang sudah dibuka. */
    public Vector pathHistory;
    /** Posisi highlight saat ini. */
    public int selectedIndex;
    /** Nilai yang diteruskan bersama isi file saat disimpan. */
    public String currentDir;
    /** Offset gulir daftar dalam piksel. */
    public int listScroll;
    /** Lebar label judul supaya dapat disejajarkan. */
    public int titleWidth = Theme.monospaceFont.stringWidth("Existing File");
    /** Ukuran chunk baca file. */
    public int chunkSize = 1000;

    /**
     * Starts with empty lists and launches the root listing on its own thread, so the first paints
     * may show no entries.
     */
    public FileBrowser(int left, int top, int width, int height) {
        super(left, top, width, height);
        this.entries = new Vector();
        this.pathHistory = new Vector();
        this.loadRoots();
    }

    /**
     * Draws a rounded frame 4 pixels outside the bounds, a two-line header (the title, then the
     * top of pathHistory) and the visible rows of entries, and nudges listScroll so the
     * highlighted row drifts into view over successive repaints.
     */
    public final void paintIfDirty(Graphics g) {
        super.paintIfDirty(g);
        g.setColor(super.theme.getInt("LIST_HEADER_FILL"));
        g.fillRoundRect(super.left - 4, super.top - 4, super.width + 8, super.height + 8, 5, 5);
        g.setColor(super.theme.getInt("LIST_HEADER_BORDER"));
        g.drawRoundRect(super.left - 4, super.top - 4, super.width + 8, super.height + 8, 5, 5);
        // The header band is one font line plus 4 pixels, and the rest of the height is the list
        // area.
        int headerHeight = Theme.monospaceFont.getHeight() + 4;
        int listHeight = super.height - headerHeight;
        g.setColor(13421772);
        g.fillRect(super.left, super.top + headerHeight, super.width, listHeight);
        g.setFont(Theme.smallBoldFont);
        g.setColor(super.theme.getInt("LIST_INFO_TEXT"));
        g.drawString("Existing File", super.left + 2 + (super.width - this.titleWidth) / 2, super.top + 2, 20);
        if (this.pathHistory.size() > 0) {
            g.setColor(0);
            g.drawString((String)this.pathHistory.elementAt(this.pathHistory.size() - 1), super.left + 2, super.top + Theme.monospaceFont.getHeight() + 2, 20);
        }

        g.setClip(super.left, super.top, super.width, headerHeight);
        g.setClip(super.left, super.top + headerHeight, super.width, listHeight);
        // The first row starts one extra font height below the header band, where the path line is
        // drawn, shifted by listScroll, which turns negative once the list has scrolled down.
        int itemY = super.top + this.listScroll + headerHeight + Theme.monospaceFont.getHeight();
        int count;
        // The list threads change entries only when paint is not walking it.
        synchronized (this.entries) {
        if ((count = this.entries.size()) > 0) {
            for(int index = 0; index < count; ++index) {
                FileItem item = (FileItem)this.entries.elementAt(index);
                item.isHighlighted = index == this.selectedIndex;
                if (item.isHighlighted) {
                    // Shifts the list by 2 pixels per paint while the highlighted row sticks out
                    // below or above the list area, so a long jump takes several repaints to
                    // settle.
                    if (itemY + item.itemHeight > super.top + super.height) {
                        this.listScroll -= 2;
                    } else if (itemY < super.top + headerHeight) {
                        this.listScroll += 2;
                    }
                }

                // Only rows that overlap the list area are drawn; itemY still advances for hidden
                // rows, so later rows keep their positions.
                if (itemY + item.itemHeight >= super.top + headerHeight && itemY <= super.top + super.height) {
                    g.setFont(Theme.monospaceFont);
                    item.paintItem(super.left + 2, itemY, super.width - 4, g, super.theme, index);
                }
                itemY += item.itemHeight;
            }

            // Thumb position and size scale the list height by the selection and the entry count:
            // listHeight 100, count 8 and selectedIndex 3 give offset 37 and height 12. The count
            // > 0 check keeps these divisions from dividing by zero.
            int thumbOffset = listHeight * this.selectedIndex / count;
            int thumbHeight = listHeight / count;
            int barY = super.top + headerHeight;
            int barX = super.left + super.width - 7;
            g.setColor(super.theme.getInt("SCROLLBAR_FILL"));
            g.fillRect(barX, barY, 7, listHeight);
            ImageUtil.drawBorder(barX, barY + thumbOffset, 7, thumbHeight, super.theme.getInt("SCROLLBAR_FILL_GRAD1"), super.theme.getInt("SCROLLBAR_FILL_GRAD2"), 5, g);
        }
        }

        // Resets the clip to the whole screen so that later drawing is not cut to the list area.
        g.setClip(0, 0, super.app.screenWidth, super.app.screenHeight);
    }

    public final void onMenuClosed() {
    }

    /**
     * Opens the highlighted entry: ".." goes back one level, a folder is listed, and a file is
     * read with currentDir as its target. The selection returns to 0 at once, while the new
     * listing arrives later from its own thread.
     */
    public final void onShow() {
        if (this.entries.size() > 0) {
            FileItem item = (FileItem)this.entries.elementAt(this.selectedIndex);
            if (item.isFolder) {
                if (item.label.equals("..")) {
                    this.goUp();
                } else {
                    this.listDirectory(item.path);
                }
            } else {
                this.readFile(item.path, this.currentDir);
            }

            this.selectedIndex = 0;
        }
    }

    public final void onHide() {
    }

    /**
     * Closes this screen by its title and gives focus back to the screen focused last, without
     * reading anything.
     */
    public final void onSelect() {
        super.app.removeScreen(super.title, true);
        super.app.focusLast();
    }

    public final void onFire() {
    }

    public final void onUp() {
    }

    /**
     * Moves the highlight one entry toward the top of the list, stopping at index 0.
     */
    public final void onDown() {
        if (this.selectedIndex > 0) {
            --this.selectedIndex;
        }

    }

    /**
     * Moves the highlight one entry toward the bottom, stopping at the last entry; with an empty
     * list the index stays where it is.
     */
    public final void onClear() {
        int count = this.entries.size();
        if (this.selectedIndex < count - 1) {
            ++this.selectedIndex;
        }

    }

    public final void onKey(int keyCode) {
    }

    public final void onLeft() {
    }

    public final void onRight() {
    }

    public final void onItemChosen(MenuItem item) {
    }

    public final void onMenuKey() {
    }

    public final void onBack() {
    }

    /** Mengisi root (drive) pertama kali. */
    private void loadRoots() {
        (new Thread() {
            // Entries are cleared only after listRoots returns, so a failure there keeps the old
            // list. Each root serves as both label and path and is marked as a folder.
            public final void run() {
                try {
                    Enumeration roots = FileSystemRegistry.listRoots();
                    FileBrowser.this.entries.removeAllElements();

                    while(roots.hasMoreElements()) {
                        String root = (String)roots.nextElement();
                        FileBrowser.this.entries.addElement(new FileItem(root, root, true));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Membuka direktori dan menampilkan folder serta file bertipe gambar.
     *
     * @param path path absolut direktori.
     */
    private void listDirectory(final String path) {
        // The directory on top of the history before this call becomes the path of the ".." entry;
        // it is empty when the call comes from the root list.
        String previous = "";
        if (this.pathHistory.size() > 0) {
            previous = (String)this.pathHistory.elementAt(this.pathHistory.size() - 1);
        }

        final String parent = previous;
        // Pushes the path only when it is absent, so goUp, which relists the directory already on
        // top, does not push it a second time.
        if (this.pathHistory.indexOf(path) == -1) {
            this.pathHistory.addElement(path);
        }

        (new Thread() {
            public final void run() {
                try {
                    // Opens in read mode (1 is Connector.READ). If opening fails, the old entries
                    // stay; if listing fails after the clear, only the ".." entry is left.
                    FileConnection connection = (FileConnection)Connector.open("file:///" + path, 1);
                    FileBrowser.this.entries.removeAllElements();
                    FileBrowser.this.entries.addElement(new FileItem("..", parent, true));
                    Enumeration names = connection.list("*", true);

                    while(names.hasMoreElements()) {
                        String name = (String)names.nextElement();
                        // Keeps names that contain .JP, .jp, .png or gif anywhere, plus
                        // directories, which list reports with a trailing slash; that slash also
                        // lets path + name form the child path directly.
                        if (name.indexOf(".JP") != -1 || name.indexOf(".jp") != -1 || name.indexOf(".png") != -1 || name.indexOf("gif") != -1 || name.endsWith("/")) {
                            boolean isFolder = name.endsWith("/");
                            FileBrowser.this.entries.addElement(new FileItem(name, path + name, isFolder));
                        }
                    }

                    connection.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /** Kembali ke direktori sebelumnya atau ke list drive. */
    private void goUp() {
        // The history must hold at least one path here, or removeElementAt throws.
        this.pathHistory.removeElementAt(this.pathHistory.size() - 1);
        // Relists the directory now on top, or returns to the drive list once the history is
        // empty.
        if (this.pathHistory.size() > 0) {
            this.listDirectory((String)this.pathHistory.elementAt(this.pathHistory.size() - 1));
        } else {
            this.loadRoots();
        }

    }

    /**
     * Membaca file lalu mengirimkan isinya ke proses penyimpanan.
     *
     * @param path path absolut file.
     * @param target nilai yang diteruskan bersama isi file.
     */
    private void readFile(final String path, final String target) {
        (new Thread() {
            public final void run() {
                try {
                    FileConnection connection = (FileConnection)Connector.open("file:///" + path, 1);
                    if (!connection.isDirectory()) {
                        long fileSize = connection.fileSize();
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        DataInputStream input = connection.openDataInputStream();
                        // Rounds the chunk count up: a 2500-byte file with chunkSize 1000 gives 2,
                        // then 3 chunks, and the last chunk is 500 bytes.
                        int chunkCount = (int)(fileSize / (long)FileBrowser.this.chunkSize);
                        if (fileSize % (long)FileBrowser.this.chunkSize != 0L) {
                            ++chunkCount;
                        }

                        for(int chunk = 0; chunk < chunkCount; ++chunk) {
                            int length = FileBrowser.this.chunkSize;
                            // chunk terakhir hanya berisi sisa bila ukuran file tidak habis dibagi
                            if (chunk == chunkCount - 1 && fileSize % (long)FileBrowser.this.chunkSize != 0L) {
                                length = (int)(fileSize % (long)FileBrowser.this.chunkSize);
                            }

                            byte[] buffer = new byte[length];
                            // readFully blocks until the buffer is full and throws an EOFException
                            // if the file ends early, which lands in the IOException handler.
                            input.readFully(buffer);
                            output.write(buffer);
                        }
                        input.close();

                        // The screen closes only after the whole file has been read, so a failed
                        // read leaves the browser open.
                        FileBrowser.this.app.removeScreen(FileBrowser.this.title, true);
                        FileBrowser.this.app.focusLast();
                        AppController.getInstance().handleUploadedBytes(output.toByteArray(), target);
                    }

                    connection.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }
}
