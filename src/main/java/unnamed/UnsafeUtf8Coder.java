package unnamed;

import com.google.protobuf.InvalidProtocolBufferException;

public final class UnsafeUtf8Coder extends Utf8Coder {
    /**
     * Builds the state of a sequence cut off after its lead byte and 0 to 2 continuation bytes.
     * The callers here pass at most 2, so the default case is not reached from this class.
     */
    public static int decodeMultiByte(byte[] bytes, int inicial, long adr, int len) {
        byte byte1, byte2;

        switch (len) {
            case 0:
                return Utf8Tails.incompleteState(inicial);

            case 1:
                byte1 = UnsafeMemory.getByte(bytes, adr);
                return Utf8Tails.incompleteState(inicial, byte1);

            case 2:
                byte1 = UnsafeMemory.getByte(bytes, adr);
                byte2 = UnsafeMemory.getByte(bytes, adr + 1);
                return Utf8Tails.incompleteState(inicial, byte1, byte2);

            default:
                throw new AssertionError();
        }
    }

    @Override
    public final int firstInvalidIndex(int state, byte[] buffer, int startSrc, int endSrc) {
        int len = buffer.length;
        // ORing the values is negative if any one is, so a single test rejects a negative start, a
        // negative end or an end past the array.
        if ((startSrc | endSrc | len - endSrc) < 0) /* validar rangos */ {
            throw new ArrayIndexOutOfBoundsException(
                    String.format("Array length=%d, index=%d, limit=%d", len, startSrc, endSrc));
        }
        long adr;
        int size;

        adr = startSrc;
        size = endSrc - startSrc;

        int i = 0;
        // Ranges under 16 bytes skip the ASCII pre-scan.
        if (size >= 16) {

            for (; i < size; i++) {
                if (UnsafeMemory.getByte(buffer, adr++) < 0) { // si los byte son >=0 es un ascii
                    break;
                }
            }
        }

        int bytesRestantes = size - i;
        // The scan stepped past the first non-ASCII byte, so the position is reset to read it
        // again.
        adr = startSrc + i;
        byte b = 0;
        while (true) {
            while (bytesRestantes > 0 && (b = UnsafeMemory.getByte(buffer, adr++)) >= 0) {
                /* byte es ascii */
                bytesRestantes--;
            }
            // comprobamos las secuencias multi- byte

            if (bytesRestantes == 0) {
                // 0 means every byte formed a complete sequence and -1 means a malformed one. Any
                // other value is the state of a sequence cut off at the end of the range.
                return 0;
            }
            bytesRestantes--;

            // Bytes below -32 (0xE0) lead a 2-byte sequence. Those under -62 (0xC2) are
            // continuation bytes or the overlong leads C0/C1. A continuation byte must be at most
            // -65 (0xBF).
            if (b < -32) {

                if (bytesRestantes == 0) {
                    // A lone 2-byte lead at the end is returned as the state itself.
                    return b;
                }
                bytesRestantes--;

                if (b < -62 || UnsafeMemory.getByte(buffer, adr++) > -65) {
                    break;
                }


            } else if (b < -16) {
                // 3 bytes exactamente

                // Con menos de 2 bytes restantes devolvemos el estado de lo leído
                if (bytesRestantes < 2) {
                    return decodeMultiByte(buffer, b, adr, bytesRestantes);
                }
                bytesRestantes -= 2;

                // comprobamos segundo byte
                byte b2 = UnsafeMemory.getByte(buffer, adr++);
                // After E0 the second byte must be at least A0 (-96), or the form is overlong;
                // after ED it must be below A0, so no surrogate gets encoded.
                if (b2 > -65 || (b == -32 && b2 < -96) || (b == -19 && b2 >= -96) || UnsafeMemory.getByte(buffer, adr++) > -65) {
                    break;
                }
            } else {
                // 4 bytes exactamente
                if (bytesRestantes < 3) {
                    return decodeMultiByte(buffer, b, adr, bytesRestantes);
                }
                bytesRestantes -= 3;

                int b2 = UnsafeMemory.getByte(buffer, adr++);
                // The shift test rejects overlong F0 forms, code points past U+10FFFF and leads
                // above F4. For example, F0 80 gives (0 + (-128 + 112)) >> 30 = -1 and is
                // rejected, while F0 90 gives 0 and is accepted.
                if (b2 > -65 || (((b << 28) + (b2 + 112)) >> 30) != 0 || UnsafeMemory.getByte(buffer, adr++) > -65 || UnsafeMemory.getByte(buffer, adr++) > -65) {
                    break;
                }
            }
        }
        return -1;
    }


