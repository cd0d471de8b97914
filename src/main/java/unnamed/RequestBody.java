/*
 * Static factories check that a byte array is non-null and that the offset and count fit inside
 * it, then return an anonymous RequestBody.
 */
package unnamed;

import java.util.Objects;

import javax.annotation.Nullable;

import okhttp3.MediaType;

public abstract class RequestBody {

    /**
     * Crea un body para todo el array de bytes
     */
    public static RequestBody createFromBytes(@Nullable final MediaType contentType, final byte[] content) {
        // Covers the whole array, so 10 bytes means offset 0 and count 10.
        return createFromRange(contentType, content, 0, content.length);
    }

    public static RequestBody createFromRange(@Nullable final MediaType contentType, final byte[] content, final int offset, final int byteCount) {
        Objects.requireNonNull(content, "content == null");
        RequestBodyUtil.checkBounds(content.length, offset, byteCount);

        return new RequestBody() {
        };

    }
}
