/**
 * Decodes a bzip2-style block stream into a caller's byte array, using one shared, synchronised
 * Bzip2State and the shared LinkNode.slotIndex array as the block buffer. decompress resets the
 * state and calls decodeStream. For each block, decodeStream reads the byte bitmap, Huffman tables
 * and selectors, decodes the MTF and run-length symbols into slotIndex, then threads the inverse
 * Burrows-Wheeler links through the same array. decodeRuns walks those links and expands the final
 * run-length stage into output. Bits are read most-significant first through readBits, and
 * decoding ends at the end-of-stream marker or when output fills.
 */
final class Bzip2Decompressor
{
    /**
     * Returns how many bytes were written, at most outLength. The lock is the single static state
     * object, so concurrent calls run one after another and also take turns with slotIndex.
     */
    static final int decompress(final byte[] output, final int outLength, final byte[] input, final int inputLength, final int inputOffset) {
        final int result;
        synchronized (decoderState) {
            decoderState.input = input;
            decoderState.inputPos = inputOffset;
            decoderState.output = output;
            decoderState.outPos = 0;
            decoderState.outRemaining = outLength;
            decoderState.bitCount = 0;
            decoderState.bitBuffer = 0;
            decoderState.bytesRead = 0;
            decoderState.totalOut = 0;
            decodeStream(decoderState);
            result = outLength - decoderState.outRemaining;
            // Dropping the array references after decoding stops the shared state from holding on
            // to the caller's buffers.
            decoderState.input = null;
            decoderState.output = null;
        }
        return result;
    }
    
    /**
     * Tops up bitBuffer a byte at a time, appending each byte below the existing bits, until
     * numBits are unread, then extracts the highest unread numBits. Example: after one refill with
     * 0xB4 and bitCount 8, readBits(3) gives (0xB4 >> 5) & 7 = 5 and leaves 5 bits. Bits above
     * bitCount are either shifted out or masked, so they never reach a result. Reading past the
     * end of input throws ArrayIndexOutOfBoundsException.
     */
    private static final int readBits(final int numBits, final Bzip2State s) {
        while (true) {
            if (s.bitCount >= numBits) {
                final int result = (s.bitBuffer >> s.bitCount - numBits & (1 << numBits) - 1);
                s.bitCount -= numBits;
                return result;
            }
            s.bitBuffer = (s.bitBuffer << 8 | (s.input[s.inputPos] & 0xFF));
            s.bitCount += 8;
            ++s.inputPos;
            ++s.bytesRead;
        }
    }
    
    private static final byte readBit(final Bzip2State s) {
        return (byte)readBits(1, s);
    }
    
    private static final byte readByte(final Bzip2State s) {
        return (byte)readBits(8, s);
    }
    
    /**
     * Builds canonical Huffman tables. perm lists symbols by code length, then by symbol number;
     * limit[len] holds the largest code of that length; base[len] turns a code into a perm index.
     * Example: lengths {1,2,2} give perm [0,1,2], limit[1]=0, limit[2]=3 and base[2]=1, so code 0
     * maps to perm[0], and codes 2 and 3 map to perm[1] and perm[2].
     */
    private static final void createDecodeTables(final int[] limit, final int[] base, final int[] perm, final byte[] length, final int minLen, final int maxLen, final int alphaSize) {
        int pp = 0;
        for (int i = minLen; i <= maxLen; ++i) {
            for (int j = 0; j < alphaSize; ++j) {
                if (length[j] == i) {
                    perm[pp] = j;
                    ++pp;
                }
            }
        }
        for (int i = 0; i < 23; ++i) {
            base[i] = 0;
        }
        // base[len+1] counts the symbols of each length; the prefix sum below turns base[i] into
        // the number of symbols shorter than i.
        for (int i = 0; i < alphaSize; ++i) {
            ++base[length[i] + 1];
        }
        for (int i = 1; i < 23; ++i) {
            base[i] += base[i - 1];
        }
        for (int i = 0; i < 23; ++i) {
            limit[i] = 0;
        }
        int vec = 0;
        // Codes of each length follow on consecutively from vec, and doubling vec for the next
        // length keeps the code prefix-free.
        for (int i = minLen; i <= maxLen; ++i) {
            final int next = vec + (base[i + 1] - base[i]);
            limit[i] = next - 1;
            vec = next << 1;
        }
        // Each base becomes the first code of its length minus the count of shorter symbols, so
        // perm[code - base[len]] is the symbol; base[minLen] keeps its plain count.
        for (int i = minLen + 1; i <= maxLen; ++i) {
            base[i] = (limit[i - 1] + 1 << 1) - base[i];
        }
    }
    
