import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

/**
 * Records in javax.microedition.rms stores. Every call opens the store and closes it again, and
 * any failure reads as an absent record.
 */
public final class RecordStorage {
    public static final int recordSize(String store, int id) {
        byte[] data = readRecord(store, id);
        return data == null ? 0 : data.length;
    }

    /**
     * Null when the store or the record does not exist.
     */
    public static final byte[] readRecord(String store, int id) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(store, false);
            return rs.getRecord(id);
        } catch (Exception ex) {
            return null;
        } finally {
            close(rs);
        }
    }

    /**
     * Creates the store when needed and adds empty records until record id exists.
     */
    public static final boolean writeRecord(String store, int id, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(store, true);
            while (rs.getNextRecordID() <= id) {
                rs.addRecord(null, 0, 0);
            }
            rs.setRecord(id, data, 0, data.length);
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            close(rs);
        }
    }

    /**
     * Deletes the whole store; a missing store is no error.
     */
    public static final void deleteRecord(String store) {
        try {
            RecordStore.deleteRecordStore(store);
        } catch (Exception ex) {
        }
    }

    public static final DataInputStream openInputStream(String store, int id) {
        byte[] data = readRecord(store, id);
        return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
    }

    /**
     * The first byte of record n of the game store "wsopd", 0 when there is none. Flag 2 is the
     * sound option as last saved (record 2 starts with it).
     */
    public static final int getFlag(int n) {
        byte[] data = readRecord("wsopd", n);
        return data == null || data.length == 0 ? 0 : data[0];
    }

    private static void close(RecordStore rs) {
        try {
            if (rs != null) rs.closeRecordStore();
        } catch (Exception ex) {
        }
    }
}
