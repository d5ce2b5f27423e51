/*
 * Builds one roster body, frames it plain under flag N and gzip-compressed under flag G, and
 * checks that ChatClient.parseMessage gives back the same bytes and the same leading tokens either
 * way. frame prepends the flag and "|", and assertTokens consumes tokens in order, so each
 * reader's position moves forward with every check.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/**
 * A frame body from the gateway read back through ChatClient.parseMessage, plain and
 * gzip-compressed (flag G, GzipInflater), into the DelimitedReader the handlers take tokens from.
 */
public class FrameTest {

    /**
     * Only the flag, "|" and the body: the six-digit length header the socket carries is not part
     * of what parseMessage takes here.
     */
    static byte[] frame(String flag, byte[] body) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write((flag + "|").getBytes());
        out.write(body);
        return out.toByteArray();
    }

    static void assertTokens(DelimitedReader reader, String... tokens) {
        for (int i = 0; i < tokens.length; i++) assertEquals(tokens[i], reader.readToken());
    }

    @Test
    public void plainAndGzipBodiesReadAlike() throws Exception {
        StringBuffer roster = new StringBuffer("ROSTER|1|Teman|40|");
        for (int i = 0; i < 40; i++) roster.append("628100000" + i + "@chatserver.example|Nama " + i + "|AVAILABLE(ada)||0|");
        String body = roster.toString();

        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write(body.getBytes());
        // close writes the gzip trailer; without it zipped would hold an incomplete stream.
        gzip.close();

        ChatClient client = ChatClient.getInstance();
        DelimitedReader plain = client.parseMessage(frame("N", body.getBytes()));
        DelimitedReader unzipped = client.parseMessage(frame("G", zipped.toByteArray()));
        assertEquals(body, new String(unzipped.data));
        assertTokens(plain, "ROSTER", "1", "Teman", "40", "6281000000@chatserver.example", "Nama 0");
        assertTokens(unzipped, "ROSTER", "1", "Teman", "40", "6281000000@chatserver.example", "Nama 0");
    }
}