    /**
     * Walks the slotIndex chain, where each entry's low byte is a block byte and its upper bits
     * are the next index, and undoes the last run-length step: four equal bytes are followed by a
     * count of extra copies. Example: bytes A A A A 3 produce seven A. Fields are copied into
     * locals and written back at the end, so a call that fills output resumes on the next call.
     * runCount holds the copies of runByte still owed, and prevByte is the byte already fetched
     * ahead.
     */
    private static final void decodeRuns(final Bzip2State rs) {
        byte runByte = rs.runByte;
        int runCount = rs.runCount;
        int tPos = rs.tPos;
        int prevByte = rs.prevByte;
        final int[] tt = LinkNode.slotIndex;
        int tIndex = rs.tIndex;
        final byte[] output = rs.output;
        int outPos = rs.outPos;
        int remaining = rs.outRemaining;
        final int initialRemaining = remaining;
        // The walk reads one entry ahead, so it ends at blockLength + 1; the entry read when tPos
        // reaches end is never written, only its predecessor.
        final int end = rs.blockLength + 1;
    outer:
        while (true) {
            emit: {
                // Flushes a pending run. If output fills first, the unconditional break below
                // leaves outer with runCount kept for the next call.
                if (runCount > 0) {
                    while (remaining != 0) {
                        if (runCount != 1) {
                            output[outPos] = runByte;
                            --runCount;
                            ++outPos;
                            --remaining;
                        }
                        else {
                            if (remaining == 0) {
                                runCount = 1;
                                break outer;
                            }
                            output[outPos] = runByte;
                            ++outPos;
                            --remaining;
                            break emit;
                        }
                    }
                    break;
                }
            }
            while (true) {
                if (tPos == end) {
                    runCount = 0;
                    break outer;
                }
                runByte = (byte)prevByte;
                final int tl = tt[tIndex];
                final byte nextByte = (byte)tl;
                tIndex = tl >> 8;
                ++tPos;
                // A different next byte means runByte stands alone and is emitted once; if output
                // is already full, runCount 1 makes the next call emit it.
                if (nextByte != prevByte) {
                    prevByte = nextByte;
                    if (remaining == 0) {
                        runCount = 1;
                        break outer;
                    }
                    output[outPos] = runByte;
                    ++outPos;
                    --remaining;
                }
                else {
                    if (tPos == end) {
                        if (remaining == 0) {
                            runCount = 1;
                            break outer;
                        }
                        output[outPos] = runByte;
                        ++outPos;
                        --remaining;
                    }
                    else {
                        // Two, three or four equal bytes set runCount to 2, 3 or count + 4, and
                        // continue outer then emits the run through the flush block.
                        runCount = 2;
                        final int tl2 = tt[tIndex];
                        final byte nextByte2 = (byte)tl2;
                        tIndex = tl2 >> 8;
                        ++tPos;
                        if (tPos != end) {
                            if (nextByte2 != prevByte) {
                                prevByte = nextByte2;
                            }
                            else {
                                runCount = 3;
                                final int tl3 = tt[tIndex];
                                final byte nextByte3 = (byte)tl3;
                                tIndex = tl3 >> 8;
                                ++tPos;
                                if (tPos != end) {
                                    if (nextByte3 != prevByte) {
                                        prevByte = nextByte3;
                                    }
                                    else {
                                        final int tl4 = tt[tIndex];
                                        final byte b = (byte)tl4;
                                        tIndex = tl4 >> 8;
                                        ++tPos;
                                        // The byte after four equal ones is a count from 0 to 255,
                                        // and the entry after it becomes the next look-ahead byte.
                                        runCount = (b & 0xFF) + 4;
                                        final int tl5 = tt[tIndex];
                                        prevByte = (byte)tl5;
                                        tIndex = tl5 >> 8;
                                        ++tPos;
                                    }
                                }
                            }
                        }
                        continue outer;
                    }
                }
            }
        }
        // totalOut grows by the number of bytes written in this call.
        rs.totalOut += initialRemaining - remaining;
        rs.runByte = runByte;
        rs.runCount = runCount;
        rs.tPos = tPos;
        rs.prevByte = prevByte;
        LinkNode.slotIndex = tt;
        rs.tIndex = tIndex;
        rs.output = output;
        rs.outPos = outPos;
        rs.outRemaining = remaining;
    }
    
