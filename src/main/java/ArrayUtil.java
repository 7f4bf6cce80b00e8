import java.util.Arrays;

final class ArrayUtil {
    static ErrorReporter reporter = new ErrorReporter(null, 3);

    /** Zeroes length entries of array from offset. */
    static final void clearRange(int[] array, int offset, int length) {
        try {
            Arrays.fill(array, offset, offset + length, 0);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ArrayUtil.clearRange(" + (array != null ? "{...}" : "null") + ',' + offset + ',' + length + ')');
        }
    }

    /**
     * Sorts keys ascending and moves each value with its key. Equal keys keep their order, so
     * keys {2, 1, 2} with values {a, b, c} give {1, 2, 2} and {b, a, c}.
     */
    static final void sortByKey(int[] keys, int guard, Object[] values) {
        try {
            for (int i = 1; i < keys.length; i++) {
                int key = keys[i];
                Object value = values[i];
                int j = i - 1;
                for (; j >= 0 && keys[j] > key; j--) {
                    keys[j + 1] = keys[j];
                    values[j + 1] = values[j];
                }
                keys[j + 1] = key;
                values[j + 1] = value;
            }
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ArrayUtil.sortByKey(" + (keys != null ? "{...}" : "null") + ',' + guard + ','
                    + (values != null ? "{...}" : "null") + ')');
        }
    }

    /** A new zero-filled table of 256 bytes. */
    static final byte[] createBuffer(boolean flag) {
        return new byte[256];
    }
}