    /**
     * Decodifica la secuencia de UTF-8 de bytes, comenzando en posición dada por el parámetro "offset", en Un string de tamaño "size"
     *
     * @return String representando byte convertidos en UTF-8
     * @throws InvalidProtocolBufferException si la secuencia UTF-8 está incompleta
     */
    @Override
    public final String decodeString(byte[] bytes, int offset, int size) throws InvalidProtocolBufferException {
        int len = bytes.length;
        // Same sign test: length 6, offset 2 and size 5 give 6 - 2 - 5 = -1, which throws.
        if ((offset | size | len - offset - size) < 0) /* varificación */ {
            throw new ArrayIndexOutOfBoundsException(String.format("buffer length=%d, index=%d, size=%d", len, offset, size));
        }
        final int offLimit = offset + size;
        // Each byte yields at most one char and four bytes yield two, so size chars always
        // suffice.
        final char[] buff = new char[size];
        int buffIndex = 0;
        // todos los ascci

        while (offset < offLimit) {
            // hemos encontrado un ascii
            byte tmp = UnsafeMemory.getByte(bytes, offset);
            if (!Utf8Bytes.isOneByte(tmp)) {
                break;
            }
            offset++;
            buff[buffIndex++] = (char) tmp;
        }
        while (offset < offLimit) {

            byte byte1 = UnsafeMemory.getByte(bytes, offset++);

            if (Utf8Bytes.isOneByte(byte1)) {
                buff[buffIndex++] = (char) byte1;

                // como tenemos un ascii vamos por otro
                while (offset < offLimit) {
                    byte byte2 = UnsafeMemory.getByte(bytes, offset);
                    if (!Utf8Bytes.isOneByte(byte2)) {
                        break;
                    }
                    offset++;
                    buff[buffIndex++] = (char) byte2;
                }
            } else if (Utf8Bytes.isTwoBytes(byte1)) {
                // tamaño 2
                if (offset >= offLimit) {
                    throw Utf8Bytes.invalidUtf8();
                }
                Utf8Bytes.handleTwoBytes(byte1, UnsafeMemory.getByte(bytes, offset++), buff, buffIndex++);
            } else if (Utf8Bytes.isThreeBytes(byte1)) {
                // tamaño 3

                if (offset >= offLimit - 1) {
                    throw Utf8Bytes.invalidUtf8();
                }
                Utf8Bytes.handleThreeBytes(byte1, UnsafeMemory.getByte(bytes, offset++), UnsafeMemory.getByte(bytes, offset++), buff, buffIndex++);
            } else {
                // tamaño 4: ocupa dos caracteres
                if (offset >= offLimit - 2) {
                    throw Utf8Bytes.invalidUtf8();
                }
                Utf8Bytes.handleFourBytes(byte1, UnsafeMemory.getByte(bytes, offset++), UnsafeMemory.getByte(bytes, offset++), UnsafeMemory.getByte(bytes, offset++), buff, buffIndex);
                buffIndex += 2;
            }
        }
        return new String(buff, 0, buffIndex);
    }


