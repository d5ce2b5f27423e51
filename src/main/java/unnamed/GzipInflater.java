/*
 * Decompresses a complete GZIP byte array in one call, following the GZIP container and DEFLATE
 * formats. decompress checks and skips the header, sizes the output from the trailing length
 * field, then decodes blocks until the final-block bit, passing each one to the stored,
 * fixed-Huffman or dynamic-Huffman reader. All state (input cursor, bit buffer, output cursor and
 * lookup tables) is kept in static fields shared by every helper, so only one decompression may
 * run at a time, and the finally block resets that state. Huffman codes are decoded by walking
 * packed binary trees built by buildHuffmanTable.
 */
package unnamed;

import java.io.IOException;

/**
 * Dekompresor GZIP (DEFLATE).
 */
public final class GzipInflater {

    private static byte[] input;
    private static int inputPos;
    /**
     * bitBuffer holds the current input byte and bitCount counts how many of its low bits are
     * already used (0 to 7); 0 means the next read fetches a fresh byte.
     */
    private static int bitBuffer;
    private static int bitCount;
    private static byte[] output;
    private static int outputPos;
    private static byte[] lengthExtraBits;
    private static short[] lengthBase;
    private static byte[] distExtraBits;
    private static short[] distBase;
    private static byte[] codeLengthOrder;

    /**
     * Mengurai data yang berformat GZIP dan mengembalikan array byte mentah.
     *
     * @param data array input berformat GZIP.
     * @return array byte hasil dekompresi.
     * @throws IOException bila header atau tipe blok tidak valid.
     */
    public static byte[] decompress(byte[] data) throws IOException {
        try {
            GzipInflater.input = data;
            int flags;
            boolean last;

            // The first two bytes, read little-endian, must be the GZIP magic number, and the
            // third byte must be compression method 8 (deflate).
            if ((readBits(16) == 0x8b1f) && (readBits(8) == 8)) {

                flags = readBits(8);
                // Skips the 4-byte modification time and the extra-flags and OS bytes.
                GzipInflater.inputPos += 6;

                // Flag bits 4, 8, 16 and 2 mark an extra field (skipped by its 2-byte length), a
                // zero-terminated name, a zero-terminated comment and a 2-byte header CRC, and
                // they are skipped in that order.
                if ((flags & 4) != 0) {
                    GzipInflater.inputPos += readBits(16);
                }
                if ((flags & 8) != 0) {
                    while (GzipInflater.input[GzipInflater.inputPos++] != 0) {
                        // membaca hingga nama berakhir dengan null
                    }
                }

                if ((flags & 16) != 0) {
                    while (GzipInflater.input[GzipInflater.inputPos++] != 0) {
                        // melewati field komentar
                    }
                }

                if ((flags & 2) != 0) {
                    GzipInflater.inputPos += 2; // lewati CRC header
                }

                int originalPos = GzipInflater.inputPos;
                // The last 4 trailer bytes hold the uncompressed size, read as two little-endian
                // 16-bit halves; afterwards the cursor goes back to the start of the compressed
                // data.
                GzipInflater.inputPos = GzipInflater.input.length - 4;
                int size = readBits(16) | readBits(16) << 16;
                // DEFLATE tidak dapat menghasilkan lebih dari 1032 byte per byte input
                if (size < 0 || (long) size > (long) GzipInflater.input.length * 1032L) {
                    throw new IOException("Invalid GZIP format");
                }
                // Output is allocated once at this size, and a stream that produces more bytes
                // runs past the array into the IndexOutOfBoundsException handler.
                GzipInflater.output = new byte[size];
                GzipInflater.inputPos = originalPos;

            } else {
                throw new IOException("Invalid GZIP format");
            }

            // The length tables are indexed by symbol minus 257 and the distance tables by the
            // distance symbol; each gives a base value and the number of extra bits that follow.
            lengthExtraBits = new byte[]{
                0, 0, 0, 0, 0, 0, 0, 0,
                1, 1, 1, 1, 2, 2, 2, 2,
                3, 3, 3, 3, 4, 4, 4, 4,
                5, 5, 5, 5, 0, 99, 99};
            lengthBase = new short[]{
                3, 4, 5, 6, 7, 8, 9, 10,
                11, 13, 15, 17, 19, 23, 27, 31,
                35, 43, 51, 59, 67, 83, 99, 115,
                131, 163, 195, 227, 258, 0, 0};
            distExtraBits = new byte[]{
                0, 0, 0, 0, 1, 1, 2, 2,
                3, 3, 4, 4, 5, 5, 6, 6,
                7, 7, 8, 8, 9, 9, 10, 10,
                11, 11, 12, 12, 13, 13};
            distBase = new short[]{
                1, 2, 3, 4, 5, 7, 9, 13,
                17, 25, 33, 49, 65, 97, 129, 193,
                257, 385, 513, 769, 1025, 1537, 2049, 3073,
                4097, 6145, 8193, 12289, 16385, 24577};
            codeLengthOrder = new byte[]{
                16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};

            do {
                // Each block begins with a final-block bit and a 2-bit type, and type 3 is
                // rejected.
                last = readBits(1) == 1;

                switch (readBits(2)) {
                    case 0:
                        readStoredBlock();
                        break;
                    case 1:
                        readFixedBlock();
                        break;
                    case 2:
                        readDynamicBlock();
                        break;
                    default:
                        throw new IOException("Invalid GZIP block");
                }
            } while (!last);

            // The returned reference is taken before the finally block nulls output, so the caller
            // still receives the filled array.
            return GzipInflater.output;
        } catch (IndexOutOfBoundsException e) {
            // Truncated or corrupt input that indexes past any array comes out as an IOException.
            throw new IOException("Invalid GZIP block");
        } finally {
            // mengosongkan state statis setelah selesai
            GzipInflater.outputPos = 0;
            GzipInflater.bitCount = 0;
            GzipInflater.bitBuffer = 0;
            GzipInflater.inputPos = 0;
            GzipInflater.codeLengthOrder = null;
            GzipInflater.distExtraBits = null;
            GzipInflater.lengthExtraBits = null;
            GzipInflater.output = null;
            GzipInflater.input = null;
            GzipInflater.distBase = null;
            GzipInflater.lengthBase = null;
        }
    }

