/*
 * Gives byte-level random access to a FileOnDisk store through two in-memory windows: a read block
 * (blockData), refilled from the current position, and a write buffer (buffer), which gathers
 * small writes into one contiguous run until it must be written out. Reads take bytes from the
 * write buffer, the read block or the store directly, then lay any still-unwritten buffered bytes
 * over the result so callers see their own writes. Writes larger than the buffer go straight to
 * the store and patch the read block, and flushBuffer patches the block the same way when it
 * writes the buffer out. seek only moves the logical position, while filePointer records where the
 * store really is, so a store seek happens only on a mismatch. The class also holds a static
 * lookup that finds and unpacks a named entry in a hashed archive index.
 */
import java.io.EOFException;
import java.io.File;
import java.io.IOException;

final class CacheFile2 {
	
	private long blockStart = -1L;
	/**
	 * Logical cursor used by read and write; the store itself is moved only when this differs from
	 * filePointer.
	 */
	private long position;
	private FileOnDisk store;
	/**
	 * Last known position of the underlying store; set to -1 after an IOException so that the next
	 * store access has to seek first.
	 */
	private long filePointer;
	/**
	 * Bytes of buffer in use, counted from markStart; it marks the furthest byte written, not a
	 * count of writes.
	 */
	private int bufferLength;
	/**
	 * Logical length, including bytes still held in the write buffer; length() returns this value.
	 */
	private long fileLength;
	/**
	 * Furthest offset actually written to the store.
	 */
	private long maxLength;
	/**
	 * File offset that buffer[0] maps to, or -1 when the write buffer is empty.
	 */
	private long markStart = -1L;
	private byte[] blockData;
	private byte[] buffer;
	static int readCalls;
	static int flushCalls;
	static int seekCalls;
	static int readFullyCalls;
	/**
	 * flush clears this array whenever it is called with any argument other than -21455.
	 */
	static String[] names;
	private int blockLength;
	static int getModesCalls;
	static int lengthCalls;
	static int writeCalls;
	static int getFileCalls;
	static int findEntryByNameCalls;
	static int flushBufferCalls;

