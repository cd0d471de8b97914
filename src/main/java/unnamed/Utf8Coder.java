package unnamed;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * A UTF-8 codec over byte arrays: checks a range, decodes it, encodes text into it.
 */
public abstract class Utf8Coder {
    /** 0 when the range is well formed, -1 when malformed, else the state of a cut-off sequence. */
    public abstract int firstInvalidIndex(int state, byte[] buffer, int startSrc, int endSrc);

    public abstract String decodeString(byte[] bytes, int offset, int size) throws InvalidProtocolBufferException;

    /** Returns the index after the last byte written. */
    public abstract int encodeUtf8(CharSequence in, byte[] out, int offset, int size);
}
