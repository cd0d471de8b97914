package unnamed;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Classifies UTF-8 lead bytes (as signed bytes) and decodes whole sequences into chars.
 */
public final class Utf8Bytes {
    private Utf8Bytes() {
    }

    public static boolean isOneByte(byte b) {
        return b >= 0;
    }

    /** Leads below E0 (-32); continuation bytes also land here and are rejected when handled. */
    public static boolean isTwoBytes(byte b) {
        return b < -32;
    }

    /** Leads E0..EF. */
    public static boolean isThreeBytes(byte b) {
        return b < -16;
    }

    public static void handleTwoBytes(byte b1, byte b2, char[] out, int pos) throws InvalidProtocolBufferException {
        // C0 and C1 (below -62) would be overlong forms of ASCII.
        if (b1 < -62 || !isContinuation(b2)) {
            throw invalidUtf8();
        }
        out[pos] = (char) (((b1 & 0x1F) << 6) | (b2 & 0x3F));
    }

    public static void handleThreeBytes(byte b1, byte b2, byte b3, char[] out, int pos) throws InvalidProtocolBufferException {
        if (!isContinuation(b2) || !isContinuation(b3)) {
            throw invalidUtf8();
        }
        char c = (char) (((b1 & 0x0F) << 12) | ((b2 & 0x3F) << 6) | (b3 & 0x3F));
        // Under 0x800 is overlong; a surrogate may not be encoded on its own.
        if (c < 0x800 || Character.isSurrogate(c)) {
            throw invalidUtf8();
        }
        out[pos] = c;
    }

    /** Writes the surrogate pair at pos and pos + 1. */
    public static void handleFourBytes(byte b1, byte b2, byte b3, byte b4, char[] out, int pos) throws InvalidProtocolBufferException {
        // Leads above F4 (-12) are never valid.
        if (b1 > -12 || !isContinuation(b2) || !isContinuation(b3) || !isContinuation(b4)) {
            throw invalidUtf8();
        }
        int codePoint = ((b1 & 0x07) << 18) | ((b2 & 0x3F) << 12) | ((b3 & 0x3F) << 6) | (b4 & 0x3F);
        if (codePoint < Character.MIN_SUPPLEMENTARY_CODE_POINT || codePoint > Character.MAX_CODE_POINT) {
            throw invalidUtf8();
        }
        out[pos] = Character.highSurrogate(codePoint);
        out[pos + 1] = Character.lowSurrogate(codePoint);
    }

    /** The exception for a malformed or cut-off sequence. */
    public static InvalidProtocolBufferException invalidUtf8() {
        return new InvalidProtocolBufferException("Protocol message had invalid UTF-8.");
    }

    private static boolean isContinuation(byte b) {
        return b <= -65;
    }
}
