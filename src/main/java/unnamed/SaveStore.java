/*
 * Turns a Scene into 243 bytes, three per cell at offset i * 3, and back; save opens or creates
 * the named store and writes record 1, load reads it into a fresh Scene.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Keeps a grid in record 1 of a record store: value, solution and fixed flag of each cell, row by
 * row.
 */
public final class SaveStore
{
	public static boolean save(Scene scene, String name)
	{
		byte[] data = new byte[81 * 3];
		for (int i = 0; i < 81; i++)
		{
			Cell cell = scene.cellAt(i / 9, i % 9);
			data[i * 3] = cell.value;
			data[i * 3 + 1] = cell.solution;
			data[i * 3 + 2] = (byte) (cell.fixed ? 1 : 0);
		}
		try
		{
			RecordStore rs = RecordStore.openRecordStore(name, true);
			try
			{
				// A fresh store gives its first record id 1; later saves overwrite it.
				if (rs.getNumRecords() == 0)
				{
					rs.addRecord(data, 0, data.length);
				}
				else
				{
					rs.setRecord(1, data, 0, data.length);
				}
			}
			finally
			{
				rs.closeRecordStore();
			}
			return true;
		}
		catch (Exception e)
		{
			System.out.println("save " + name + " error: " + e.toString());
			// Any failure, including one while opening the store, is printed and reported as
			// false.
			return false;
		}
	}

	/**
	 * The grid saved under name, or null when nothing was saved there.
	 */
	public static Scene load(String name) throws Exception
	{
		RecordStore rs;
		try
		{
			rs = RecordStore.openRecordStore(name, false);
		}
		catch (RecordStoreNotFoundException e)
		{
			// Only a missing store gives null; a store without record 1 lets the exception from
			// getRecord reach the caller.
			return null;
		}
		byte[] data;
		try
		{
			data = rs.getRecord(1);
		}
		finally
		{
			rs.closeRecordStore();
		}
		Scene scene = new Scene();
		for (int i = 0; i < 81; i++)
		{
			Cell cell = scene.cellAt(i / 9, i % 9);
			cell.value = data[i * 3];
			cell.solution = data[i * 3 + 1];
			// Only the byte 1 reads as fixed, matching what save writes.
			cell.fixed = 1 == data[i * 3 + 2];
		}
		return scene;
	}
}
