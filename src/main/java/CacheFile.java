/*
 * Stores numbered entries in two files: an index file with a 6-byte record per slot (24-bit
 * length, then 24-bit start block) and a data file of 520-byte blocks. Each block holds an 8-byte
 * header (slot, chunk number, next block, cache id) and up to 512 payload bytes. readBlock follows
 * a block chain from the index record and checks every header. write validates the length and
 * calls writeBlock, which first tries to reuse the slot's existing chain and otherwise appends new
 * blocks at the end. Both lock on dataFile and pass headers through the static
 * CacheFile2.headerBuffer.
 */
import java.io.EOFException;
import java.io.IOException;

final class CacheFile {
  
  private CacheFile2 indexFile = null;
  /**
   * Upper bound on entry lengths, checked by readBlock and write.
   */
  private int maxLength = 65000;
  /**
   * Written into byte 7 of every block header and compared on each block read back.
   */
  private int cacheId;
  /**
   * Also the lock object for reads and writes.
   */
  private CacheFile2 dataFile = null;
  
  /**
   * Any RuntimeException is rethrown through ErrorWrapper.wrap with the arguments, non-null files
   * shown as "{...}".
   */
  CacheFile(int id, CacheFile2 data, CacheFile2 index, int max){
    try {
    cacheId = id;
    maxLength = max;
    indexFile = index;
    dataFile = data;
    } catch (RuntimeException runtimeexception) {
	    throw ErrorWrapper.wrap(runtimeexception, ("qa.<init>(" + id + ',' + ((data)!=null ? "{...}" : "null") + ',' + ((index)!=null ? "{...}" : "null") + ',' + max + ')'));
    }
  }

    static int writeBlockCalls;

    static int readBlockCalls;
    static int[] scratchBuffer;

    static int slotCalls;

    static int readStringCalls;
    static int writeCalls;

    final byte[] readBlock(int slot, int type) {
    boolean altFlow = client.altFlow;
    try {
    readBlockCalls++;
	    synchronized (dataFile) {
		    try {
			    // The slot's 6-byte index record must lie wholly inside the index file.
			    if (indexFile.length(0) < (slot * 6) + 6) {
				    return null;
			    }
			    indexFile.seek((byte)102, slot * 6);
			    indexFile.read(0, false, 6, CacheFile2.headerBuffer);
			    // The first three index bytes form a big-endian 24-bit length.
			    int fileLength = ((CacheFile2.headerBuffer[0] << 16 & 16711680) + (CacheFile2.headerBuffer[1] << 8 & 65280) + (CacheFile2.headerBuffer[2] & 255));
			    int block = (((CacheFile2.headerBuffer[3] & type) << 16) + (CacheFile2.headerBuffer[4] << 8 & 65280) + (CacheFile2.headerBuffer[5] & 255));
			    // Gives null for a negative length or one above maxLength.
			    if (~fileLength > -1 || ~maxLength > ~fileLength) {
				    return null;
			    }
			    // Gives null unless the start block is between 1 and the data file's block count.
			    if (~block >= -1 || ~block < ~(dataFile.length(type ^ 0xff) / 520L)) {
				    return null;
			    }
			    byte[] buffer = new byte[fileLength];
			    int offset = 0;
			    int chunk = 0;
			    // with the alternate flow set, the first block is read before the length check
			    boolean skipCheck = altFlow;
			    while (true) {
				    // Once offset reaches fileLength, the buffer is full. For example, a 1000-byte
				    // entry takes 512 bytes from the first block and 488 from the second.
				    if (!skipCheck && ~offset <= ~fileLength) {
					    return buffer;
				    }
				    skipCheck = false;
				    // A chain that ends with block 0 before the length is reached is treated as
				    // broken.
				    if (~block == -1) {
					    return null;
				    }
				    dataFile.seek((byte)102, block * 520);
				    // Each payload is the remaining length, capped at 512 bytes.
				    int chunkSize = -offset + fileLength;
				    if (chunkSize > 512) {
					    chunkSize = 512;
				    }
				    // Reads the 8-byte header and the payload in one call, so headerBuffer must
				    // hold at least 520 bytes.
				    dataFile.read(0, false, chunkSize - -8, CacheFile2.headerBuffer);
				    int blockSlot
						    = ((CacheFile2.headerBuffer[1] & 255)
						     - -((CacheFile2.headerBuffer[0] << 8) & 65280));
				    int blockChunk
						    = ((CacheFile2.headerBuffer[3] & 255)
						     - -((CacheFile2.headerBuffer[2] & 255) << 8));
				    int nextBlock
					    = (((CacheFile2.headerBuffer[5] & 255) << 8)
					     + (16711680
						& CacheFile2.headerBuffer[4] << 16) + (CacheFile2.headerBuffer[6] & 255));
				    int blockCacheId
							    = CacheFile2.headerBuffer[7] & 255;
				    // The block must belong to this slot and cache and carry the next chunk number
				    // in sequence.
				    if (blockSlot != slot || chunk != blockChunk
									  || (~cacheId != ~blockCacheId)) {
					    return null;
				    }
				    // Zero is allowed as a next block; it ends the chain.
				    if (nextBlock < 0 || ~nextBlock < ~(dataFile.length(0) / 520L)) {
					    return null;
				    }
				    int index = 0;
				    boolean copyFirst = altFlow;
				    while (copyFirst || index < chunkSize) {
					    copyFirst = false;
					    buffer[offset++]
						    = CacheFile2.headerBuffer[8 + index];
					    index++;
				    }
				    block = nextBlock;
				    chunk++;
			    }
		    } catch (IOException ioexception) {
			    return null;
		    }
	    }
    } catch (RuntimeException runtimeexception) {
	    throw ErrorWrapper.wrap(runtimeexception, ("qa.E(" + slot + ',' + type + ')'));
    }
  }