    /**
     * Codifica caracteres utf a un buffer de bytes
     *
     * @param in     Secuencia de caracteres para codificar
     * @param out    Buffer para rellenar con bytes
     * @param offset Indica la posición en la que empezara la codificación
     * @param size   Tamaño del buffer
     * @return Último índice en el buffer que ha sido escrito
     */
    @Override
    public final int encodeUtf8(CharSequence in, byte[] out, int offset, int size) {
        long adr = offset;
        final long offsetLimit = adr + size;
        final int inLen = in.length();

        // Every char needs at least one byte, so more chars than room can never fit. This bound
        // also keeps the ASCII loop below inside the buffer.
        if (inLen > size || out.length - size < offset) {
            char c = in.charAt(inLen - 1);
            /* si no cabe en el buffer se notifica la incapacidad */
            throw new ArrayIndexOutOfBoundsException(
                    "Failed writing " + c + " at index " + (offset + size));
        }


        int inIx = 0;
        char c;
        while (inIx < inLen && (c = in.charAt(inIx)) < 128) {
            UnsafeMemory.putByte(out, adr++, (byte) c);
            inIx++;
        }

        if (inIx == inLen) {
            //Hemos recorrido todo el string  el ajuste de índice nos dice la posición final
            return (int) adr;
        }

        for (char char1; inIx < inLen; inIx++) {
            char1 = in.charAt(inIx);
            if (char1 < 0x80 && adr < offsetLimit) {
                /// Unos 7 bits--> sinlge-UTF-8


                UnsafeMemory.putByte(out, adr, (byte) char1);
                adr += 1;
            } else if (char1 < 0x800 && adr <= offsetLimit - 2) {
                ///  Unos 11 bits --> 2 bytes


                UnsafeMemory.putByte(out, adr, (byte) ((0xF << 06) | (char1 >>> 06)));
                UnsafeMemory.putByte(out, adr + 1, (byte) (0x80 | (0x3F & char1)));
                adr += 2;
            } else if ((char1 < Character.MIN_SURROGATE || Character.MAX_SURROGATE < char1) && adr <= offsetLimit - 3) {
                // cuando tenemos más de 11 bits no es un high surrogate o un low surrogate -->3 bytes

                // bits 12-15
                UnsafeMemory.putByte(out, adr, (byte) ((0xF << 05) | (char1 >>> 12)));

                // bits 6-11
                UnsafeMemory.putByte(out, adr + 1, (byte) (0x80 | (0x3F & (char1 >>> 06))));

                // bits 0-5
                UnsafeMemory.putByte(out, adr + 2, (byte) (0x80 | (0x3F & char1)));
                adr += 3;
            } else if (adr <= offsetLimit - 4) {
                // para char >=  0x800.

                /// Intentamos combinar char1 con el siguiente carácter como par sustituto


                final char char2;
                // A valid pair also consumes the next char.
                if (inIx + 1 != inLen && Character.isSurrogatePair(char1, char2 = in.charAt(inIx + 1))) {
                    inIx++;

                    int codePoint = Character.toCodePoint(char1, char2);

                    // Bits 18-20
                    UnsafeMemory.putByte(out, adr, (byte) ((0xF << 4) | (codePoint >>> 18)));

                    // Bits 12-17
                    UnsafeMemory.putByte(out, adr + 1, (byte) (0x80 | (0x3F & (codePoint >>> 12))));

                    // Bits  6-11
                    UnsafeMemory.putByte(out, adr + 2, (byte) (0x80 | (0x3F & (codePoint >>> 6))));

                    // Bits 0-5
                    UnsafeMemory.putByte(out, adr + 3, (byte) (0x80 | (0x3F & codePoint)));
                    adr += 4;
                } else {
                    // sustituto sin pareja
                    throw new UnpairedSurrogateException(inIx, inLen);
                }
            } else {
                // no entra en el buffer

                if (char1 >= Character.MIN_SURROGATE && char1 <= Character.MAX_SURROGATE && (inIx + 1 == inLen || !Character.isSurrogatePair(char1, in.charAt(inIx + 1)))) {
                    // Si es un sustituto sin pareja salta ese error
                    throw new UnpairedSurrogateException(inIx, inLen);
                }
                throw new ArrayIndexOutOfBoundsException("Failed writing " + char1 + " at index " + adr);
            }
        }
        // The return is the position after the last written byte: offset 10 with "ab" returns 12.
        return (int) adr;
    }
}
