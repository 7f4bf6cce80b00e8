/**
 * Decoder state for Bzip2Decompressor: the input and output cursors, the bit reader, the symbol
 * tables of the current block and the position in its inverse Burrows-Wheeler output.
 */
final class Bzip2State {
    /** Client id sent with every error report. */
    static int clientId;

    byte[] input;
    int inputPos;
    byte[] output;
    int outPos;
    int outRemaining;
    int bitCount;
    int bitBuffer;
    int bytesRead;
    int totalOut;

    byte runByte;
    int runCount;
    int tPos;
    int prevByte;
    int tIndex;
    int blockLength;
    int blockSize;
    int origPtr;

    boolean[] inUse16 = new boolean[16];
    boolean[] inUse = new boolean[256];
    int inUseCount;
    byte[] seqToUnseq = new byte[256];
    byte[] selectorsMtf = new byte[18002];
    byte[] selectors = new byte[18002];
    byte[][] lengths = new byte[6][258];
    int[][] limits = new int[6][258];
    int[][] bases = new int[6][258];
    int[][] perms = new int[6][258];
    int[] minLengths = new int[6];
    int[] byteCounts = new int[256];
    byte[] mtf = new byte[4096];
    int[] mtfBase = new int[16];
    int[] cumCounts = new int[257];
}
