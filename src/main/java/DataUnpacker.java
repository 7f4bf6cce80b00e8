/**
 * Unpacks data blocks that start with a six-byte header, finds values in a hashed name table,
 * tests characters for being letters or digits, and holds one record whose fields setFields fills
 * in a single call. Every method but bitAnd counts its calls in a static field. All of them
 * rethrow any RuntimeException through ErrorWrapper.wrap with their arguments, writing each
 * non-null array or string as {...}.
 */
final class DataUnpacker {
	int recordId;
	int flags;
	int size;

	static byte[] table = ArrayUtil.createBuffer(false);

	String label;
	int tag;
	String source = null;
	int kind;
	String prefix;
	static int charCheckCount;
	static int setFieldsCount;
	static int lookupCount;
	int limit;
	static String[] names;

	static String[] cache = new String[100];

	static int unpackCount;
	static String[] labels;

	/**
	 * The header holds two big-endian 24-bit lengths, decompressed then compressed. When they
	 * differ, the payload goes to Bzip2Decompressor with both lengths, filling a buffer of the
	 * decompressed size. When they match, the bytes after the header come back unchanged.
	 */
	static final byte[] unpack(byte[] data, boolean verbose, int marker) {
		try {
			if(marker != -9929)
				unpack(null, true, -11);

			unpackCount++;

			// The masks drop the sign bits of negative bytes. Header bytes 00 01 00 give 256.
			int decompressedLength = ((data[2] & 0xff) + (data[1] << 8 & 0xff00) + (0xff0000 & data[0] << 16));
			int compressedLength = (0xff00 & data[4] << 8) + ((0xff & data[3]) << 16) - -(0xff & data[5]);

			// ~a != ~b holds exactly when a != b. Header 00 00 0A 00 00 0A gives 10 and 10, so
			// data.length - 6 bytes are copied out below.
			if(~decompressedLength != ~compressedLength) {
				if(verbose) {
					Model3D.logMessage(-111, "Unpacking ", 0);
				}

				byte[] decompressed = new byte[decompressedLength];
				Bzip2Decompressor.decompress(decompressed, decompressedLength, data, compressedLength, 6);
				return decompressed;
			}

			byte[] passthrough = new byte[data.length - 6];
			ArrayCopy.copy(data, 6, passthrough, 0, passthrough.length);
			return passthrough;

		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "n.B(" + (data != null ? "{...}" : "null") + ',' + verbose + ',' + marker + ')');
		}
	}

	final void setFields(int tag, int recordId, boolean flag, int kind, String extraText, int flags, int size, String prefix, String extraName, int limit, String varSource, String label) {
		try {
			this.size = size;
			this.flags = flags;
			this.limit = limit;
			this.tag = tag;
			this.label = label;
			setFieldsCount++;
			this.prefix = prefix;
			this.recordId = recordId;
			this.kind = kind;
			this.source = varSource;

			if(flag)
				return;

			// Only a false flag gets here, and it replaces the kind argument with 52.
			this.kind = 52;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "n.D(" + tag + ',' + recordId + ',' + flag + ',' + kind + ',' + (extraText != null ? "{...}" : "null") + ',' + flags + ',' + size + ',' + (prefix != null ? "{...}" : "null") + ',' + (extraName != null ? "{...}" : "null") + ',' + limit + ',' + (varSource != null ? "{...}" : "null") + ',' + (label != null ? "{...}" : "null") + ')');
		}
	}

	static final boolean isAlphanumeric(char c, int level) {
		try {
			charCheckCount++;
			if(level > -96)
				labels = null;

			// 0-9, A-Z or a-z
			if((~c <= -49) && (c <= '9') || (c >= 'A' && ~c >= -91) || (c >= 'a' && c <= 'z')) {
				return true;
			}

			return false;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "n.E(" + c + ',' + level + ')');
		}
	}

	/**
	 * Scans count ten-byte entries for the upper-cased name's hash, with count read through
	 * BufferUtil.readShort from data. A return of 0 means either no match or a stored value of 0.
	 */
	static final int lookupHash(byte data[], int marker, String name) {
		boolean clientFlag = client.cl;
		try {
			lookupCount++;
			int count = BufferUtil.readShort(255, 0, data);

			if(marker != 22030)
				return -92;

			name = name.toUpperCase();


			int hash = 0;
			int pos = 0;

			int checkName = clientFlag ? 0 : 1;
			do {
				if(checkName != 0) {
					if(~pos <= ~name.length()) {
						break;
					}
				}
				// Each character adds its code minus 32 to the hash times 61, and int overflow
				// wraps. For "AB" this gives 33, then 33 * 61 + 34 = 2047.
				hash = (hash * 61) + name.charAt(pos) - 32;
				pos++;

				checkName = 1;
			} while (true);

			int entry = 0;

			// each table entry is 10 bytes: a 4-byte name hash followed by a 3-byte value
			int i = clientFlag ? 0 : 1;
			do {
				if(i != 0) {
					if(~entry <= ~count) {
						return 0;
					}

					i = 0;
				}

				// The hash sits at offsets 2 to 5 past entry * 10 and the value at 6 to 8, both
				// most significant first; offsets 9 to 11 are not read.
				int entryHash = 16777216 * (data[2 + entry * 10] & 0xff) + 256 * (0xff & data[4 + entry * 10]) - -((data[3 + entry * 10] & 0xff) * 65536) - -(0xff & data[5 + entry * 10]);
				int entryValue = (65536 * (data[6 + entry * 10] & 0xff)) - (-(256 * (0xff & data[entry * 10 - -7])) + -(data[entry * 10 - -8] & 0xff));

				if(~hash == ~entryHash) {
					return entryValue;
				}

				entry++;
				i = 1;
			} while(true);

		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "n.C(" + (data != null ? "{...}" : "null") + ',' + marker + ',' + (name != null ? "{...}" : "null") + ')');
		}
	}

	DataUnpacker() {
		label = null;
	}

	static int bitAnd(int value, int mask) {
		try {
			return (value & mask);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "n.A(" + value + ',' + mask + ')');
		}
	}
}
