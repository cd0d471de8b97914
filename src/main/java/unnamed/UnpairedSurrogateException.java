package unnamed;

/**
 * A high or low surrogate without its partner, which UTF-8 cannot encode.
 */
public final class UnpairedSurrogateException extends IllegalArgumentException {
    public UnpairedSurrogateException(int index, int length) {
        super("Unpaired surrogate at index " + index + " of " + length);
    }
}
