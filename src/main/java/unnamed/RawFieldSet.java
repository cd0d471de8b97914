/*
 * Keeps protobuf-style fields as two parallel arrays, wire tags and values, filled in arrival
 * order by storeField while the set is mutable and grown by ensureCapacity as needed. Each value
 * must match its tag's wire type: Long for varint and fixed64, Integer for fixed32, ByteString for
 * length-delimited, and a nested RawFieldSet for groups. getSerializedSize and writeTo both
 * dispatch on that wire type. writeTo emits fields forward for an ascending FieldWriter and
 * backward otherwise, recursing into groups. Equality, hashing and printing look only at the first
 * count slots.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.WireFormat;

import java.util.Arrays;

/**
 * Stores fields as parallel arrays of tags and values.
 */
public final class RawFieldSet {
    /**
     * Shared empty, immutable set; storeField on it throws UnsupportedOperationException through
     * checkMutable.
     */
    public static final RawFieldSet DEFAULT_INSTANCE = new RawFieldSet(0, new int[0], new Object[0], false);
    /**
     * Number of used slots; the arrays may be longer, and entries at or past count are ignored
     * everywhere.
     */
    public int count;
    public boolean mutable;
    public int[] tags;
    public Object[] values;

    /**
     * -1 means not yet computed. The first call to either size method stores its result here, and
     * later calls return it unchanged.
     */
    public int serializedSize = -1;

    public RawFieldSet(int count, int[] tags, Object[] fields, boolean mutable) {
        this.count = count;
        this.tags = tags;
        this.values = fields;
        this.mutable = mutable;
    }

    public RawFieldSet() {
        // Starts empty and mutable with room for 8 fields.
        this(0, new int[8], new Object[8], true);
    }

    public static RawFieldSet getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Polynomial hash over the first length ints, with seed 17 and multiplier 31, for example {2,
     * 3} gives (17*31 + 2)*31 + 3 = 16402; int overflow wraps.
     */
    public static int hashInts(int[] ints, int length) {
        int hashCode = 17;
        for (int index = 0; index < length; index++) {
            hashCode = (hashCode * 31) + ints[index];
        }
        return hashCode;
    }

    /**
     * Same scheme over element hashCodes; a null element within length throws
     * NullPointerException.
     */
    public static int hashObjects(Object[] objects, int length) {
        int hashCode = 17;
        for (int index = 0; index < length; index++) {
            hashCode = (hashCode * 31) + objects[index].hashCode();
        }
        return hashCode;
    }

    /**
     * Builds a new mutable set holding the first set's fields, then the second's, and leaves both
     * inputs untouched. For counts 2 and 3, copyOf trims or pads the first arrays to length 5 and
     * the second's entries land at slots 2 to 4. Values are shared by reference, not copied.
     */
    public static RawFieldSet concat(RawFieldSet rawFieldSet1, RawFieldSet rawFieldSet2) {
        int arrayLength = rawFieldSet1.count + rawFieldSet2.count;
        int[] mergedTags = Arrays.copyOf(rawFieldSet1.tags, arrayLength);
        System.arraycopy(rawFieldSet2.tags, 0, mergedTags, rawFieldSet1.count, rawFieldSet2.count);
        Object[] mergedValues = Arrays.copyOf(rawFieldSet1.values, arrayLength);
        System.arraycopy(rawFieldSet2.values, 0, mergedValues, rawFieldSet1.count, rawFieldSet2.count);
        return new RawFieldSet(arrayLength, mergedTags, mergedValues, true);
    }

    public static RawFieldSet newInstance() {
        return new RawFieldSet();
    }

    /**
     * Compares element-wise with equals, so each element of first within length must be non-null.
     */
    public static boolean objectsEqual(Object[] first, Object[] second, int length) {
        for (int index = 0; index < length; index++) {
            if (!first[index].equals(second[index])) {
                return false;
            }
        }
        return true;
    }

