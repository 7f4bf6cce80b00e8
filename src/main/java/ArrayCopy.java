final class ArrayCopy {
    /** Copies length bytes from src[srcPos..] to dest[destPos..]; overlapping ranges are safe. */
    static final void copy(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
        try {
            System.arraycopy(src, srcPos, dest, destPos, length);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ArrayCopy.copy(" + (src != null ? "{...}" : "null") + ',' + srcPos + ','
                    + (dest != null ? "{...}" : "null") + ',' + destPos + ',' + length + ')');
        }
    }
}
