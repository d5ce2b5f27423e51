/*
 * Reads pipe-separated tokens and raw byte runs from one byte array, sharing the cursor position
 * so that readToken and readBytes calls can be mixed in order; reset rewinds the cursor and clear
 * drops the data.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Parses pipe-delimited (|) messages.
 */
public final class DelimitedReader {

    public byte[] data; // initial data
    public int position = 0; // current position (index)
    public int tokenEnd = 0;
    public String text;


    public final void setData(byte[] bytes) {
        data = bytes;
        text = new String(bytes);
    }

    public final String readToken() {
        String string = "";
        if (text == null) {
            text = new String(data);
        }

        StringBuffer sBuf = new StringBuffer();

        try {
            // Reads from position up to the next pipe and moves position past it, so "A|BC|" gives
            // "A" then "BC"; if no pipe remains, indexOf returns -1, the token is empty and
            // position goes back to 0.
            tokenEnd = text.indexOf("|", position);

            for (int i = position; i < tokenEnd; i++) {
                char c = text.charAt(i);
                sBuf.append(c);
            }

            position = tokenEnd + 1;

            string = sBuf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return string;
    }

    public final byte[] readBytes(int len) {
    
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // Copies len bytes from the current position, then moves position past them.
            b.write(data, position, len);
            position += len;

            return b.toByteArray();
      
    }

    public final void reset() {
        position = 0;
        tokenEnd = 0;
    }

    public final void clear() {
        data = null;
        text = null;
    }

}
