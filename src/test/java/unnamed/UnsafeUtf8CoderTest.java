/*
 * Tests for UnsafeUtf8Coder's three operations, each of which also throws
 * ArrayIndexOutOfBoundsException when given a range beyond its array. firstInvalidIndex, called
 * here with a first argument of 0, returns 0 for a well-formed range, -1 for a malformed one, and
 * a nonzero state for a range that stops partway through a sequence. decodeString decodes an
 * offset-and-size slice or throws InvalidProtocolBufferException. encodeUtf8 writes at an offset
 * and returns the end index, and throws UnpairedSurrogateException for an unpaired surrogate.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.google.protobuf.InvalidProtocolBufferException;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class UnsafeUtf8CoderTest {
    /**
     * é, € and 😀 take two, three and four bytes in UTF-8 after the one-byte ASCII prefix, so every
     * sequence length is exercised.
     */
    private static final String TEXT = "plain ascii text é€😀";
    private final UnsafeUtf8Coder coder = new UnsafeUtf8Coder();

    /**
     * Builds a byte array from ints, so values above 0x7F need no cast at each call.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void wellFormedRangeGivesZero() {
        byte[] utf8 = TEXT.getBytes(StandardCharsets.UTF_8);
        assertEquals(0, coder.firstInvalidIndex(0, utf8, 0, utf8.length));
    }

    @Test
    public void malformedSequencesGiveMinusOne() {
        // overlong E0 80 80, a surrogate ED A0 80, past U+10FFFF F4 90 80 80, a stray continuation
        assertEquals(-1, coder.firstInvalidIndex(0, bytes(0xE0, 0x80, 0x80), 0, 3));
        assertEquals(-1, coder.firstInvalidIndex(0, bytes(0xED, 0xA0, 0x80), 0, 3));
        assertEquals(-1, coder.firstInvalidIndex(0, bytes(0xF4, 0x90, 0x80, 0x80), 0, 4));
        assertEquals(-1, coder.firstInvalidIndex(0, bytes('a', 0x80, 'b'), 0, 3));
    }

    @Test
    public void cutOffSequenceGivesItsState() {
        // A two-byte lead C3 at the end leaves the lead byte itself as the state, which equals
        // (byte) 0xC3 = -61. A three-byte sequence cut after two bytes gives another state that is
        // neither 0 nor -1.
        assertEquals((byte) 0xC3, coder.firstInvalidIndex(0, bytes('a', 0xC3), 0, 2));
        int threeByteState = coder.firstInvalidIndex(0, bytes(0xE2, 0x82), 0, 2);
        assertNotEquals(0, threeByteState);
        assertNotEquals(-1, threeByteState);
        // a lead past F4 or a bad continuation can never complete
        assertEquals(-1, coder.firstInvalidIndex(0, bytes(0xF5), 0, 1));
        // F0 90 is a valid start, but a is not a continuation byte, so the result is -1 even
        // though the range ends early.
        assertEquals(-1, coder.firstInvalidIndex(0, bytes(0xF0, 0x90, 'a'), 0, 3));
    }

    @Test
    public void rangeOutsideTheArrayThrows() {
        // End 5 on a length-4 array throws. decodeString with offset 2 and size 5 would read up to
        // index 6 on a length-6 array, so it throws too.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> coder.firstInvalidIndex(0, new byte[4], 0, 5));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> coder.decodeString(new byte[6], 2, 5));
    }

    @Test
    public void decodesOneToFourByteSequences() throws InvalidProtocolBufferException {
        byte[] utf8 = ("xy" + TEXT).getBytes(StandardCharsets.UTF_8);
        // Offset 2 skips the xy prefix, and the size is the rest of the array, so the slice
        // decodes back to TEXT.
        assertEquals(TEXT, coder.decodeString(utf8, 2, utf8.length - 2));
    }

    @Test
    public void malformedOrCutOffInputThrows() {
        // C0 80 is an overlong encoding and F8 is no valid lead byte. The last three inputs stop
        // partway through two-, three- and four-byte sequences, and all of these throw rather than
        // decode.
        assertThrows(InvalidProtocolBufferException.class, () -> coder.decodeString(bytes(0xC0, 0x80), 0, 2));
        assertThrows(InvalidProtocolBufferException.class, () -> coder.decodeString(bytes(0xED, 0xA0, 0x80), 0, 3));
        assertThrows(InvalidProtocolBufferException.class, () -> coder.decodeString(bytes(0xF8, 0x88, 0x80, 0x80), 0, 4));
        assertThrows(InvalidProtocolBufferException.class, () -> coder.decodeString(bytes('a', 0xC3), 0, 2));
        assertThrows(InvalidProtocolBufferException.class, () -> coder.decodeString(bytes(0xE2, 0x82), 0, 2));
        assertThrows(InvalidProtocolBufferException.class, () -> coder.decodeString(bytes(0xF0, 0x9F, 0x98), 0, 3));
    }

    @Test
    public void encodesAtOffsetAndReturnsEnd() {
        byte[] expected = TEXT.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[expected.length + 3];
        // With offset 3 and a length equal to the encoded size, the result is the index just past
        // the last byte written, 3 plus the byte count.
        assertEquals(3 + expected.length, coder.encodeUtf8(TEXT, out, 3, expected.length));
        byte[] written = new byte[expected.length];
        System.arraycopy(out, 3, written, 0, expected.length);
        assertArrayEquals(expected, written);
    }

    @Test
    public void unpairedSurrogateReportsItsIndex() {
        // A high surrogate followed by a letter and a low surrogate at the end are both unpaired.
        // The message gives the char index and the string length.
        UnpairedSurrogateException beforeLetter = assertThrows(UnpairedSurrogateException.class,
                () -> coder.encodeUtf8("a\uD800b", new byte[10], 0, 10));
        assertEquals("Unpaired surrogate at index 1 of 3", beforeLetter.getMessage());
        UnpairedSurrogateException atEnd = assertThrows(UnpairedSurrogateException.class,
                () -> coder.encodeUtf8("ab\uDC00", new byte[10], 0, 10));
        assertEquals("Unpaired surrogate at index 2 of 3", atEnd.getMessage());
        // no room left, and the surrogate is unpaired: the surrogate error wins
        assertThrows(UnpairedSurrogateException.class, () -> coder.encodeUtf8("é\uD800", new byte[3], 0, 3));
    }

    @Test
    public void bufferTooSmallThrows() {
        // abc needs 3 bytes and a€ needs 4, each one more than the buffer holds.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> coder.encodeUtf8("abc", new byte[2], 0, 2));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> coder.encodeUtf8("a€", new byte[3], 0, 3));
    }
}
