/*
 * Keeps one boolean in the first byte of record 1 of a record store. saveFlag creates that record
 * on first use and overwrites it afterwards, and loadFlag reads it back.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the "show donation" flag in the record store
 */
public final class PropertiesStore
{
  private static String storeName = "DonationProperties";

  /**
   * @return the saved flag, true if nothing is saved yet
   */
  public static boolean loadFlag ()
  {
    boolean flag = true;
    try
    {
      RecordStore store = RecordStore.openRecordStore (storeName, true);
      if (store.getNumRecords () > 0)
      {
        // Any nonzero first byte reads as true; an empty store or a store error leaves the default
        // true.
        flag = store.getRecord (1)[0] != 0;
      }
      store.closeRecordStore ();
    }
    catch (RecordStoreException e)
    {
      LogForm.log (e.toString ());
    }
    return flag;
  }

  public static void saveFlag (boolean flag)
  {
    byte[] data = new byte[] { (byte) (flag ? 1 : 0) };
    try
    {
      RecordStore store = RecordStore.openRecordStore (storeName, true);
      // In an empty store the first added record gets id 1, which the other branch and loadFlag
      // rely on.
      if (store.getNumRecords () == 0)
      {
        store.addRecord (data, 0, data.length);
      }
      else
      {
        store.setRecord (1, data, 0, data.length);
      }
      store.closeRecordStore ();
    }
    catch (RecordStoreException e)
    {
      LogForm.log (e.toString ());
    }
  }
}
