import java.util.zip.CRC32;

/**
 * A byte array with one offset, writeIndex, where the next byte is read or written.
 */
class ByteBuffer {
    byte[] data;
    int writeIndex;

    ByteBuffer(int size) {
        try {
            data = new byte[size];
            writeIndex = 0;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ByteBuffer.<init>(" + size + ')');
        }
    }

    ByteBuffer(byte[] data) {
        this.data = data;
        writeIndex = 0;
    }

    final byte readByte(int guard) {
        try {
            return data[writeIndex++];
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ByteBuffer.readByte(" + guard + ')');
        }
    }

    /** Appends length bytes of src from offset. */
    final void writeBytes(byte[] src, int length, int offset, byte guard) {
        try {
            ArrayCopy.copy(src, offset, data, writeIndex, length);
            writeIndex += length;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ByteBuffer.writeBytes(" + (src != null ? "{...}" : "null") + ',' + length + ','
                    + offset + ',' + guard + ')');
        }
    }

    /** Appends one byte, such as a packet's opcode. */
    final void writeLength(int guard, int value) {
        try {
            data[writeIndex++] = (byte) value;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ByteBuffer.writeLength(" + guard + ',' + value + ')');
        }
    }

    /**
     * Appends the length prefix that readLength reads: one byte below 128, otherwise two bytes,
     * big-endian, with the top bit set. 300 gives 0x81 0x2c.
     */
    final void reserve(byte guard, int length) {
        try {
            if (length < 128) {
                data[writeIndex++] = (byte) length;
            } else {
                data[writeIndex++] = (byte) (0x80 | length >> 8);
                data[writeIndex++] = (byte) length;
            }
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ByteBuffer.reserve(" + guard + ',' + length + ')');
        }
    }

    final int readLength(int guard) {
        try {
            int first = data[writeIndex] & 0xff;
            if (first < 128)
                return data[writeIndex++];
            writeIndex += 2;
            return ((first & 0x7f) << 8) + (data[writeIndex - 1] & 0xff);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ByteBuffer.readLength(" + guard + ')');
        }
    }

    /**
     * Reads the big-endian int at writeIndex and tells whether it is the CRC32 of the bytes
     * before it.
     */
    final boolean checkCrc(byte guard) {
        try {
            CRC32 crc = new CRC32();
            crc.update(data, 0, writeIndex);
            int stored = TextUtil.readInt(writeIndex, data, 255);
            writeIndex += 4;
            return stored == (int) crc.getValue();
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ByteBuffer.checkCrc(" + guard + ')');
        }
    }
}
