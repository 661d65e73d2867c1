import java.io.DataInputStream;

/**
 * Records in javax.microedition.rms stores.
 */
public final class RecordStorage {
    public static final int recordSize(String store, int id) {
        return 0;
    }

    public static final byte[] readRecord(String store, int id) {
        return null;
    }

    public static final boolean writeRecord(String store, int id, byte[] data) {
        return false;
    }

    public static final void deleteRecord(String store) {
    }

    public static final DataInputStream openInputStream(String store, int id) {
        return null;
    }

    public static final int getFlag(int n) {
        return 0;
    }
}