    private static void readStoredBlock() {
        // Zeroing bitCount drops the rest of the current byte, so LEN is read from the next byte
        // boundary; the block's bytes are then copied through unchanged.
        GzipInflater.bitCount = 0;
        int size = GzipInflater.readBits(16);
        GzipInflater.readBits(16); // lewatkan panjang komplemen
        System.arraycopy(GzipInflater.input, GzipInflater.inputPos, GzipInflater.output, GzipInflater.outputPos, size);
        GzipInflater.inputPos += size;
        GzipInflater.outputPos += size;
    }

    private static void readFixedBlock() {
        // Fixed codes use length 8 for literals 0-143, 9 for 144-255, 7 for 256-279 and 8 for
        // 280-287, and 5 bits for all 32 distance symbols.
        byte[] lengths = new byte[288];

        for (int i = 0; i < 144; i++) {
            lengths[i] = 8;
        }

        for (int i = 144; i < 256; i++) {
            lengths[i] = 9;
        }

        for (int i = 256; i < 280; i++) {
            lengths[i] = 7;
        }

        for (int i = 280; i < 288; i++) {
            lengths[i] = 8;
        }

        int[] literalTable = buildHuffmanTable(lengths, 287);
        byte[] distanceLengths = new byte[32];

        for (int i = 0; i < distanceLengths.length; i++) {
            distanceLengths[i] = 5;
        }

        int[] distanceTable = buildHuffmanTable(distanceLengths, 31);
        inflateCodes(literalTable, distanceTable);
    }

