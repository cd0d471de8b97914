package unnamed;

/**
 * Checks for RequestBody.
 */
public final class RequestBodyUtil {
    private RequestBodyUtil() {
    }

    /** Throws ArrayIndexOutOfBoundsException unless offset..offset+count lies within length. */
    public static void checkBounds(long length, long offset, long count) {
        if ((offset | count) < 0 || offset > length || length - offset < count) {
            throw new ArrayIndexOutOfBoundsException("length=" + length + ", offset=" + offset + ", count=" + count);
        }
    }
}
