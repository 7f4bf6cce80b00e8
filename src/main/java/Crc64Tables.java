/**
 * Holds static lookup tables filled once by the static initialiser: a 256-entry table for a
 * reflected, table-driven 64-bit CRC and a 32-entry character map for one byte range. The other
 * arrays, entry and chatCodec are only declared here.
 */
final class Crc64Tables
{
    private static long[] crcTable;
    static char[] cp1252Table;
    static int[] indexTable;
    static ResourceEntry entry;
    /** The chat text codec, set by ClientThread.setSource. */
    static HuffmanCodec chatCodec;
    static int[] valueTable;
    
    static {
        Crc64Tables.crcTable = new long[256];
        // characters of Windows-1252 in the range 0x80-0x9F
        (Crc64Tables.cp1252Table = new char[32])[0] = '\u20ac';
        // Indexes 1, 13, 15, 16 and 29 are never assigned and keep char value 0.
        Crc64Tables.cp1252Table[2] = '\u201a';
        Crc64Tables.cp1252Table[3] = '\u0192';
        Crc64Tables.cp1252Table[4] = '\u201e';
        Crc64Tables.cp1252Table[5] = '\u2026';
        Crc64Tables.cp1252Table[6] = '\u2020';
        Crc64Tables.cp1252Table[7] = '\u2021';
        Crc64Tables.cp1252Table[8] = '\u02c6';
        Crc64Tables.cp1252Table[9] = '\u2030';
        Crc64Tables.cp1252Table[10] = '\u0160';
        Crc64Tables.cp1252Table[11] = '\u2039';
        Crc64Tables.cp1252Table[12] = '\u0152';
        Crc64Tables.cp1252Table[14] = '\u017d';
        Crc64Tables.cp1252Table[17] = '\u2018';
        Crc64Tables.cp1252Table[18] = '\u2019';
        Crc64Tables.cp1252Table[19] = '\u201c';
        Crc64Tables.cp1252Table[20] = '\u201d';
        Crc64Tables.cp1252Table[21] = '\u2022';
        Crc64Tables.cp1252Table[22] = '\u2013';
        Crc64Tables.cp1252Table[23] = '\u2014';
        Crc64Tables.cp1252Table[24] = '\u02dc';
        Crc64Tables.cp1252Table[25] = '\u2122';
        Crc64Tables.cp1252Table[26] = '\u0161';
        Crc64Tables.cp1252Table[27] = '\u203a';
        Crc64Tables.cp1252Table[28] = '\u0153';
        Crc64Tables.cp1252Table[30] = '\u017e';
        Crc64Tables.cp1252Table[31] = '\u0178';
        // Each entry is the CRC of one byte value n, made by eight shift-right steps that XOR in
        // the constant whenever the bit shifted out is 1. For example, n = 0 stays 0 through all
        // eight steps, so crcTable[0] is 0.
        for (int n = 0; n < 256; ++n) {
            long crc = n;
            for (int i = 0; i < 8; ++i) {
                if ((crc & 0x1L) == 0x1L) {
                    crc = (0xC96C5795D7870F42L ^ crc >>> 1);
                }
                else {
                    crc >>>= 1;
                }
            }
            Crc64Tables.crcTable[n] = crc;
        }
    }
}