    /**
     * Decodes blocks until the end marker, or until decodeRuns leaves output full. slotIndex is
     * allocated once with 100000 entries and kept across calls; that size bounds the symbols in
     * one block.
     */
    private static final void decodeStream(final Bzip2State s) {
        int minLen = 0;
        int[] limit = null;
        int[] base = null;
        int[] perm = null;
        s.blockSize = 1;
        if (LinkNode.slotIndex == null) {
            LinkNode.slotIndex = new int[s.blockSize * 100000];
        }
        boolean decoding = true;
        while (decoding) {
            // 0x17 starts the end-of-stream marker
            if (readByte(s) == 23) {
                return;
            }
            // remaining block magic and the block CRC are skipped
            readByte(s);
            readByte(s);
            readByte(s);
            readByte(s);
            readByte(s);
            readByte(s);
            readByte(s);
            readByte(s);
            readByte(s);
            // randomised flag
            readBit(s);
            // origPtr is a 24-bit big-endian row index that gives the start of the
            // inverse-transform walk.
            s.origPtr = 0;
            final byte ptrByte1 = readByte(s);
            s.origPtr = (s.origPtr << 8 | (ptrByte1 & 0xFF));
            final byte ptrByte2 = readByte(s);
            s.origPtr = (s.origPtr << 8 | (ptrByte2 & 0xFF));
            final byte ptrByte3 = readByte(s);
            s.origPtr = (s.origPtr << 8 | (ptrByte3 & 0xFF));
            // Two-level bitmap: each of the 16 bits marks a range of 16 byte values, and only
            // marked ranges are followed by 16 more bits.
            for (int i = 0; i < 16; ++i) {
                if (readBit(s) == 1) {
                    s.inUse16[i] = true;
                }
                else {
                    s.inUse16[i] = false;
                }
            }
            for (int i = 0; i < 256; ++i) {
                s.inUse[i] = false;
            }
            for (int i = 0; i < 16; ++i) {
                if (s.inUse16[i]) {
                    for (int j = 0; j < 16; ++j) {
                        if (readBit(s) == 1) {
                            s.inUse[i * 16 + j] = true;
                        }
                    }
                }
            }
            buildSymbolMap(s);
            // eobSymbol is used as the alphabet size: RUNA, RUNB, inUseCount - 1 MTF positions and
            // the end symbol. With 10 bytes in use it is 12, and endSymbol is 11.
            final int eobSymbol = s.inUseCount + 2;
            final int groups = readBits(3, s);
            final int selectorCount = readBits(15, s);
            // Each selector is unary-coded: the number of 1 bits before a 0 is an MTF position.
            for (int i = 0; i < selectorCount; ++i) {
                int count = 0;
                while (readBit(s) != 0) {
                    ++count;
                }
                s.selectorsMtf[i] = (byte)count;
            }
            final byte[] groupOrder = new byte[6];
            for (byte k = 0; k < groups; ++k) {
                groupOrder[k] = k;
            }
            // Undoes MTF on the selectors by taking the group at each position and moving it to
            // the front. Example: order [0,1,2] with position 2 yields group 2 and order [2,0,1].
            for (int i = 0; i < selectorCount; ++i) {
                byte mtfPos = s.selectorsMtf[i];
                final byte group = groupOrder[mtfPos];
                while (mtfPos > 0) {
                    groupOrder[mtfPos] = groupOrder[mtfPos - 1];
                    --mtfPos;
                }
                groupOrder[0] = group;
                s.selectors[i] = group;
            }
            // Code lengths are delta-coded from a 5-bit start: bits 10 add one, bits 11 subtract
            // one, and a 0 ends the symbol. Example: start 5 with bits 10 10 0 gives 7. The
            // running length carries over to the next symbol.
            for (int t = 0; t < groups; ++t) {
                int codeLength = readBits(5, s);
                for (int i = 0; i < eobSymbol; ++i) {
                    while (readBit(s) != 0) {
                        if (readBit(s) == 0) {
                            ++codeLength;
                        }
                        else {
                            --codeLength;
                        }
                    }
                    s.lengths[t][i] = (byte)codeLength;
                }
            }
            // For each group, the shortest and longest lengths bound the table build and set the
            // first read size of every decode.
            for (int t = 0; t < groups; ++t) {
                byte shortest = 32;
                byte longest = 0;
                for (int i = 0; i < eobSymbol; ++i) {
                    if (s.lengths[t][i] > longest) {
                        longest = s.lengths[t][i];
                    }
                    if (s.lengths[t][i] < shortest) {
                        shortest = s.lengths[t][i];
                    }
                }
                createDecodeTables(s.limits[t], s.bases[t], s.perms[t], s.lengths[t], shortest, longest, eobSymbol);
                s.minLengths[t] = shortest;
            }
            final int endSymbol = s.inUseCount + 1;
            int groupIndex = -1;
            int groupPos = 0;
            for (int i = 0; i <= 255; ++i) {
                s.byteCounts[i] = 0;
            }
            // The MTF list is kept as 16 blocks of 16 at the top of a 4096-byte area. Block i
            // starts at mtfBase[i], initially 3840 + 16 * i, and holds values 16i to 16i+15. The
            // free room below lets the front grow downward without shifting the whole list.
            int mtfPos = 4095;
            for (int i = 15; i >= 0; --i) {
                for (int j = 15; j >= 0; --j) {
                    s.mtf[mtfPos] = (byte)(i * 16 + j);
                    --mtfPos;
                }
                s.mtfBase[i] = mtfPos + 1;
            }
            // Every 50 symbols the next selector picks a new Huffman table, and groupPos 0 forces
            // that load for the first symbol. The same switch recurs before each later read.
            int nblock = 0;
            if (groupPos == 0) {
                ++groupIndex;
                groupPos = 50;
                final byte selector = s.selectors[groupIndex];
                minLen = s.minLengths[selector];
                limit = s.limits[selector];
                perm = s.perms[selector];
                base = s.bases[selector];
            }
            --groupPos;
            // Reads minLen bits, then adds one bit at a time while the code exceeds the limit for
            // its current length.
            int codeLen = minLen;
            int code = readBits(codeLen, s);
            while (code > limit[codeLen]) {
                ++codeLen;
                code = ((code << 1) | readBit(s));
            }
            int nextSym = perm[code - base[codeLen]];
            while (nextSym != endSymbol) {
                // RUNA and RUNB spell a run length in bijective base 2: RUNA adds the weight, RUNB
                // adds twice the weight, the weight doubles each time, and one is added at the
                // end. Examples: RUNA gives 1, RUNB gives 2, RUNA RUNB gives 5. The run repeats
                // the byte at the MTF front without moving it.
                if (nextSym == 0 || nextSym == 1) {
                    int runLength = -1;
                    int runWeight = 1;
                    do {
                        if (nextSym == 0) {
                            runLength += runWeight;
                        }
                        else if (nextSym == 1) {
                            runLength += 2 * runWeight;
                        }
                        runWeight *= 2;
                        if (groupPos == 0) {
                            ++groupIndex;
                            groupPos = 50;
                            final byte selector = s.selectors[groupIndex];
                            minLen = s.minLengths[selector];
                            limit = s.limits[selector];
                            perm = s.perms[selector];
                            base = s.bases[selector];
                        }
                        --groupPos;
                        int runCodeLen = minLen;
                        int runCode = readBits(runCodeLen, s);
                        while (runCode > limit[runCodeLen]) {
                            ++runCodeLen;
                            runCode = ((runCode << 1) | readBit(s));
                        }
                        nextSym = perm[runCode - base[runCodeLen]];
                    } while (nextSym == 0 || nextSym == 1);
                    ++runLength;
                    final byte nextByte = s.seqToUnseq[s.mtf[s.mtfBase[0]] & 0xFF];
                    s.byteCounts[nextByte & 0xFF] += runLength;
                    while (runLength > 0) {
                        LinkNode.slotIndex[nblock] = (nextByte & 0xFF);
                        ++nblock;
                        --runLength;
                    }
                }
                else {
                    // Every other symbol is the MTF position nextSym - 1.
                    int mtfIndex = nextSym - 1;
                    byte symbol;
                    // Positions under 16 lie in the front block, so the symbol is taken out and
                    // the entries before it shift up one slot, four per step and then singly.
                    if (mtfIndex < 16) {
                        final int front = s.mtfBase[0];
                        symbol = s.mtf[front + mtfIndex];
                        while (mtfIndex > 3) {
                            final int slot = front + mtfIndex;
                            s.mtf[slot] = s.mtf[slot - 1];
                            s.mtf[slot - 1] = s.mtf[slot - 2];
                            s.mtf[slot - 2] = s.mtf[slot - 3];
                            s.mtf[slot - 3] = s.mtf[slot - 4];
                            mtfIndex -= 4;
                        }
                        while (mtfIndex > 0) {
                            final int slot = front + mtfIndex;
                            s.mtf[slot] = s.mtf[slot - 1];
                            --mtfIndex;
                        }
                        s.mtf[front] = symbol;
                    }
                    else {
                        // For farther positions, the gap inside the symbol's block is closed
                        // first. Each earlier block then slides down one slot, taking the last
                        // entry of the block before it, and the symbol goes into a new slot before
                        // block 0. This costs at most 15 moves plus one per block.
                        int block = mtfIndex / 16;
                        final int offset = mtfIndex % 16;
                        int slot = s.mtfBase[block] + offset;
                        symbol = s.mtf[slot];
                        while (slot > s.mtfBase[block]) {
                            s.mtf[slot] = s.mtf[slot - 1];
                            --slot;
                        }
                        ++s.mtfBase[block];
                        while (block > 0) {
                            --s.mtfBase[block];
                            s.mtf[s.mtfBase[block]] = s.mtf[s.mtfBase[block - 1] + 16 - 1];
                            --block;
                        }
                        --s.mtfBase[0];
                        s.mtf[s.mtfBase[0]] = symbol;
                        if (s.mtfBase[0] == 0) {
                            // front reached the start of the buffer, spread the blocks out again
                            int dest = 4095;
                            for (int i = 15; i >= 0; --i) {
                                for (int j = 15; j >= 0; --j) {
                                    s.mtf[dest] = s.mtf[s.mtfBase[i] + j];
                                    --dest;
                                }
                                s.mtfBase[i] = dest + 1;
                            }
                        }
                    }
                    // Counts the real byte for the inverse transform and stores it at the next
                    // block position.
                    ++s.byteCounts[s.seqToUnseq[symbol & 0xFF] & 0xFF];
                    LinkNode.slotIndex[nblock] = s.seqToUnseq[symbol & 0xFF] & 0xFF;
                    ++nblock;
                    if (groupPos == 0) {
                        ++groupIndex;
                        groupPos = 50;
                        final byte selector = s.selectors[groupIndex];
                        minLen = s.minLengths[selector];
                        limit = s.limits[selector];
                        perm = s.perms[selector];
                        base = s.bases[selector];
                    }
                    --groupPos;
                    int symCodeLen = minLen;
                    int symCode = readBits(symCodeLen, s);
                    while (symCode > limit[symCodeLen]) {
                        ++symCodeLen;
                        symCode = ((symCode << 1) | readBit(s));
                    }
                    nextSym = perm[symCode - base[symCodeLen]];
                }
            }
            s.runCount = 0;
            s.runByte = 0;
            // cumCounts[c] becomes the number of block bytes smaller than c; the array has 257
            // entries so the prefix sum can reach one past 255.
            s.cumCounts[0] = 0;
            for (int i = 1; i <= 256; ++i) {
                s.cumCounts[i] = s.byteCounts[i - 1];
            }
            for (int i = 1; i <= 256; ++i) {
                s.cumCounts[i] += s.cumCounts[i - 1];
            }
            // Threads the inverse transform through slotIndex: for each position i with byte c, i
            // goes into the upper 24 bits of the entry at c's next sorted slot, and that entry's
            // low byte is kept.
            for (int i = 0; i < nblock; ++i) {
                final byte nextByte = (byte)(LinkNode.slotIndex[i] & 0xFF);
                LinkNode.slotIndex[s.cumCounts[nextByte & 0xFF]] |= i << 8;
                ++s.cumCounts[nextByte & 0xFF];
            }
            // Primes the walk by following origPtr once, which fetches the first byte into
            // prevByte with tPos at 1, as decodeRuns expects.
            s.tIndex = (LinkNode.slotIndex[s.origPtr] >> 8);
            s.tPos = 0;
            s.tIndex = LinkNode.slotIndex[s.tIndex];
            s.prevByte = (byte)(s.tIndex & 0xFF);
            s.tIndex >>= 8;
            ++s.tPos;
            s.blockLength = nblock;
            decodeRuns(s);
            // Only a fully consumed block with no run still owed moves on to the next block;
            // otherwise output is full, and decoding stops with the rest of the input unread.
            if (s.tPos == s.blockLength + 1 && s.runCount == 0) {
                decoding = true;
                continue;
            }
            decoding = false;
        }
    }
    
    /**
     * Lists the used byte values in ascending order, so seqToUnseq turns a symbol number into its
     * byte; inUseCount ends as the number of set inUse flags.
     */
    private static final void buildSymbolMap(final Bzip2State s) {
        s.inUseCount = 0;
        for (int i = 0; i < 256; ++i) {
            if (s.inUse[i]) {
                s.seqToUnseq[s.inUseCount] = (byte)i;
                ++s.inUseCount;
            }
        }
    }
    
    /**
     * Single state shared by every call; decompress holds its lock while using it.
     */
    private static Bzip2State decoderState;
    
    static {
        Bzip2Decompressor.decoderState = new Bzip2State();
    }
}
