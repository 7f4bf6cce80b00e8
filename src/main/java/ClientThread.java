import java.awt.image.ImageConsumer;
import java.io.IOException;

/**
 * Worker loop that services up to two ResourceQueues until shutdown is set.
 */
final class ClientThread implements Runnable {

	volatile boolean running = false;
	static ImageConsumer consumer;
	volatile ResourceQueue[] workers = new ResourceQueue[2];
	StorageLink owner;
	volatile boolean shutdown = false;
	static int readStringCalls;
	static int sendHandshakeCalls;
	static int setSourceCalls;
	static int runCalls;
	static int[][] pixelTable;

	static final void setSource(byte b, HuffmanCodec source) {
		try {
			setSourceCalls++;
			Crc64Tables.chatCodec = source;
			if (b == 61) {
				return;
			}
			pixelTable = null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					new StringBuffer("w.A(").append(b).append(',').append(source != null ? "{...}" : "null").append(')')
							.toString());
		}
	}

	/**
	 * Reads a length-prefixed encoded string and caps the length at i. Advances buffer.writeIndex by
	 * the bytes the decoder consumed. Any failure returns a fixed fallback string instead of
	 * throwing.
	 */
	static final String readString(ByteBuffer buffer, int i, boolean bool) {
		try {
			++readStringCalls;
			if (bool) {
				consumer = null;
			}
			try {
				int length = buffer.readLength(103);
				if (length > i) {
					length = i;
				}

				byte[] data = new byte[length];
				buffer.writeIndex += (Crc64Tables.chatCodec.decompress((byte) 105, buffer.writeIndex, 0, buffer.data, data, length));
				return TextUtil.decodeString(114, length, 0, data);
			} catch (Exception exception) {
				return "Cabbage";
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					new StringBuffer("w.B(").append(buffer != null ? "{...}" : "null").append(',').append(i).append(',')
							.append(bool).append(')').toString());
		}
	}

	public final void run() {
		boolean controlFlag = client.controlFlag;

		try {
			this.running = true;
			++runCalls;

			try {
				// shutdown is volatile, so a change from another thread is seen on the next pass.
				for (boolean first = controlFlag; first || !shutdown; first = false) {
					for (int i = 0; i < 2; ++i) {
						ResourceQueue worker = workers[i];
						if (worker != null) {
							worker.process(-101);
						}
					}

					Ticker.pulse(false, 10L);
					LinkNode.dispatchEvent(true, owner, null);
				}
			} catch (Exception exception) {
				ErrorReporter.reportError(exception, null, true);
			} finally {
				// Cleared even after an exception, so running is true only while the loop is live.
				this.running = false;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, new StringBuffer("w.run(").append(')').toString());
		}
	}

	/**
	 * Appends 24 bytes taken from the start of TextUtil.idFile, and only when i is below -33. A
	 * read failure or an all-zero block sends 24 bytes of -1 instead.
	 */
	static final void sendHandshake(ByteBuffer buffer, int i) {
		boolean controlFlag = client.controlFlag;

		try {
			if (i >= -33) {
				;
			} else {
				sendHandshakeCalls++;
				byte[] data = new byte[24];
				// With no id file open, the array is written without being read.
				if (TextUtil.idFile != null) {
					try {
						TextUtil.idFile.seek((byte) 102, 0L);
						TextUtil.idFile.readFully(true, data);
						int index = 0;

						// look for the first non-zero byte; an all-zero block is treated as missing
						for (boolean first = controlFlag; first || index < 24; first = false) {
							if (data[index] != 0 && !controlFlag) {
								break;
							}
							++index;
						}

						if (index >= 24) {
							throw new IOException();
						}
					} catch (Exception exception) {
						int index = 0;

						for (boolean first = controlFlag; first || index < 24; first = false) {
							data[index] = (byte) -1;
							++index;
						}
					}
				}

				buffer.writeBytes(data, 24, 0, (byte) -127);
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					new StringBuffer("w.C(").append(buffer != null ? "{...}" : "null").append(',').append(i).append(')')
							.toString());
		}
	}
	
}