	/**
	 * Copies len bytes from the logical position into buf at off and advances position by len,
	 * throwing EOFException if fewer bytes can be produced.
	 */
	final void read(int off, boolean flag, int len, byte[] buf) throws IOException {
		boolean controlFlag = client.controlFlag;

		try {
			readCalls++;

			try {
				// The exception's index is the overshoot: off 10 and len 20 into a 25-byte buf
				// report 5.
				if (off + len > buf.length) {
					throw new ArrayIndexOutOfBoundsException(off + len + -buf.length);
				}

				// When the whole request lies inside the write buffer it is served from there
				// alone, without touching the block or the store.
				if (markStart != -1L && this.markStart <= position
						&& this.markStart + this.bufferLength >= len + position) {
					ArrayCopy.copy(this.buffer, (int) (-this.markStart + position), buf, off, len);
					position += len;
					return;
				}

				// The original request is kept so that the pending-write overlay below can be
				// placed into buf after position and off have moved.
				long originalPos = position;
				int origOffset = off;
				int origLen = len;
				int i;
				// Takes whatever prefix of the request the current read block already holds, with
				// i capped at len.
				if (position >= blockStart && blockStart + blockLength > position) {
					i = (int) (blockLength - (position + -blockStart));
					if (len < i) {
						i = len;
					}

					ArrayCopy.copy(blockData, (int) (position + -blockStart), buf, off, i);
					off += i;
					position += i;
					len -= i;
				}

				// reads that fit the block are served from a refilled block, larger ones go to the store
				boolean readFromStore = blockData.length < len;
				// flush here reloads the block from the current position; if the file ends early,
				// blockLength is short and part of len is left over.
				if (!readFromStore && len > 0) {
					flush(-21455);
					if (len <= blockLength) {
						i = len;
					} else {
						i = blockLength;
					}

					ArrayCopy.copy(blockData, 0, buf, off, i);
					off += i;
					position += i;
					len -= i;
					// When controlFlag is false, bytes left over after a short block are not
					// fetched from the store and may end in an EOFException.
					readFromStore = controlFlag;
				}

				if (readFromStore) {
					store.seek(position, (byte) -71);
					filePointer = position;

					// A -1 from the store ends the loop with len still positive.
					for (boolean first = controlFlag; first || len > 0; first = false) {
						i = store.read(buf, len, off, (byte) -78);
						if (i == -1) {
							break;
						}

						filePointer += i;
						len -= i;
						position += i;
						off += i;
					}
				}

				if (this.markStart != -1L) {
					// Bytes between the current position and markStart that nothing else supplied
					// are filled with zeros, up to markStart or the end of the request.
					if (position < markStart && len > 0) {
						i = off - -((int) (-position + markStart));
						boolean first = false;
						if (i > off + len) {
							i = len + off;
							first = controlFlag;
						}

						for (; first || i > off; first = false) {
							--len;
							buf[off++] = 0;
							++position;
						}
					}

					long overlapStart = -1L;
					// [overlapStart, overlapEnd) is the overlap of the request with the write
					// buffer. For originalPos 100, origLen 50, markStart 120, bufferLength 10:
					// overlapStart 120, overlapEnd 130, 10 bytes go to buf[origOffset + 20].
					if (markStart >= originalPos && markStart < originalPos + origLen) {
						overlapStart = markStart;
					}

					if ((controlFlag || overlapStart == -1L) && originalPos >= markStart
							&& originalPos < markStart + bufferLength) {
						overlapStart = originalPos;
					}

					long overlapEnd = -1L;
					if (this.markStart + this.bufferLength > originalPos
							&& this.markStart + this.bufferLength <= originalPos + origLen) {
						overlapEnd = this.markStart + this.bufferLength;
					}

					if ((controlFlag || overlapEnd == -1L) && originalPos + origLen > this.markStart
							&& this.markStart + this.bufferLength >= originalPos + origLen) {
						overlapEnd = origLen + originalPos;
					}

					// Buffered bytes overwrite whatever was read for the same range; position
					// moves only if the overlap ends past it, which also accounts for bytes the
					// earlier steps could not supply.
					if (overlapStart > -1L && overlapEnd > overlapStart) {
						ArrayCopy.copy(this.buffer, (int) (-this.markStart + overlapStart), buf,
								origOffset - -((int) (overlapStart - originalPos)), (int) (-overlapStart + overlapEnd));
						if (overlapEnd > position) {
							len = (int) (len - (overlapEnd - position));
							position = overlapEnd;
						}
					}
				}
			} catch (IOException ioexception) {
				this.filePointer = -1L;
				throw ioexception;
			}

			// Unfilled bytes mean the request ran past what the store and the write buffer could
			// supply.
			if (len > 0) {
				throw new EOFException();
			}

			if (flag) {
				pendingSize = 40;
			}
		} catch (RuntimeException runtimeexception) {
			// Runtime exceptions are rethrown wrapped with a short text of the call and its
			// arguments; every method here closes the same way.
			throw ErrorWrapper.wrap(runtimeexception,
					new StringBuffer("va.B(").append(off).append(',').append(flag).append(',').append(len).append(',')
							.append(buf != null ? "{...}" : "null").append(')').toString());
		}
	}

