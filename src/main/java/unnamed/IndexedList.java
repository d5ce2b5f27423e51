package unnamed;

import java.util.Vector;

/**
 * <p>
 *  Daftar data beserta indeks elemen yang sedang aktif.
 * </p>
 */
public final class IndexedList {

    /** Indeks elemen saat ini dalam daftar <code>items</code>. */
    public int index;

    /** Koleksi objek data. */
    public Vector items = new Vector();

    /**
     * Mengembalikan elemen data yang diindikasikan oleh indeks saat ini.
     *
     * @return objek pada posisi indeks saat ini.
     */
    public final FrameSequence getCurrent() {
        return (FrameSequence) this.items.elementAt(this.index);
    }
}
