/*
 * Unit tests for RawFieldSet, which keeps unparsed protobuf fields in parallel tag and value
 * arrays with a used count. They cover capacity growth, the immutable default instance and
 * makeImmutable, and concat into a new mutable set. They also cover equality over only the used
 * entries, size computation for each wire type including the message-set item layout, and the
 * errors raised for a stored end-group tag. The last tests show how writeTo and writeInOrder drive
 * a FieldWriter in the writer's chosen order, with Recorder capturing each call as a string so
 * that order can be compared exactly.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RawFieldSetTest {
    // tag = field number << 3 | wire type
    private static final int VARINT_1 = 8;
    /**
     * Field 2, wire type 1 (fixed64): 2 << 3 | 1 = 17.
     */
    private static final int FIXED64_2 = 17;
    /**
     * Field 3, wire type 2 (length-delimited): 3 << 3 | 2 = 26.
     */
    private static final int BYTES_3 = 26;
    /**
     * Field 4, wire type 3 (start group): 4 << 3 | 3 = 35.
     */
    private static final int GROUP_4 = 35;
    /**
     * Field 5, wire type 5 (fixed32): 5 << 3 | 5 = 45.
     */
    private static final int FIXED32_5 = 45;
    /**
     * Field 6, wire type 4 (end group): 6 << 3 | 4 = 52.
     */
    private static final int END_GROUP_6 = 52;

    /**
     * A FieldWriter that only logs calls. Its fieldOrder is what tells writeTo and writeInOrder
     * whether to walk the entries forward or backward.
     */
    private static final class Recorder implements FieldWriter {
        final FieldOrder order;
        final List<String> calls = new ArrayList<>();

        Recorder(FieldOrder order) {
            this.order = order;
        }

        public FieldOrder fieldOrder() { return order; }
        public void writeVarint64(int n, long v) { calls.add("varint " + n + "=" + v); }
        public void writeFixed64(int n, long v) { calls.add("fixed64 " + n + "=" + v); }
        public void writeBytes(int n, ByteString v) { calls.add("bytes " + n + "=" + v.toStringUtf8()); }
        public void writeStartGroup(int n) { calls.add("start " + n); }
        public void writeEndGroup(int n) { calls.add("end " + n); }
        public void writeFixed32(int n, int v) { calls.add("fixed32 " + n + "=" + v); }
        public void writeItem(int n, Object v) { calls.add("item " + n + "=" + v); }
    }

    /**
     * Stores one field of each storable wire type, with a nested set holding varint 1=1 as the
     * group body. The size and write tests share it.
     */
    private static RawFieldSet everyWireType() {
        RawFieldSet group = RawFieldSet.newInstance();
        group.storeField(VARINT_1, 1L);
        RawFieldSet set = RawFieldSet.newInstance();
        set.storeField(VARINT_1, 150L);
        set.storeField(FIXED64_2, 7L);
        set.storeField(BYTES_3, ByteString.copyFromUtf8("abc"));
        set.storeField(GROUP_4, group);
        set.storeField(FIXED32_5, 9);
        return set;
    }

    @Test
    public void storeGrowsFromEmptyAndKeepsOrder() {
        // Starting from zero-length arrays, nine stores leave count at 9 with both arrays at
        // length 12. Values keep insertion order, so index 8 holds the ninth value, 8L.
        RawFieldSet set = new RawFieldSet(0, new int[0], new Object[0], true);
        for (int i = 0; i < 9; i++) {
            set.storeField(VARINT_1, (long) i);
        }
        assertEquals(9, set.count);
        assertEquals(12, set.tags.length);
        assertEquals(12, set.values.length);
        assertEquals(8L, set.values[8]);
    }

    @Test
    public void immutableSetRefusesFields() {
        // The shared default instance refuses stores, and so does a new set once makeImmutable is
        // called. The refused store leaves count at 0.
        assertThrows(UnsupportedOperationException.class, () -> RawFieldSet.getDefaultInstance().storeField(VARINT_1, 1L));
        RawFieldSet set = RawFieldSet.newInstance();
        set.makeImmutable();
        assertThrows(UnsupportedOperationException.class, () -> set.storeField(VARINT_1, 1L));
        assertEquals(0, set.count);
    }

    @Test
    public void concatJoinsInOrderIntoAMutableSet() {
        RawFieldSet first = RawFieldSet.newInstance();
        first.storeField(VARINT_1, 1L);
        first.makeImmutable();
        RawFieldSet second = RawFieldSet.newInstance();
        second.storeField(FIXED64_2, 2L);
        second.storeField(FIXED32_5, 3);
        // concat copies first's entries and then second's into a new set. That set stays mutable
        // even though first was made immutable, so a fourth store brings count to 4.
        RawFieldSet joined = RawFieldSet.concat(first, second);
        assertArrayEquals(new int[]{VARINT_1, FIXED64_2, FIXED32_5}, joined.tags);
        assertArrayEquals(new Object[]{1L, 2L, 3}, joined.values);
        joined.storeField(VARINT_1, 4L);
        assertEquals(4, joined.count);
    }

    @Test
    public void equalityIgnoresCapacityButNotOrder() {
        RawFieldSet grown = RawFieldSet.newInstance();
        grown.storeField(VARINT_1, 1L);
        grown.storeField(FIXED32_5, 2);
        // Arrays of exactly two entries equal the grown set, since equality and hashCode look only
        // at the used entries. The same fields in reversed order are not equal.
        RawFieldSet exact = new RawFieldSet(2, new int[]{VARINT_1, FIXED32_5}, new Object[]{1L, 2}, false);
        RawFieldSet reversed = new RawFieldSet(2, new int[]{FIXED32_5, VARINT_1}, new Object[]{2, 1L}, false);
        assertEquals(grown, exact);
        assertEquals(grown.hashCode(), exact.hashCode());
        assertNotEquals(grown, reversed);
    }

    /**
     * The parts in the comment below add up to 3 + 9 + 5 + 4 + 5 = 26. A group costs its one-byte
     * start and end tags plus the nested set's own size, which is the tag and value of varint 1=1.
     */
    @Test
    public void serializedSizeCountsEveryWireType() {
        // varint 150: 1 + 2, fixed64: 1 + 8, "abc": 1 + 1 + 3, group: 2 tags + nested 2, fixed32: 1 + 4
        assertEquals(26, everyWireType().getSerializedSize());
    }

    @Test
    public void liteSizeCountsMessageSetItems() {
        RawFieldSet set = RawFieldSet.newInstance();
        // The lite size counts every entry as a message-set item keyed by its field number, so
        // field 5 holding the bytes ab is sized as an item, not as a fixed32.
        set.storeField(FIXED32_5, ByteString.copyFromUtf8("ab"));
        // item start and end tags 2, type id 5 as field 2: 2, message "ab" as field 3: 4
        assertEquals(8, set.getSerializedSizeLite());
    }

    @Test
    public void endGroupWireTypeIsNoStoredField() {
        RawFieldSet set = RawFieldSet.newInstance();
        // An end-group tag can be stored. Sizing the set then throws IllegalStateException, and
        // writing it throws a RuntimeException that wraps an InvalidProtocolBufferException.
        set.storeField(END_GROUP_6, 1L);
        assertThrows(IllegalStateException.class, set::getSerializedSize);
        RuntimeException e = assertThrows(RuntimeException.class, () -> set.writeTo(new Recorder(FieldWriter.FieldOrder.ASCENDING)));
        assertTrue(e.getCause() instanceof InvalidProtocolBufferException);
    }

    @Test
    public void writesFieldsInTheWritersOrder() throws CodedOutputStream.OutOfSpaceException {
        // Ascending order writes fields as stored, with the group's start, body and end in
        // sequence. Descending reverses the whole call list, so the group comes out as end, body,
        // start.
        Recorder ascending = new Recorder(FieldWriter.FieldOrder.ASCENDING);
        everyWireType().writeTo(ascending);
        assertEquals(Arrays.asList("varint 1=150", "fixed64 2=7", "bytes 3=abc", "start 4", "varint 1=1", "end 4", "fixed32 5=9"), ascending.calls);
        Recorder descending = new Recorder(FieldWriter.FieldOrder.DESCENDING);
        everyWireType().writeTo(descending);
        assertEquals(Arrays.asList("fixed32 5=9", "end 4", "varint 1=1", "start 4", "bytes 3=abc", "fixed64 2=7", "varint 1=150"), descending.calls);
    }

    @Test
    public void writesItemsInTheWritersOrder() throws CodedOutputStream.OutOfSpaceException {
        // writeInOrder hands each value to writeItem whatever its wire type, so plain strings
        // stored under the bytes and fixed32 tags come out as items 3 and 5.
        RawFieldSet set = RawFieldSet.newInstance();
        set.storeField(BYTES_3, "x");
        set.storeField(FIXED32_5, "y");
        Recorder ascending = new Recorder(FieldWriter.FieldOrder.ASCENDING);
        set.writeInOrder(ascending);
        assertEquals(Arrays.asList("item 3=x", "item 5=y"), ascending.calls);
        Recorder descending = new Recorder(FieldWriter.FieldOrder.DESCENDING);
        set.writeInOrder(descending);
        assertEquals(Arrays.asList("item 5=y", "item 3=x"), descending.calls);
    }
}