    private static void readDynamicBlock() {
        // HLIT, HDIST and HCLEN give 257-288 literal/length codes, 1-32 distance codes and 4-19
        // code-length codes; code-length entries that are not sent stay 0 and get no code.
        int hlit = GzipInflater.readBits(5) + 257;
        int hdist = GzipInflater.readBits(5) + 1;
        int hclen = GzipInflater.readBits(4) + 4;
        byte[] codeLengths = new byte[19];

        for (int i = 0; i < hclen; i++) {
            codeLengths[codeLengthOrder[i]] = (byte) GzipInflater.readBits(3);
        }

        int[] codeTable = buildHuffmanTable(codeLengths, 18);
        // Literal and distance lengths are decoded as two separate runs that use the same
        // code-length tree.
        byte[] literalLengths = readCodeLengths(codeTable, hlit);
        byte[] distanceLengths = readCodeLengths(codeTable, hdist);
        int[] literalTable = buildHuffmanTable(literalLengths, hlit - 1);
        int[] distanceTable = buildHuffmanTable(distanceLengths, hdist - 1);
        inflateCodes(literalTable, distanceTable);
    }

    private static void inflateCodes(int[] literalTable, int[] distanceTable) {
        int length = 0;
        int extra = 0;
        int distance = 0;

        while (true) {
            int symbol = decodeSymbol(literalTable);

            // 256 menandai akhir blok deflate
            if (symbol == 256) {
                return;
            }

            // Symbols above 256 are lengths: 265 gives index 8, base 11 and one extra bit, so a
            // length of 11 or 12. The distance symbol that follows is decoded the same way, so
            // symbol 4 gives base 5 plus one bit.
            if (symbol > 256) {
                symbol -= 257;
                length = lengthBase[symbol];

                if ((extra = lengthExtraBits[symbol]) > 0) {
                    length += GzipInflater.readBits(extra);
                }

                distance = decodeSymbol(distanceTable);
                int dist = distBase[distance];

                if ((extra = distExtraBits[distance]) > 0) {
                    dist += GzipInflater.readBits(extra);
                }

                // srcPos points dist bytes back into output that is already written; with dist 1
                // and length 5, the last byte is repeated five times.
                int srcPos = GzipInflater.outputPos - dist;

                // salin byte demi byte karena sumber dan tujuan bisa tumpang tindih
                for (int i = 0; i < length; i++) {
                    GzipInflater.output[GzipInflater.outputPos++] = GzipInflater.output[srcPos + i];
                }
            } else {
                GzipInflater.output[GzipInflater.outputPos++] = (byte) symbol;
            }
        }
    }

    /**
     * Reads count bits, least significant first, across byte boundaries. With bitCount 3 and count
     * 7, it takes the 5 unused bits of the current byte, adds the next byte shifted left by 5,
     * leaves bitCount at 2 and masks the result to 7 bits. The last byte loaded stays in bitBuffer
     * for the next call.
     */
    private static int readBits(int count) {
        int result;

        if (GzipInflater.bitCount == 0) {
            GzipInflater.bitBuffer = GzipInflater.input[GzipInflater.inputPos++] & 0xff;
            result = GzipInflater.bitBuffer;
        } else {
            result = GzipInflater.bitBuffer >> GzipInflater.bitCount;
        }

        for (int shift = 8 - GzipInflater.bitCount; shift < count; shift += 8) {
            GzipInflater.bitBuffer = GzipInflater.input[GzipInflater.inputPos++] & 0xff;
            result |= GzipInflater.bitBuffer << shift;
        }

        GzipInflater.bitCount = (GzipInflater.bitCount + count) & 7;
        return result & (1 << count) - 1;
    }

