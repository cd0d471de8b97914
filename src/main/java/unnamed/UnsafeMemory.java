package unnamed;

/**
 * Byte access by a long position, the form the coder's loops count in; the position is an index
 * into the array.
 */
public final class UnsafeMemory {
    private UnsafeMemory() {
    }

    public static byte getByte(byte[] array, long index) {
        return array[(int) index];
    }

    public static void putByte(byte[] array, long index, byte value) {
        array[(int) index] = value;
    }
}