    public static boolean intsEqual(int[] first, int[] second, int length) {
        for (int index = 0; index < length; index++) {
            if (first[index] != second[index]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits the tag into field number and wire type and writes the value with the matching writer
     * method. A group is framed by start and end tags around its nested fields. A non-ascending
     * writer gets them mirrored, end then body then start, in line with the reverse iteration
     * writeTo uses for such writers.
     */
    public static void writeField(int tag, Object obj, FieldWriter writer) throws CodedOutputStream.OutOfSpaceException {
        int fieldNumber = WireFormat.getTagFieldNumber(tag);
        switch (WireFormat.getTagWireType(tag)) {
            case WireFormat.WIRETYPE_VARINT:
                writer.writeVarint64(fieldNumber, (Long) obj);
                return;
            case WireFormat.WIRETYPE_FIXED64:
                writer.writeFixed64(fieldNumber, (Long) obj);
                return;
            case WireFormat.WIRETYPE_LENGTH_DELIMITED:
                writer.writeBytes(fieldNumber, (ByteString) obj);
                return;
            case WireFormat.WIRETYPE_START_GROUP:
                if (writer.fieldOrder() == FieldWriter.FieldOrder.ASCENDING) {
                    writer.writeStartGroup(fieldNumber);
                    ((RawFieldSet) obj).writeTo(writer);
                    writer.writeEndGroup(fieldNumber);
                    return;
                }
                writer.writeEndGroup(fieldNumber);
                ((RawFieldSet) obj).writeTo(writer);
                writer.writeStartGroup(fieldNumber);
                return;
            case WireFormat.WIRETYPE_END_GROUP:
            default:
                // END_GROUP has no value of its own, so it and unknown wire types throw an
                // unchecked wrapper around InvalidWireTypeException.
                throw new RuntimeException(new InvalidProtocolBufferException.InvalidWireTypeException("Protocol message tag had invalid wire type."));
            case WireFormat.WIRETYPE_FIXED32:
                writer.writeFixed32(fieldNumber, (Integer) obj);
                return;
        }
    }

    public void checkMutable() {
        if (!this.mutable) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Grows only when full: by 8 slots below 4 entries, else by half. So a full 8 becomes 12 and
     * 12 becomes 18. Both arrays get the same new length.
     */
    public final void ensureCapacity() {
        int size = this.count;
        int[] currentTags = this.tags;
        if (size == currentTags.length) {
            int growth = size < 4 ? 8 : size >> 1;
            int newLength = size + growth;
            this.tags = Arrays.copyOf(currentTags, newLength);
            this.values = Arrays.copyOf(this.values, newLength);
        }
    }

    /**
     * Sums the encoded size of each field by its wire type, recursing into groups.
     */
    public int getSerializedSize() {
        int cached = this.serializedSize;
        if (cached != -1) {
            return cached;
        }
        int size = 0;
        for (int index = 0; index < this.count; index++) {
            int tag = this.tags[index];
            int fieldNumber = WireFormat.getTagFieldNumber(tag);
            int fieldSize = 0;
            switch (WireFormat.getTagWireType(tag)) {
                case WireFormat.WIRETYPE_VARINT:
                    fieldSize = CodedOutputStream.computeUInt64Size(fieldNumber, (Long) this.values[index]);
                    break;
                case WireFormat.WIRETYPE_FIXED64:
                    fieldSize = CodedOutputStream.computeFixed64Size(fieldNumber, (Long) this.values[index]);
                    break;
                case WireFormat.WIRETYPE_LENGTH_DELIMITED:
                    fieldSize = CodedOutputStream.computeBytesSize(fieldNumber, (ByteString) this.values[index]);
                    break;
                case WireFormat.WIRETYPE_START_GROUP:
                    // A group costs its tag twice, for the start and end markers, plus its body.
                    // For example a field number whose tag takes 1 byte, with a 3-byte body, costs
                    // 2 + 3 = 5.
                    fieldSize = (CodedOutputStream.computeTagSize(fieldNumber) * 2) + ((RawFieldSet) this.values[index]).getSerializedSize();
                    break;
                case WireFormat.WIRETYPE_END_GROUP:
                default:
                    throw new IllegalStateException(new InvalidProtocolBufferException.InvalidWireTypeException("Protocol message tag had invalid wire type."));
                case WireFormat.WIRETYPE_FIXED32:
                    fieldSize = CodedOutputStream.computeFixed32Size(fieldNumber, (Integer) this.values[index]);
                    break;
            }
            size += fieldSize;
        }
        this.serializedSize = size;
        return size;
    }

    /**
     * Treats every value as ByteString, so any other value type throws ClassCastException. It shares
     * the cache with getSerializedSize, so whichever method runs first fixes the value that both
     * return.
     */
    public int getSerializedSizeLite() {
        int cached = this.serializedSize;
        if (cached != -1) {
            return cached;
        }
        int size = 0;
        for (int index = 0; index < this.count; index++) {
            // Each entry is sized as a message-set extension item keyed by the field number taken
            // from its tag.
            size += CodedOutputStream.computeRawMessageSetExtensionSize(WireFormat.getTagFieldNumber(this.tags[index]), (ByteString) this.values[index]);
        }
        this.serializedSize = size;
        return size;
    }

    /**
     * Equal when count, tags and values match over the used slots; spare capacity, mutability and
     * the cached size are ignored.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof RawFieldSet)) {
            return false;
        }
        RawFieldSet rawFieldSet = (RawFieldSet) obj;
        int i = this.count;
        return i == rawFieldSet.count && intsEqual(this.tags, rawFieldSet.tags, i) && objectsEqual(this.values, rawFieldSet.values, this.count);
    }

    public void makeImmutable() {
        this.mutable = false;
    }

    public int hashCode() {
        // Mixes count with the two array hashes over the same slots equals compares, so equal sets
        // hash alike.
        return (((((17 * 31) + this.count) * 31) + hashInts(this.tags, this.count)) * 31) + hashObjects(this.values, this.count);
    }

    public final void appendFields(StringBuilder sb, int indent) {
        for (int index = 0; index < this.count; index++) {
            // Each field is printed under its numeric field number as the name.
            MessagePrinter.printField(sb, indent, String.valueOf(WireFormat.getTagFieldNumber(this.tags[index])), this.values[index]);
        }
    }

    /**
     * Appends one field. The mutability check comes first, then growth, so slot count is always in
     * range when written.
     */
    public void storeField(int tag, Object value) {
        checkMutable();
        ensureCapacity();
        int[] currentTags = this.tags;
        int index = this.count;
        currentTags[index] = tag;
        this.values[index] = value;
        this.count = index + 1;
    }

    /**
     * Hands the field number and raw value to writeItem, reversed for a DESCENDING writer; unlike
     * writeTo it does not dispatch on the wire type.
     */
    public void writeInOrder(FieldWriter writer) throws CodedOutputStream.OutOfSpaceException {
        if (writer.fieldOrder() == FieldWriter.FieldOrder.DESCENDING) {
            for (int index = this.count - 1; index >= 0; index--) {
                writer.writeItem(WireFormat.getTagFieldNumber(this.tags[index]), this.values[index]);
            }
            return;
        }
        for (int index = 0; index < this.count; index++) {
            writer.writeItem(WireFormat.getTagFieldNumber(this.tags[index]), this.values[index]);
        }
    }

    public void writeTo(FieldWriter writer) throws CodedOutputStream.OutOfSpaceException {
        // An empty set writes nothing.
        if (this.count != 0) {
            if (writer.fieldOrder() == FieldWriter.FieldOrder.ASCENDING) {
                for (int index = 0; index < this.count; index++) {
                    writeField(this.tags[index], this.values[index], writer);
                }
                return;
            }
            for (int i = this.count - 1; i >= 0; i--) {
                writeField(this.tags[i], this.values[i], writer);
            }
        }
    }
}