    /**
     * Walks the tree from its root entry one input bit at a time: bit 0 follows the index in the
     * high 16 bits and bit 1 the index in the low 16. An entry with the sign bit set is a leaf
     * whose low 16 bits are the symbol.
     */
    private static int decodeSymbol(int[] tree) {
        int node = tree[0];

        while (node >= 0) {
            if (GzipInflater.bitCount == 0) {
                GzipInflater.bitBuffer = GzipInflater.input[GzipInflater.inputPos++] & 0xff;
            }

            node = (GzipInflater.bitBuffer & (1 << GzipInflater.bitCount)) == 0 ? tree[node >> 16] : tree[node & 0xffff];
            GzipInflater.bitCount = (GzipInflater.bitCount + 1) & 7;
        }

        return node & 0xffff;
    }

    /**
     * Builds a canonical Huffman tree: codes of equal length are consecutive in symbol order, and
     * each length's first code is the code after the previous length's codes, doubled.
     */
    private static int[] buildHuffmanTable(byte[] lengths, int maxSymbol) {
        int i;
        int[] counts = new int[17];

        for (i = 0; i < lengths.length; i++) {
            counts[lengths[i]]++;
        }

        i = 0;
        counts[0] = 0;

        int[] nextCode = new int[17];

        for (int bits = 1; bits <= 16; bits++) {
            // For the fixed literal lengths (24 codes of 7 bits, 152 of 8 and 112 of 9), this
            // gives the first codes 0, 48 and 400.
            nextCode[bits] = i = i + counts[bits - 1] << 1;
        }

        int[] tree = new int[(maxSymbol << 1) + 16];
        int treePos = 1;

        // Each code is inserted from its most significant bit, and a new node at treePos is
        // allocated whenever the needed child index is still 0; index 0 is the root, so it never
        // appears as a child.
        for (int symbol = 0; symbol <= maxSymbol; symbol++) {
            byte length;

            if ((length = lengths[symbol]) != 0) {
                int code = nextCode[length]++;
                int pos = 0;

                for (int bit = length - 1; bit >= 0; bit--) {
                    int cur;

                    if ((code & (1 << bit)) == 0) {
                        if ((cur = tree[pos] >> 16) == 0) {
                            tree[pos] |= treePos << 16;
                            pos = treePos++;
                        } else {
                            pos = cur;
                        }
                    } else {
                        if ((cur = tree[pos] & 0xffff) == 0) {
                            tree[pos] |= treePos;
                            pos = treePos++;
                        } else {
                            pos = cur;
                        }
                    }
                }

                // tandai node daun dengan simbolnya
                tree[pos] = symbol | -2147483648;
            }
        }

        return tree;
    }

    /**
     * Expands run-length coded lengths: 16 repeats the previous length 3-6 times, 17 writes 3-10
     * zeros and 18 writes 11-138 zeros (7 extra bits of 127 give 138). Symbols 0-15 are literal
     * lengths, and 0 only advances the index because the array starts zeroed.
     */
    private static byte[] readCodeLengths(int[] tree, int count) {
        byte[] lengths = new byte[count];
        int index = 0;
        int repeat;
        int prev = 0;

        while (index < count) {
            int symbol;
            if ((symbol = GzipInflater.decodeSymbol(tree)) >= 16) {
                if (symbol == 16) {
                    repeat = 3 + GzipInflater.readBits(2);
                    symbol = prev; // pertahankan panjang terakhir
                } else {
                    if (symbol == 17) {
                        repeat = 3 + GzipInflater.readBits(3);
                    } else {
                        repeat = 11 + GzipInflater.readBits(7);
                    }

                    symbol = 0;
                }

                while (repeat-- > 0) {
                    lengths[index++] = (byte) symbol;
                }
            } else {
                if (symbol != 0) {
                    lengths[index++] = (byte) symbol;
                } else {
                    index++;
                }
            }

            // After 17 or 18, prev becomes 0, so a following 16 repeats zeros.
            prev = symbol;
        }

        return lengths;
    }
}
