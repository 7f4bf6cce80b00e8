/*
 * Builds outgoing packets as length-prefixed frames in one shared buffer and reads incoming frames
 * by a one- or two-byte length prefix. beginPacket starts a frame at packetStart and reserves two
 * header bytes, and the body is written through buffer. flush then calls writeHeader, which fills
 * the header and moves packetStart past the frame. sendBuffered hands the closed frames, the bytes
 * below packetStart, to writeBytes. readPacket keeps a parsed length in pendingLength across calls
 * until the body arrives. I/O failures are parked in failed and errorMessage and thrown as an
 * IOException by the next sendBuffered.
 */
import java.io.IOException;

class PacketStream {

	static int byteReads;
	static int sentinelReads;
	int timeoutTicks;
	private StringCodec inCipher;
	static int readShortCalls;
	static int readPacketCalls;
	static int writeCalls;
	static int pendingCalls;
	static int resetCalls;
	static int checksumCalls;
	static int skipCalls;
	static int keyCalls;
	static int statusCalls;
	static int hasPendingCalls;
	static int closeCalls;
	static int frameCalls;
	private StringCodec outCipher;
	static int[] counters;
	static long totalBytes;
	static int readTicks;
	static int sendCalls;

	/**
	 * Counts the call in writePos and sends only once writePos reaches i, since ~i < ~writePos
	 * means i > writePos. A parked failure is thrown first, after packetStart is reset, which
	 * drops the frames still queued.
	 */
	final void sendBuffered(int i, byte mode) throws IOException {
		try {
			sendCalls++;
			if(mode != 109)
				writePos = 106;

			if(failed) {
				failed = false;
				packetStart = 0;
				buffer.writeIndex = 3;
				throw new IOException(errorMessage);
			}

			writePos++;
			if(~i < ~writePos)
				return;

			if(~packetStart < -1) {
				writePos = 0;
				writeBytes(packetStart, buffer.data, -127, 0);
			}

			buffer.writeIndex = 3;
			packetStart = 0;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "nb.R(" + i + ',' + mode + ')');
		}
	}

	final void writeHeader(int marker) {
		try {
			frameCalls++;

			if(inCipher != null) {
				// The first body byte is shifted by the next inCipher key before it serves as the
				// counting slot below.
				int oldByte = 0xff & buffer.data[2 + packetStart];
				buffer.data[2 + packetStart] = (byte) (oldByte + inCipher.nextKey((byte) 46));
			}

			// Under 160 bytes, the length fills one byte and the frame's last byte moves into the
			// second header slot, shrinking the frame by one: a 5-byte body gives 5, then that
			// byte, then 4 bytes. From 160 up, the header is length / 256 + 160, then length &
			// 255, so 300 gives 161 and 44.
			int length = -2 + buffer.writeIndex - packetStart;
			if(~length > -161) {
				buffer.data[packetStart] = (byte) length;
				buffer.writeIndex--;
				buffer.data[1 + packetStart] = buffer.data[buffer.writeIndex];

				if(client.cl) {
					// Under client.cl every frame takes the two-byte length, so the last byte,
					// still at writeIndex, is taken back into the frame.
					buffer.writeIndex++;
					buffer.data[packetStart] = (byte) ((length / 256) + 160);
					buffer.data[packetStart - -1] = (byte) DataUnpacker.bitAnd(length, 255);
				}
			} else {
				buffer.data[packetStart] = (byte) ((length / 256) + 160);
				buffer.data[packetStart - -1] = (byte) DataUnpacker.bitAnd(length, 255);
			}

			// ~bufferLimit >= -10001 means bufferLimit <= 10000, which the constructor's 5000
			// meets. Each frame bumps GameWindow.lookup and adds its full byte count to
			// ByteTables.lookupTable, both indexed by that first body byte.
			if(~bufferLimit >= -10001) {
				int slot = buffer.data[2 + packetStart] & 0xff;
				GameWindow.lookup[slot]++;
				ByteTables.lookupTable[slot] += (-packetStart + buffer.writeIndex);
			}

			// Only marker -11957, as flush passes it, advances packetStart. With any other marker
			// the frame stays open, and the next beginPacket starts again at the same offset.
			if(marker != -11957)
				return;

			packetStart = buffer.writeIndex;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "nb.O(" + marker + ')');
		}
	}

	final void setKeys(int[] keys, boolean reset) {
		try {
			if(reset)
				clearCipher(-21);

			outCipher = new StringCodec(keys);
			keyCalls++;

			inCipher = new StringCodec(keys);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "nb.G(" + (keys != null ? "{...}" : "null") + ',' + reset + ')');
		}
	}

	void clearCipher(int mode) {
		try {
			resetCalls++;

			if(mode == 100000)
				return;

			inCipher = null;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "nb.C(" + mode + ')');
		}
	}

	/**
	 * Subtracts the next outCipher key and keeps the low eight bits: 10 with key 20 gives -10 &
	 * 0xff = 246.
	 */
	final int readByte(int i, boolean flag) {
		try {
			if(flag)
				return -69;

			byteReads++;
			return (i - outCipher.nextKey((byte) 46)) & 0xff;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "nb.J(" + i + ',' + flag + ')');
		}
	}

	final boolean hasPending(int i) {
		try {
			hasPendingCalls++;

			if(i != -2)
				readPacket(-67, null);

			if(~packetStart < -1)
				return true;

			return false;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "nb.K(" + i + ')');
		}
	}

	/**
	 * Once queued frames pass four fifths of bufferLimit (4000 bytes at 5000), they are sent
	 * first. An IOException here is parked rather than thrown. writeIndex then skips the two
	 * header bytes that writeHeader fills.
	 */
	final void beginPacket(int flag, int length) {
		try {
			beginPacketCalls++;

			if((bufferLimit * 4 / 5) < packetStart) {
				try {
					sendBuffered(0, (byte) 109);
				} catch (IOException e) {
					failed = true;
					errorMessage = e.getMessage();
				}
			}

			if(flag != 0)
				pendingLength = 43;

			buffer.writeIndex = 2 + packetStart;
			buffer.writeLength(2, length);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "nb.L(" + flag + ',' + length + ')');
		}
	}

	final long readLong(byte mode) throws IOException {
		try {
			readLongCalls++;

			long first = readShort(256);
			if(mode != 96)
				readFrom(null, 48);

			long second = readShort(256);
			long third = readShort(256);
			// The four 16-bit reads go most significant first.
			return readShort(256) + ((third << 16) + (second << 32) + (first << 48));
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "nb.Q(" + mode + ')');
		}
	}

	/**
	 * Returns the body length once the whole body is in buf, else 0, and clears pendingLength and
	 * idleTicks on success.
	 */
	private final int readPacket(int i, byte[] buf) {
		try {
			if (i >= -85)
				readPacket(86, null);

			readPacketCalls++;
			try {
				idleTicks++;

				// idleTicks counts calls since the last full frame. Passing a positive
				// timeoutTicks fails the read as a time-out and doubles the limit.
				if(timeoutTicks > 0) {
					if(~timeoutTicks > ~idleTicks) {
						timeoutTicks += timeoutTicks;
						errorMessage = "time-out";
						failed = true;
						return 0;
					}
				}

				// lengths of 160 and above take a second length byte
				if(pendingLength == 0 && ~readPacketId((byte) -112) <= -3) {
					pendingLength = readSeed(5000);
					if(~pendingLength <= -161) {
						pendingLength = (-160 + pendingLength) * 256 + readSeed(5000);
					}
				}

				if(pendingLength > 0 && ~readPacketId((byte) -102) <= ~pendingLength) {
					// Under client.cl every frame is read in order, as writeHeader sends it.
					if(pendingLength >= 160 || client.cl) {
						writeFrame(256, pendingLength, buf);

						int pending = pendingLength;
						idleTicks = 0;
						pendingLength = 0;
						return pending;
					}

					// A short frame carries its last byte in the second length byte, so that byte
					// goes to buf[pendingLength - 1] and the other pendingLength - 1 bytes fill
					// buf from 0. A 1-byte frame has nothing more to read.
					buf[pendingLength - 1] = (byte) readSeed(5000);

					if(pendingLength > 1) {
						writeFrame(256, pendingLength - 1, buf);
					}

					int pending = pendingLength;
					idleTicks = 0;
					pendingLength = 0;
					return pending;
				}

			} catch (IOException e) {
				failed = true;
				errorMessage = e.getMessage();
			}

			return 0;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "nb.H(" + i + ',' + (buf != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * Closes the current frame. With skipSend it stays queued; otherwise i = 0 makes sendBuffered
	 * send at once.
	 */
	final void flush(boolean skipSend) throws IOException {
		try {
			flushCalls++;
			writeHeader(-11957);

			if(skipSend)
				return;

			sendBuffered(0, (byte) 109);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "nb.F(" + skipSend + ')');
		}
	}

	/**
	 * The first read is the high byte: 0x01 then 0x2C give 300.
	 */
	private final int readShort(int i) throws IOException {
		try {
			readShortCalls++;
			int first = readValue(true);
			if(i != 256)
				hasPending(118);

			return readValue(true) + first * 256;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "nb.I(" + i + ')');
		}
	}

	private int pendingLength = 0;
	PacketReader buffer;
	static int readLongCalls;
	boolean failed;
	private int writePos;
	/**
	 * Offset in buffer.data of the open frame; every byte before it belongs to closed frames
	 * waiting to be sent.
	 */
	private int packetStart;
	private int bufferLimit;
	static int[] histogram;
	static int beginPacketCalls;
	static int readValueCalls;
	static int fillCalls;
	static int flushCalls;
	private int idleTicks;
	String errorMessage;

	int readSeed(int i) throws IOException {
		try {
			sentinelReads++;
			if(i != 5000)
				setKeys(null, true);

			return 0;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "nb.D(" + i + ')');
		}
	}

	final int readFrom(PacketReader reader, int i) {
		try {
			if(i != 57)
				fillCalls = -44;

			statusCalls++;
			reader.writeIndex = 0;
			return readPacket(-113, reader.data);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "nb.M(" + (reader != null ? "{...}" : "null") + ',' + i + ')');
		}
	}

	void writeBytes(int slot, byte[] buf, int offset, int length) throws IOException {
		try {
			if(offset > -126)
				failed = false;

			pendingCalls++;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "nb.A(" + slot + ',' + (buf != null ? "{...}" : "null") + ',' + offset + ',' + length + ')');
		}
	}

	void readBytes(int slot, byte[] buf, int offset, int length) throws IOException {
		try {
			if(length != -12209)
				readFrom(null, -111);

			skipCalls++;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "nb.E(" + slot + ',' + (buf != null ? "{...}" : "null") + ',' + offset + ',' + length + ')');
		}
	}

	private final void writeFrame(int i, int length, byte[] buf) throws IOException {
		try {
			readBytes(length, buf, 0, -12209);
			if(i != 256)
				readPacket(119, null);

			writeCalls++;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "nb.N(" + i + ',' + length + ',' + (buf != null ? "{...}" : "null") + ')');
		}
	}

	int readPacketId(byte b) throws IOException {
		try {
			checksumCalls++;
			int divisor = -116 / ((b - -40) / 60);
			return 0;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "nb.B(" + b + ')');
		}
	}

	private final int readValue(boolean flag) throws IOException {
		try {
			readValueCalls++;

			if(!flag)
				setKeys(null, true);

			return readSeed(5000);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "nb.P(" + flag + ')');
		}
	}

	public PacketStream() {
		timeoutTicks = 0;
		packetStart = 0;
		writePos = 0;
		bufferLimit = 5000;
		failed = false;
		idleTicks = 0;
		errorMessage = "";

		try {
			buffer = new PacketReader(bufferLimit);
			buffer.writeIndex = 3;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "nb.<init>(" + ')');
		}
	}
}
