/*
 * Reads a Selector header and a count-prefixed list of ColumnData entries from a stream. withIndex
 * returns a new set with the header shifted and each entry re-derived for the given index.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;

public class RecordSet
{
	public Selector header;
	public ColumnData[] entries;

	public RecordSet(DataInput input) throws IOException
	{
		header = new Selector(input);

		int iTotal = input.readInt();

		entries = new ColumnData[iTotal];

		for (int i = 0; i < iTotal; i++)
		{
			entries[i] = new ColumnData(input);
		}
	}

	/**
	 * Used only by withIndex, which fills both fields itself.
	 */
	private RecordSet()
	{
	}

	public RecordSet withIndex(int index)
	{
		RecordSet result = new RecordSet();
		result.header = this.header.copyShifted(index);

		int length = this.entries.length;
		result.entries = new ColumnData[length];

		for (int i = 0; i < length; i++)
		{
			result.entries[i] = this.entries[i].withIndex(index);
		}

		return result;
	}
}