  /**
   * With badSlot true it overwrites the chain listed in the slot's index record. With badSlot
   * false it starts a new chain at the first block past the end of the data file. It returns false
   * on any header mismatch or I/O error.
   */
  private final boolean writeBlock(byte[] data, int cacheType, boolean badSlot, int length, int slot) {
    boolean altFlow = client.altFlow;
    try
      {
	writeBlockCalls++;
	synchronized (dataFile)
	  {
	    int slotCount = 0;
	    try {
		    boolean readIndex = badSlot;
		    if (!badSlot) {
			    // Rounds the data file size up to whole 520-byte blocks. Block 0 is never used
			    // because readBlock rejects it.
			    slotCount = (int) ((dataFile.length(0) + 519L) / 520L);
			    if (slotCount == 0) {
				    slotCount = 1;
				    readIndex = altFlow;
			    }
		    }
		    if (readIndex) {
			    if (~((long) (slot * 6 - -6)) < ~indexFile.length(0)) {
				    return false;
			    }
			    indexFile.seek((byte)102, slot * 6);
			    indexFile.read(0, false, 6, CacheFile2.headerBuffer);
			    // Takes the existing start block from index bytes 3 to 5.
			    slotCount = ((CacheFile2.headerBuffer[3] & 255) << 16) + (CacheFile2.headerBuffer[5] & 255) + ((CacheFile2.headerBuffer[4] << 8) & 65280);
			    if (~slotCount >= -1 || (~slotCount) < ~(dataFile.length(0) / 520L)) {
				    return false;
			    }
		    }
		    // Rewrites the index record with the new length and start block before any data is
		    // written.
		    CacheFile2.headerBuffer[4] = (byte)(slotCount >> 8);
		    CacheFile2.headerBuffer[3] = (byte)(slotCount >> 16);
		    CacheFile2.headerBuffer[1] = (byte)(length >> 8);
		    CacheFile2.headerBuffer[2] = (byte)length;
		    CacheFile2.headerBuffer[5] = (byte)slotCount;
		    CacheFile2.headerBuffer[0] = (byte)(length >> 16);
		    indexFile.seek((byte)102, slot * 6);
		    indexFile.write(6, 0, CacheFile2.headerBuffer, true);
		    int bytesWritten = 0;
		    if (cacheType >= -95) {
			    maxLength = 93;
		    }
		    int blockNumber = 0;
		    boolean loopRead = altFlow;
		    while (true) {
			    if (!loopRead && length <= bytesWritten) {
				    return true;
			    }
			    loopRead = false;
			    int currentBlock = 0;
			    // When reusing a chain, the old header must match this slot, chunk and cache. Its
			    // next-block field then becomes the place for the following chunk.
			    if (badSlot) {
				    dataFile.seek((byte)102, slotCount * 520);
				    try {
					    dataFile.read(0, false, 8, CacheFile2.headerBuffer);
				    } catch (EOFException eofexception) {
					    if (!altFlow) {
						    return true;
					    }
				    }
				    int slotIndex
					    = (((CacheFile2.headerBuffer[0] & 255)
						<< 8)
					       + (CacheFile2.headerBuffer[1] & 255));
				    int fileType
						    = (((CacheFile2.headerBuffer[5] & 255)
						 << 8)
						+ ((CacheFile2.headerBuffer[4]
						       << 16)
						   & 16711680)
						+ (CacheFile2.headerBuffer[6]
						   & 255));
				    int currentBlockNo
							= (((CacheFile2.headerBuffer
							     [2]) & 255) << 8)
			    + (CacheFile2.headerBuffer[3] & 255);
				    int curType
					    = (CacheFile2.headerBuffer
					       [7]
					     & 255);
				    if (slot != slotIndex || blockNumber != currentBlockNo
						    || ~cacheId != ~curType) {
					    return false;
				    }
				    if (~fileType > -1
						    || fileType > (dataFile.length(0)
										      / 520L)) {
					    return false;
				    }
				    currentBlock = fileType;
			    }
			    // With nothing to reuse, takes the block past the end of the file. If that is the
			    // block being written now, takes the one after it. For example, with a 1040-byte
			    // file (1040 + 519) / 520 = 2, so block 2 is written and chains to block 3.
			    if (currentBlock == 0) {
				    badSlot = false;
				    currentBlock = (int) ((dataFile.length(0) - -519L) / 520L);
				    if (currentBlock == 0) {
					    currentBlock++;
				    }
				    if (currentBlock == slotCount) {
					    currentBlock++;
				    }
			    }
			    // The last chunk gets next block 0, which ends the chain for readBlock.
			    if (length + -bytesWritten <= 512) {
				    currentBlock = 0;
			    }
			    CacheFile2.headerBuffer[3] = ((byte)blockNumber);
			    CacheFile2.headerBuffer[1] = ((byte)slot);
			    CacheFile2.headerBuffer[0] = ((byte)(slot >> 8));
			    CacheFile2.headerBuffer[2] = ((byte)(blockNumber >> 8));
			    CacheFile2.headerBuffer[4] = ((byte)(currentBlock >> 16));
			    CacheFile2.headerBuffer[5] = ((byte)(currentBlock >> 8));
			    CacheFile2.headerBuffer[6] = ((byte)currentBlock);
			    CacheFile2.headerBuffer[7] = ((byte)cacheId);
			    dataFile.seek((byte)102, slotCount * 520);
			    dataFile.write(8, 0, CacheFile2.headerBuffer, true);
			    int numBytes = -bytesWritten + length;
			    if (~numBytes < -513) {
				    numBytes = 512;
			    }
			    dataFile.write(numBytes, bytesWritten, data, true);
			    // Moves on to the chosen next block for the following chunk.
			    slotCount = currentBlock;
			    bytesWritten += numBytes;
			    blockNumber++;
		    }
	    } catch (IOException ioexception) {
		    return false;
	    }
	  }
      }
    catch (RuntimeException runtimeexception) {
	    throw ErrorWrapper.wrap(runtimeexception, ("qa.C(" + ((data)!=null ? "{...}" : "null") + ',' + cacheType + ',' + badSlot + ',' + length + ',' + slot + ')'));
    }
  }

