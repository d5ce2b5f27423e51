package unnamed;

import java.util.Vector;

public final class ScreenHistory {
    public Vector screens = new Vector();

    /**
     * Points to the current screen in the history
     *
     */
    public int currentIndex;

    /**
     * Throws if currentIndex is outside the history list.
     */
    public final CsvIntPicker currentScreen() {
        return (CsvIntPicker) screens.elementAt(currentIndex);
    }
}
