/*
 * Saves and loads one record of state in a named RMS record store. Saving deletes the whole store,
 * recreates it and adds a single record built by writeState. Loading reads only the first record
 * the enumeration returns and passes it to readState. readState and writeState must read and write
 * fields in the same order. A failed load deletes the store, so the next start begins empty.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStorage extends Component {

    private static final String STORE_NAME = "3DR.Bomber2";

    /**
     * A missing store, or any other RMS failure during deletion, is ignored.
     */
    static public void deleteStore()
    {
        try
        {
            RecordStore.deleteRecordStore(STORE_NAME);
        }
        catch (RecordStoreException e)
        {
        }
    }

    // Closes a store that was opened, if any; a close that fails is ignored.
    static private void closeStore(RecordStore store)
    {
        try
        {
            if (store != null)
                store.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
        }
    }

    public final boolean loadFromStore()
    {
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(STORE_NAME, true);

            // No filter or comparator is given, so the order is whatever the store returns, and
            // only the first record is read.
            RecordEnumeration enm = store.enumerateRecords(null, null, false);
            if (enm.hasNextElement())
            {
                byte[] data = enm.nextRecord();
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);

                this.readState(dis);

                try
                {
                    dis.close();
                    bais.close();
                }
                catch (IOException e)
                {
                }
            }

            // Reached both when a record was read and when the store was empty, so an empty store
            // still counts as a successful load.
            enm.destroy();
            store.closeRecordStore();

            return true;
        }
        catch (RecordStoreException e)
        {
            // An open store cannot be deleted, so it is closed first.
            closeStore(store);
        }
        deleteStore();
        return false;
    }

    /**
     * Reads an int and then a UTF string, the layout writeState produces. A short or damaged
     * record stops the read without reporting an error.
     */
    public void readState(DataInputStream dis)
    {
        try
        {
            int version = dis.readInt();
            String playerName = dis.readUTF();
        }
        catch (IOException e)
        {
            return;
        }
    }

    public void writeState(DataOutputStream dos)
    {
        try
        {
            dos.writeInt(0);
            dos.writeUTF("zero");
        }
        catch (IOException e)
        {
        }
    }

    public final boolean saveToStore()
    {
        // Deleting the store first means it holds exactly one record after the add.
        deleteStore();

        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(STORE_NAME, true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try
            {
                this.writeState(dos);
                dos.close();
                baos.close();
            }
            catch (IOException e)
            {
            }

            // An IOException while writing is ignored, so any bytes written before it are still
            // stored.
            byte[] data = baos.toByteArray();

            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
            // A failed add still closes the store.
            closeStore(store);
            return false;
        }

        return true;
    }
}
