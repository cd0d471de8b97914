package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

/**
 * Receives the fields of a RawFieldSet one at a time, in the order it asks for.
 */
public interface FieldWriter {
    FieldOrder fieldOrder();

    void writeVarint64(int fieldNumber, long value) throws CodedOutputStream.OutOfSpaceException;

    void writeFixed64(int fieldNumber, long value) throws CodedOutputStream.OutOfSpaceException;

    void writeBytes(int fieldNumber, ByteString value) throws CodedOutputStream.OutOfSpaceException;

    void writeStartGroup(int fieldNumber) throws CodedOutputStream.OutOfSpaceException;

    void writeEndGroup(int fieldNumber) throws CodedOutputStream.OutOfSpaceException;

    void writeFixed32(int fieldNumber, int value) throws CodedOutputStream.OutOfSpaceException;

    /** A message-set item: the field number with its value. */
    void writeItem(int fieldNumber, Object value) throws CodedOutputStream.OutOfSpaceException;

    /** DESCENDING writers build their output back to front, so they get the fields last first. */
    enum FieldOrder {
        ASCENDING,
        DESCENDING
    }
}