	/**
	 * Returns fileLength, which already counts buffered writes; a non-zero i only adds a getModes
	 * call whose null result is discarded.
	 */
	final long length(int i) {
		try {
			if (i != 0) {
				getModes((byte) 62);
			}

			lengthCalls++;
			return fileLength;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, new StringBuffer("va.G(").append(i).append(')').toString());
		}
	}

	/**
	 * When flag is true, reads buf.length bytes from the current position and throws EOFException
	 * if the file is too short; when flag is false it does nothing.
	 */
	final void readFully(boolean flag, byte[] buf) throws IOException {
		try {
			if (flag) {
				read(0, false, buf.length, buf);
				readFullyCalls++;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					new StringBuffer("va.J(").append(flag).append(',').append(buf != null ? "{...}" : "null").append(')')
							.toString());
		}
	}

	/**
	 * Returns the store's File only for i equal to 0, and null otherwise.
	 */
	private final File getFile(int i) {
		try {
			++getFileCalls;
			if (i != 0) {
				return null;
			} else {
				return store.getFile((byte) 92);
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, new StringBuffer("va.D(").append(i).append(')').toString());
		}
	}

	/**
	 * Moves only the logical position, and only when b is 102; any other b does nothing. The store
	 * is not sought here, and offsets past the end are accepted.
	 */
	final void seek(byte b, long offset) throws IOException {
		try {
			seekCalls++;
			if (b != 102) {
				;
			} else {
				if (offset < 0L) {
					// b ^ 0x66 is 0 here, so the message names the store's file.
					throw new IOException(new StringBuffer("Invalid seek to ").append(offset).append(" in file ")
							.append(getFile(b ^ 0x66)).toString());
				}

				position = offset;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					new StringBuffer("va.I(").append(b).append(',').append(offset).append(')').toString());
		}
	}

	/**
	 * Discards the current read block and refills blockData from the logical position until it is
	 * full or the store returns -1, so blockStart and blockLength describe only the bytes actually
	 * loaded.
	 */
	private final void flush(int i) throws IOException {
		boolean controlFlag = client.controlFlag;

		try {
			++flushCalls;
			blockLength = 0;
			if (filePointer != position) {
				store.seek(position, (byte) -71);
				filePointer = position;
			}

			if (i != -21455) {
				names = null;
			}

			blockStart = position;

			for (boolean first = controlFlag; first || blockLength < this.blockData.length; first = false) {
				int j = this.blockData.length + -blockLength;
				if (j > 200000000) {
					j = 200000000;
				}

				int k = store.read(this.blockData, j, blockLength, (byte) -78);
				if (k == -1) {
					break;
				}

				blockLength += k;
				filePointer += k;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, new StringBuffer("va.E(").append(i).append(')').toString());
		}
	}

	/**
	 * Returns a new six-element reporter array only when b is below -55, and null otherwise.
	 */
	static final ErrorReporter[] getModes(byte b) {
		try {
			++getModesCalls;
			return b >= -55 ? null
					: (new ErrorReporter[] { StringUtils.reporter, ReporterHolder.primaryReporter, qaMode,
							ArrayUtil.reporter, ImageFeed.localMode, ReporterHolder.secondaryReporter });
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, new StringBuffer("va.C(").append(b).append(')').toString());
		}
	}

	/**
	 * Writes len bytes from buf at off to the logical position and advances it; fileLength grows
	 * at once even while the bytes stay in the write buffer.
	 */
	final void write(int len, int off, byte[] buf, boolean flag) throws IOException {
		boolean controlFlag = client.controlFlag;

		try {
			++writeCalls;

			try {
				if (fileLength < position + len) {
					fileLength = position + len;
				}

				if (!flag) {
					mode = -49;
				}

				// The buffer holds one contiguous run, so a write that starts before markStart or
				// past its end forces the run out first; appending exactly at its end is allowed.
				if (markStart != -1L && (position < markStart || markStart + bufferLength < position)) {
					flushBuffer((byte) -82);
				}

				// A write that overflows the buffer capacity fills it and writes it out. For
				// capacity 5000, markStart 1000, position 5800 and len 500, i is 200; the buffer
				// is flushed full, position becomes 6000, and the last 300 bytes start a new run
				// there.
				if (markStart != -1L && markStart + buffer.length < position + len) {
					int i = (int) (markStart + -position + buffer.length);
					ArrayCopy.copy(buf, off, this.buffer, (int) (-this.markStart + this.position), i);
					position += i;
					off += i;
					len -= i;
					bufferLength = buffer.length;
					flushBuffer((byte) -61);
				}

				// Writes larger than the buffer capacity skip the buffer and go straight to the
				// store.
				if (len > buffer.length) {
					if (position != filePointer) {
						store.seek(position, (byte) -71);
						filePointer = position;
					}

					store.write(off, !flag, len, buf);
					filePointer += len;
					if (filePointer > maxLength) {
						maxLength = filePointer;
					}

					// The part of the written range that overlaps the cached read block is copied
					// into blockData so later block reads don't return old bytes.
					long overlapStart = -1L;
					if (blockStart <= position && position < blockStart + blockLength) {
						overlapStart = position;
					}

					if ((controlFlag || overlapStart == -1L) && blockStart >= position
							&& blockStart < position + len) {
						overlapStart = blockStart;
					}

					long overlapEnd = -1L;
					if (blockStart < position + len && blockStart + blockLength >= position + len) {
						overlapEnd = len + position;
					}

					if ((controlFlag || overlapEnd == -1L) && blockStart + blockLength > position
							&& blockStart + blockLength <= position + len) {
						overlapEnd = blockStart + blockLength;
					}

					if (overlapStart > -1L && overlapStart < overlapEnd) {
						ArrayCopy.copy(buf, (int) (overlapStart + off + -position), blockData,
								(int) (-blockStart + overlapStart), (int) (overlapEnd + -overlapStart));
					}

					position += len;
				} else if (len > 0) {
					if (markStart == -1L) {
						markStart = position;
					}

					ArrayCopy.copy(buf, off, buffer, (int) (position + -markStart), len);
					position += len;
					if (position - this.markStart > bufferLength) {
						bufferLength = (int) (-markStart + position);
					}
				}
			} catch (IOException ioexception) {
				filePointer = -1L;
				throw ioexception;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					new StringBuffer("va.F(").append(len).append(',').append(off).append(',')
							.append(buf != null ? "{...}" : "null").append(',').append(flag).append(')').toString());
		}
	}

	/**
	 * Looks up fileName in an archive index and returns its unpacked bytes, or null if no entry
	 * matches. The index holds a two-byte big-endian count, then ten bytes per entry: a four-byte
	 * hash, a three-byte unpacked length and a three-byte stored length, with the stored data
	 * following the table in entry order.
	 */
	static final byte[] findEntryByName(String fileName, byte[] fileIndex, byte[] data, int i, int offset) {
		boolean controlFlag = client.controlFlag;

		try {
			++findEntryByNameCalls;
			int fileCount = (fileIndex[1] & 255) + (fileIndex[0] & 255) * 256;
			int targetHash = 0;
			// Matching ignores case: for each uppercased char, the hash is multiplied by 61 and (c
			// - 32) is added, with int wraparound. "AB" gives 33, then 33*61 + 34 = 2047.
			fileName = fileName.toUpperCase();
			if (i != -23481) {
				findEntryByName(null, null, null, -68, -116);
			}

			int index = 0;
			for (boolean first = controlFlag; first || index < fileName.length(); first = false) {
				targetHash = fileName.charAt(index) + -32 + targetHash * 61;
				++index;
			}

			// Start of the first entry's stored data; each entry that doesn't match moves it on by
			// its stored length.
			int offsetTable = 2 + fileCount * 10;

			int entry = 0;
			for (boolean first = controlFlag; first || entry < fileCount; first = false) {
				int currentHash = (fileIndex[entry * 10 + 2] & 255) * 16777216
						+ (fileIndex[3 + 10 * entry] & 255) * 65536 + (fileIndex[4 + entry * 10] & 255) * 256
						+ (255 & fileIndex[10 * entry + 5]);
				int fileCompressedLength = (255 & fileIndex[10 * entry + 7]) * 256
						- -((0xff & fileIndex[entry * 10 + 6]) * 65536) - -(fileIndex[8 + 10 * entry] & 255);
				int offsetCheck = (fileIndex[11 + 10 * entry] & 255) + (fileIndex[9 + entry * 10] & 255)
						* 65536 - -((fileIndex[entry * 10 + 10] & 255) * 256);
				if (currentHash != targetHash) {
					offsetTable += offsetCheck;
				} else {
					// A caller-supplied data array is reused; a new one has offset spare bytes
					// beyond the unpacked length, though the raw copy still starts at index 0.
					if (data == null) {
						data = new byte[offset + fileCompressedLength];
					}

					// When the two lengths differ, the entry goes through Bzip2Decompressor; when
					// they are equal, its stored bytes are copied raw.
					if (offsetCheck != fileCompressedLength) {
						Bzip2Decompressor.decompress(data, fileCompressedLength, fileIndex, offsetCheck, offsetTable);
						if (!controlFlag) {
							return data;
						}
					}

					int copied = 0;
					for (boolean copyFirst = controlFlag; copyFirst || copied < fileCompressedLength; copyFirst = false) {
						data[copied] = fileIndex[copied + offsetTable];
						++copied;
					}
					return data;
				}
				++entry;
			}

			return null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, new StringBuffer("va.H(")
					.append(fileName != null ? "{...}" : "null").append(',').append(fileIndex != null ? "{...}" : "null")
					.append(',').append(data != null ? "{...}" : "null").append(',').append(i).append(',').append(offset)
					.append(')').toString());
		}
	}

	/**
	 * Writes the pending run to the store at markStart, copies it into any overlapping part of the
	 * read block, then marks the buffer empty; with an empty buffer only the argument check runs.
	 */
	private final void flushBuffer(byte b) throws IOException {
		boolean controlFlag = client.controlFlag;

		try {
			++flushBufferCalls;
			if (markStart != -1L) {
				if (markStart != filePointer) {
					store.seek(markStart, (byte) -71);
					filePointer = markStart;
				}

				store.write(0, false, bufferLength, buffer);
				filePointer += bufferLength;
				if (filePointer > maxLength) {
					maxLength = filePointer;
				}

				long overlapStart = -1L;
				if (blockStart <= markStart && markStart < blockStart + blockLength) {
					overlapStart = markStart;
				} else if (blockStart >= markStart && markStart + bufferLength > blockStart) {
					overlapStart = blockStart;
					if (controlFlag) {
						overlapStart = markStart;
					}
				}

				long overlapEnd = -1L;
				if (markStart + bufferLength > blockStart
						&& blockStart + blockLength >= markStart + bufferLength) {
					overlapEnd = markStart + bufferLength;
				} else if (markStart < blockStart + blockLength
						&& blockStart + blockLength <= markStart + bufferLength) {
					overlapEnd = blockStart + blockLength;
					if (controlFlag) {
						overlapEnd = markStart + bufferLength;
					}
				}

				if (overlapStart > -1L && overlapStart < overlapEnd) {
					ArrayCopy.copy(buffer, (int) (-markStart + overlapStart), blockData, (int) (-blockStart + overlapStart),
							(int) (-overlapStart + overlapEnd));
				}

				markStart = -1L;
				bufferLength = 0;
			}

			// throws ArithmeticException for arguments outside the expected range
			int check = -12 / ((b - -4) / 47);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, new StringBuffer("va.A(").append(b).append(')').toString());
		}
	}

	/**
	 * Fixes the capacities of the read block and the write buffer; fileLength and maxLength start
	 * at the store's current length and position at 0, with block and buffer empty through their
	 * -1 sentinels.
	 */
	CacheFile2(FileOnDisk file, int blockLen, int bufLen) throws IOException {
		bufferLength = 0;

		try {
			store = file;
			maxLength = file.length(false);
			fileLength = maxLength;
			buffer = new byte[bufLen];
			position = 0L;
			blockData = new byte[blockLen];
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, new StringBuffer("va.<init>(")
					.append(file != null ? "{...}" : "null").append(',').append(blockLen).append(',').append(bufLen)
					.append(')').toString());
		}
	}

	static {
		names = new String[100];
		qaMode = new ErrorReporter("WTQA", 2);
	}

	static ErrorReporter qaMode;
	static int mode = 0;
	static byte[] headerBuffer = new byte[520];
	static int cursor;
	static String[] messages = new String[] { "Are you sure you wish to skip the tutorial",
			"and teleport to Lumbridge?" };
	static int[] unusedInts;
	static int[] lookupTable = new int[200];
	static int pendingSize;
	static String[] tableNames;
	static int extraCounter;
	static String[] extraMessages;
}
