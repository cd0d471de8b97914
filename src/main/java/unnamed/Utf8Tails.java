package unnamed;

/**
 * States of a UTF-8 sequence cut off at the end of a range: the lead byte with the continuation
 * bytes read so far folded in, or -1 when what was read can already never be valid.
 */
public final class Utf8Tails {
    public static final int MALFORMED = -1;
    // Leads above F4 (-12) would encode past U+10FFFF; continuation bytes are at most BF (-65).
    private static final int MAX_LEAD = -12;
    private static final int MAX_CONTINUATION = -65;

    private Utf8Tails() {
    }

    public static int incompleteState(int lead) {
        return lead > MAX_LEAD ? MALFORMED : lead;
    }

    public static int incompleteState(int lead, int second) {
        if (lead > MAX_LEAD || second > MAX_CONTINUATION) {
            return MALFORMED;
        }
        return lead ^ (second << 8);
    }

    public static int incompleteState(int lead, int second, int third) {
        if (lead > MAX_LEAD || second > MAX_CONTINUATION || third > MAX_CONTINUATION) {
            return MALFORMED;
        }
        return lead ^ (second << 8) ^ (third << 16);
    }
}
