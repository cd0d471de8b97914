package unnamed;

import com.google.protobuf.ByteString;

/**
 * Prints fields in a protobuf-like text form, one "name: value" line each; a nested RawFieldSet
 * prints as "name {" with its fields indented two more spaces, then "}".
 */
public final class MessagePrinter {
    private MessagePrinter() {
    }

    public static void printField(StringBuilder sb, int indent, String name, Object value) {
        indent(sb, indent).append(name);
        if (value instanceof RawFieldSet) {
            sb.append(" {\n");
            ((RawFieldSet) value).appendFields(sb, indent + 2);
            indent(sb, indent).append("}\n");
            return;
        }
        sb.append(": ");
        if (value instanceof ByteString) {
            sb.append('"');
            for (byte b : ((ByteString) value).toByteArray()) {
                appendEscaped(sb, b);
            }
            sb.append('"');
        } else {
            sb.append(value);
        }
        sb.append('\n');
    }

    private static StringBuilder indent(StringBuilder sb, int indent) {
        for (int i = 0; i < indent; i++) {
            sb.append(' ');
        }
        return sb;
    }

    // Printable ASCII stays, quote and backslash get a backslash, any other byte is \ooo octal.
    private static void appendEscaped(StringBuilder sb, byte b) {
        if (b == '"' || b == '\\') {
            sb.append('\\').append((char) b);
        } else if (b >= 0x20 && b < 0x7F) {
            sb.append((char) b);
        } else {
            int v = b & 0xFF;
            sb.append('\\').append((char) ('0' + (v >> 6))).append((char) ('0' + ((v >> 3) & 7))).append((char) ('0' + (v & 7)));
        }
    }
}
