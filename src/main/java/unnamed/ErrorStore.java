/*
 * Keeps one pending error message in the ErrorDB record store: setErrorMessage writes a flag and
 * the text, and takeErrorMessage returns the text once, resetting the flag, or an empty string
 * when none is pending.
 */
package unnamed;

public final class ErrorStore {
    public static void setErrorMessage(String msg) {
        RmsStore.getInstance().writeRecord("ErrorDB", "ERROR_FOUND", "true".getBytes(), 'S');
        RmsStore.getInstance().writeRecord("ErrorDB", "ERROR_MSG", msg.getBytes(), 'S');

    }

    public static String takeErrorMessage() {
        byte[] record;
        String message = "";

        if ((record = RmsStore.getInstance().readRecord("ErrorDB", "ERROR_FOUND", true)) != null
            && new String(record).equals("true")
        ) {
            message = new String(RmsStore.getInstance().readRecord("ErrorDB", "ERROR_MSG", true));
            RmsStore.getInstance().writeRecord("ErrorDB", "ERROR_FOUND", "false".getBytes(), 'S');
        }

        return message;
    }
}