  /**
   * This reads bytes from ByteTables.buffer at TextUtil.spareCount up to a 0 terminator and
   * leaves the position just past it. A leading 0 gives an empty string.
   */
  static final String readString(int dummy) {
    try {
	    if (dummy != -7075) {
		    readString(-98);
	    }
    readStringCalls++;
	    String string = "";
	    // with the alternate flow set, one character is taken before the terminator check
	    if (client.altFlow) {
		    // Each byte is cast straight to char, so negative bytes become chars near 0xFFFF.
		    string += (((char)ByteTables.buffer[TextUtil.spareCount++]));
	    }
	    boolean bool = false;
	    while (!bool) {
		    if (ByteTables.buffer[TextUtil.spareCount] == 0) {
			    bool = true;
		    }
		    else {
		    string += (((char)ByteTables.buffer[TextUtil.spareCount++]));
		    }
	    }
	    TextUtil.spareCount++;
	    return string;
    } catch (RuntimeException runtimeexception) {
	    throw ErrorWrapper.wrap(runtimeexception, ("qa.A(" + dummy + ')'));
    }
  }
  
  /**
   * Only cacheType 6 writes anything; other values return false. A length outside 0 to maxLength
   * throws IllegalArgumentException, which the catch wraps.
   */
  final boolean write(int cacheType, byte[] data, int length, int slot) {
    try {
    writeCalls++;
	    synchronized (dataFile) {
		    if (~length > -1 || length > maxLength) {
			    throw new IllegalArgumentException();
		    }
		    if (cacheType == 6) {
			    // Tries to overwrite the slot's current chain first. If that fails, appends a
			    // fresh chain. Both type values are below -95, so neither changes maxLength.
			    boolean bool = writeBlock(data, -106, true, length, slot);
			    if (!bool) {
				    bool = writeBlock(data, -105, false, length, slot);
			    }
			    return bool;
		    }
		    return false;
	    }
    } catch (RuntimeException runtimeexception) {
	    throw ErrorWrapper.wrap(runtimeexception, ("qa.D(" + cacheType + ',' + ((data)!=null ? "{...}" : "null") + ',' + length + ',' + slot + ')'));
    }
  }
  
  public final String toString() {
    try {
    toStringCalls++;
	    // Gives, for example, "Cache:2" for cache id 2.
	    return new StringBuffer().append("Cache:").append(cacheId).toString();
    } catch (RuntimeException runtimeexception) {
	    throw ErrorWrapper.wrap(runtimeexception, ("qa.toString(" + ')'));
    }
  }

    static int toStringCalls;
    // negated packing of the three values divided by 8; 78 when the guard is not 65
    static final int computeSlotOffset(int middle, byte guard, int low, int high) {
    try {
	    if (guard == 65) {
		    slotCalls++;
		    // Integer division truncates toward zero. For example, middle 16, low 8, high 8 give
		    // -1 - 64 - 1025 = -1090.
		    int lowPart = -(low / 8);
		    int middlePart = -32 * (middle / 8);
		    int highPart = -1024 * (high / 8) - 1;
		    int offset = lowPart + middlePart + highPart;
		    return offset;
	    } else {
		    return 78;
	    }
    } catch (RuntimeException runtimeexception) {
      throw ErrorWrapper.wrap(runtimeexception, "qa.B(" + middle + ',' + guard + ',' + low + ',' + high + ')');
    }
  }
}
