/*
 * Interface for a named store that is opened, read, written at offsets and closed.
 */
package unnamed;

public interface RecordStore {
    void open();

    void close();

    String getName();

    void write(long offset, String data);

    byte[] read();
}
