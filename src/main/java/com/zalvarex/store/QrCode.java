/*
 * Builds a 37-by-37 version 5 QR symbol from a string and renders it as a bitmap. encode runs the
 * steps in a fixed order: buildCodewords makes 86 data codewords in two blocks plus 24
 * Reed-Solomon codewords per block, and drawFunctionPatterns fills the fixed patterns and marks
 * them in a parallel reserved grid. placeData then fills every unreserved cell, and drawFormat
 * writes the format bits last. EXP and LOG back the field arithmetic.
 */
package com.zalvarex.store;

import android.graphics.Bitmap;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class QrCode {
    private static final int BLOCKS = 2;
    private static final int DATA_CODEWORDS = 86;
    private static final int EC_PER_BLOCK = 24;
    private static final int SIZE = 37;
    private static final int VERSION = 5;
    /**
     * EXP holds 512 entries so gfMul can index log[a] + log[b], at most 254 + 254 = 508, without
     * reducing modulo 255.
     */
    private static final int[] EXP = new int[512];
    private static final int[] LOG = new int[256];

    // GF(256) antilog and log tables for the polynomial 0x11D
    static {
        int x = 1;
        for (int i = 0; i < 255; i++) {
            EXP[i] = x;
            LOG[x] = i;
            x <<= 1;
            if ((x & 256) != 0) {
                // Reduces by the field polynomial when the shift overflows past 8 bits; for
                // example 128 shifts to 256, and 256 XOR 285 gives 29, so EXP[8] is 29.
                x ^= 285;
            }
        }
        for (int i = 255; i < 512; i++) {
            int[] exp = EXP;
            exp[i] = exp[i - 255];
        }
    }

    private QrCode() {
    }

    public static Bitmap toBitmap(String text, int size) {
        boolean[][] modules = encode(text);
        Bitmap bitmap = Bitmap.createBitmap(SIZE + 4, SIZE + 4, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < SIZE + 4; y++) {
            for (int x = 0; x < SIZE + 4; x++) {
                // The border tests come first so the short-circuit stops modules[y - 2][x - 2]
                // from being indexed outside 0..36.
                boolean dark = true;
                // two-module quiet zone around the symbol
                if (x < 2 || y < 2 || x >= SIZE + 2 || y >= SIZE + 2 || !modules[y - 2][x - 2]) {
                    dark = false;
                }
                bitmap.setPixel(x, y, dark ? -16777216 : -1);
            }
        }
        return Bitmap.createScaledBitmap(bitmap, size, size, false);
    }

    public static boolean[][] encode(String text) {
        byte[] data;
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // 84 bytes fills the capacity exactly: 4 mode bits, 8 count bits and 672 data bits make
        // 684 of the 688 available; longer input keeps only its first 84 bytes.
        if (bytes.length > 84) {
            data = new byte[84];
            System.arraycopy(bytes, 0, data, 0, 84);
        } else {
            data = bytes;
        }
        int[] codewords = buildCodewords(data);
        boolean[][] modules = (boolean[][]) Array.newInstance(Boolean.TYPE, SIZE, SIZE);
        boolean[][] reserved = (boolean[][]) Array.newInstance(Boolean.TYPE, SIZE, SIZE);
        drawFunctionPatterns(modules, reserved);
        placeData(modules, reserved, codewords);
        drawFormat(modules);
        return modules;
    }

    private static int[] buildCodewords(byte[] data) {
        List<Boolean> bits = new ArrayList<>();
        // byte mode indicator and character count
        appendBits(bits, 4, 4);
        appendBits(bits, data.length, 8);
        for (byte b : data) {
            appendBits(bits, b & 255, 8);
        }
        appendBits(bits, 0, Math.min(4, 688 - bits.size()));
        while (bits.size() % 8 != 0) {
            bits.add(Boolean.FALSE);
        }
        int[] padBytes = {236, 17};
        int ecIndex = 0;
        int padIndex = 0;
        // Alternating pad bytes 236 and 17 fill the rest; an empty string gives 12 header bits
        // plus 4 terminator bits, so 84 pad bytes follow.
        while (bits.size() < 688) {
            appendBits(bits, padBytes[padIndex % 2], 8);
            padIndex++;
        }
        int[] dataCodewords = new int[DATA_CODEWORDS];
        for (int n = 0; n < 86; n++) {
            int value = 0;
            for (int bit = 0; bit < 8; bit++) {
                value = (value << 1) | (bits.get((n * 8) + bit).booleanValue() ? 1 : 0);
            }
            dataCodewords[n] = value;
        }
        int[][] blocks = (int[][]) Array.newInstance(Integer.TYPE, 2, 43);
        int[][] ecBlocks = (int[][]) Array.newInstance(Integer.TYPE, 2, 24);
        for (int block = 0; block < 2; block++) {
            System.arraycopy(dataCodewords, block * 43, blocks[block], 0, 43);
            ecBlocks[block] = reedSolomon(blocks[block], 24);
        }
        // interleave data codewords, then error correction codewords
        int[] result = new int[134];
        int pos = 0;
        // Interleaving gives blocks[0][0], blocks[1][0], blocks[0][1] and so on; data fills
        // positions 0 to 85, error correction 86 to 133.
        for (int col = 0; col < 43; col++) {
            for (int block = 0; block < 2; block++) {
                result[pos] = blocks[block][col];
                pos++;
            }
        }
        while (ecIndex < 24) {
            for (int block = 0; block < 2; block++) {
                result[pos] = ecBlocks[block][ecIndex];
                pos++;
            }
            ecIndex++;
        }
        return result;
    }

    private static void appendBits(List<Boolean> bits, int value, int count) {
        for (int bit = count - 1; bit >= 0; bit--) {
            bits.add(Boolean.valueOf(((value >> bit) & 1) == 1));
        }
    }

    private static int gfMul(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        int[] exp = EXP;
        int[] log = LOG;
        // Multiplies by adding logarithms; for instance gfMul(2, 2) is EXP[1 + 1] = 4. Zero has no
        // logarithm, hence the early return.
        return exp[log[a] + log[b]];
    }

    private static int[] reedSolomon(int[] data, int ecCount) {
        // generator polynomial, highest degree first
        int[] generator = {1};
        // Builds the degree-24 generator as the product of (x + EXP[n]) for n = 0..23, with
        // addition as XOR; generator[0] stays 1.
        for (int n = 0; n < ecCount; n++) {
            int[] next = new int[generator.length + 1];
            for (int j = 0; j < generator.length; j++) {
                next[j] = next[j] ^ generator[j];
                int k = j + 1;
                next[k] = next[k] ^ gfMul(generator[j], EXP[n]);
            }
            generator = next;
        }
        int[] remainder = new int[data.length + ecCount];
        System.arraycopy(data, 0, remainder, 0, data.length);
        // Long division of the zero-padded data by the generator: each nonzero leading coefficient
        // is cancelled by XORing factor times generator[1..ecCount] into the next cells, leaving
        // the remainder in the last ecCount cells.
        for (int j = 0; j < data.length; j++) {
            int factor = remainder[j];
            if (factor != 0) {
                for (int k = 0; k < ecCount; k++) {
                    int index = j + k + 1;
                    remainder[index] = remainder[index] ^ gfMul(factor, generator[k + 1]);
                }
            }
        }
        int[] ecCodewords = new int[ecCount];
        System.arraycopy(remainder, data.length, ecCodewords, 0, ecCount);
        return ecCodewords;
    }

    private static void set(boolean[][] modules, boolean[][] reserved, int x, int y, boolean dark) {
        // Out-of-grid coordinates are ignored, so separators at -1 or 37 need no clipping; every
        // drawn cell is marked reserved so placeData skips it.
        if (x < 0 || y < 0 || x >= SIZE || y >= SIZE) {
            return;
        }
        modules[y][x] = dark;
        reserved[y][x] = true;
    }

    private static void drawFunctionPatterns(boolean[][] modules, boolean[][] reserved) {
        // finder patterns with separators
        int[][] corners = {new int[]{0, 0}, new int[]{30, 0}, new int[]{0, 30}};
        for (int c = 0; c < 3; c++) {
            int[] corner = corners[c];
            for (int dy = -1; dy <= 7; dy++) {
                for (int dx = -1; dx <= 7; dx++) {
                    boolean dark = true;
                    int x = corner[0] + dx;
                    int y = corner[1] + dy;
                    // Dark on the 7-by-7 outer ring and in the 3-by-3 centre; everything else,
                    // including the separator ring at offsets -1 and 7, is light.
                    if (!(dx >= 0 && dx <= 6 && (dy == 0 || dy == 6)) && (dy < 0 || dy > 6 || (dx != 0 && dx != 6))) {
                        dark = dx >= 2 && dx <= 4 && dy >= 2 && dy <= 4;
                    }
                    set(modules, reserved, x, y, dark);
                }
            }
        }
        // timing patterns
        for (int i = 8; i < 29; i++) {
            boolean dark = i % 2 == 0;
            set(modules, reserved, i, 6, dark);
            set(modules, reserved, 6, i, dark);
        }
        // alignment pattern
        for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
                boolean dark = Math.max(Math.abs(dx), Math.abs(dy)) != 1;
                set(modules, reserved, dx + 30, dy + 30, dark);
            }
        }
        // reserve format information areas
        for (int i = 0; i < 9; i++) {
            // The check keeps the timing modules at row 8, column 6 and row 6, column 8; the rest
            // of row 8 and column 8 up to index 8 is cleared and reserved for format bits.
            if (!reserved[8][i]) {
                set(modules, reserved, i, 8, false);
            }
            if (!reserved[i][8]) {
                set(modules, reserved, 8, i, false);
            }
        }
        // Reserves the second format copy along row 8 and column 8 near the other two finders; the
        // following dark module at column 8, row 29 overwrites one of these cells.
        for (int i = 0; i < 8; i++) {
            set(modules, reserved, 36 - i, 8, false);
            set(modules, reserved, 8, 36 - i, false);
        }
        set(modules, reserved, 8, 29, true);
    }

    private static void placeData(boolean[][] modules, boolean[][] reserved, int[] codewords) {
        int bitCount = codewords.length * 8;
        int bitIndex = 0;
        boolean upward = true;
        // Data fills two-column strips from the right edge, alternating upward and downward;
        // within a strip each row visits the right column before the left.
        for (int right = 36; right >= 1; right -= 2) {
            // skip the vertical timing column
            if (right == 6) {
                // Moving right to 5 skips the vertical timing column, and the later steps of 2
                // then give strips 5/4, 3/2 and 1/0.
                right = 5;
            }
            for (int step = 0; step < SIZE; step++) {
                int row = upward ? 36 - step : step;
                for (int offset = 0; offset < 2; offset++) {
                    int col = right - offset;
                    if (!reserved[row][col]) {
                        boolean dark = false;
                        // After all 1072 codeword bits are placed, leftover free cells get a light
                        // bit before masking.
                        if (bitIndex < bitCount) {
                            dark = ((codewords[bitIndex / 8] >> (7 - (bitIndex % 8))) & 1) == 1;
                            bitIndex++;
                        }
                        // checkerboard mask
                        if ((col + row) % 2 == 0) {
                            // The mask flips every cell where row + col is even; function cells
                            // are untouched because they are reserved.
                            dark = !dark;
                        }
                        modules[row][col] = dark;
                    }
                }
            }
            upward = !upward;
        }
    }

    private static void drawFormat(boolean[][] modules) {
        int i = 0;
        // precomputed format information bits
        for (int bit = 0; bit <= 5; bit++) {
            // Format bits go least significant first around the top-left finder, skipping timing
            // cells; this must follow drawFunctionPatterns, which clears these cells, and
            // placeData leaves them alone as reserved.
            modules[bit][8] = getBit(21522, bit);
        }
        modules[7][8] = getBit(21522, 6);
        modules[8][8] = getBit(21522, 7);
        modules[8][7] = getBit(21522, 8);
        for (int bit = 9; bit < 15; bit++) {
            modules[8][14 - bit] = getBit(21522, bit);
        }
        // Second copy: bits 0 to 7 run leftward along row 8 from column 36, then bits 8 to 14 run
        // down column 8 from row 30.
        while (i < 8) {
            modules[8][36 - i] = getBit(21522, i);
            i++;
        }
        for (int bit = 8; bit < 15; bit++) {
            modules[bit + 22][8] = getBit(21522, bit);
        }
        modules[29][8] = true;
    }

    private static boolean getBit(int value, int bit) {
        return ((value >> bit) & 1) == 1;
    }
}
